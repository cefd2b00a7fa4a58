/*
 * Binds a RecyclerView of downloaded files, one layout_downloaded_video row per File, and on
 * construction saves the list as JSON under the "Downloaded_list" preference. Each bind loads a
 * Glide thumbnail from the file path and shows the play icon only for names ending in ".mp4". It
 * also fills in the date, the name and a readable size. Taps route by extension: media goes to
 * VideoPlayerActivity through StorageConfig, package files go to the installer, and anything else
 * goes to a chooser. The more button hands the adapter and position to MoreButtonListener, whose
 * menu can show the path, delete or rename.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.VideoPlayerActivity;
import com.valvonex.videodownloader.app.DemoApplication;

import app.model.StorageConfig;
import app.util.AdUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints "1.5" and 2.00
     * prints "2".
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");
    public Activity activity;
    /**
     * MoreButtonListener, FileMenuItemListener and DeleteFileCallback read this list by position
     * and DeleteFileCallback removes from it; the constructor swaps in the caller's list.
     */
    public List<File> files = new ArrayList<>();
    public List<String> names = new ArrayList<>();

    public DownloadedAdapter(Activity activity, List<File> files) {
        this.files = files;
        this.activity = activity;
        // The snapshot is written once, at construction; DeleteFileCallback's later removal does
        // not rewrite it.
        SharedPreferences sharedPreferences = DemoApplication.appContext.getSharedPreferences("AllDownloder", Context.MODE_PRIVATE);
        String jsonText = new Gson().toJson(files);
        sharedPreferences.edit().putString("Downloaded_list", jsonText).apply();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int viewType) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_downloaded_video, parent, false);
        return new DownloadedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        final File item = files.get(position);
        // DiskCacheStrategy.NONE makes Glide decode the thumbnail from the file on each bind
        // instead of caching it on disk; the placeholder shows until decoding finishes.
        Glide.with(activity).asBitmap().load(item.getAbsolutePath()).placeholder(R.drawable.icon_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(((DownloadedViewHolder) holder1).thumbView);
        // The check is case-sensitive, so a name ending ".MP4" hides the play icon.
        if (item.getName().endsWith(".mp4")) {
            ((DownloadedViewHolder) holder1).playIcon.setVisibility(View.VISIBLE);
        } else {
            ((DownloadedViewHolder) holder1).playIcon.setVisibility(View.GONE);
        }

        long lastModifiedDate = item.lastModified();
        // Formats the file's last-modified time as year-month-day hour:minute in the device's
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(new Date(lastModifiedDate));

        ((DownloadedViewHolder) holder1).dateView.setText(dateString);
        ((DownloadedViewHolder) holder1).fileNameView.setText(item.getName());

        // The thresholds are strict: exactly 1024 bytes prints "1024 B", exactly 1048576 prints
        // "1024 KB", and 1572864 prints "1.5 MB".
        double fileSize = item.length();
        String sizeStr;
        if (fileSize > (1024 * 1024)) {
            sizeStr = SIZE_FORMAT.format(fileSize / (1024 * 1024)) + " MB";
        } else if (fileSize > 1024) {
            sizeStr = SIZE_FORMAT.format(fileSize / 1024) + " KB";
        } else {
            sizeStr = SIZE_FORMAT.format(fileSize) + " B";
        }
        ((DownloadedViewHolder) holder1).sizeView.setText("" + sizeStr);

        ((DownloadedViewHolder) holder1).shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is looked up at click time from the captured position, so it belongs to
                // whatever file holds that index then.
                AdUtils.shareFile(activity, files.get(position).getAbsolutePath());
            }
        });

        ((DownloadedViewHolder) holder1).moreButton.setOnClickListener(new MoreButtonListener(this, position));

        ((DownloadedViewHolder) holder1).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File localFile = files.get(position);
                // The value from d.v.t.I is matched by substring, so any value that contains
                // "mp4", "jpg", "png" or "jpeg" takes the media branch.
                String extension = d.v.t.I(localFile);
                if (extension.contains("mp4") || extension.contains("jpg") || extension.contains("png") || extension.contains("jpeg")) {
                    // The file is not put in the intent. It goes through StorageConfig's directory
                    // field, set right after startActivity; the launched activity is created later
                    // on the main thread, after this handler returns.
                    Intent intent = new Intent(activity, VideoPlayerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("video_type", "downloaded");
                    activity.startActivity(intent);
                    StorageConfig.getInstance().directory = files.get(position);
                } else if (extension.contains("apk") || extension.contains("xapk")) {
                    Intent promptInstall = new Intent("android.intent.action.VIEW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri = FileProvider.getUriForFile(activity, "com.valvonex.videodownloader.provider", localFile);
                        promptInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        promptInstall.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
                    }
                    // NEW_TASK is added on both branches before the installer is started.
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    activity.startActivity(promptInstall);
                } else {
                    //開啟輸出檔案
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // This branch has no version check and always uses the FileProvider URI.
                    // getMimeTypeFromExtension returns null for an unknown extension, leaving the
                    // intent with a URI and no type.
                    Uri path = FileProvider.getUriForFile(activity, "com.valvonex.videodownloader.provider", localFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser lets the user pick among the apps that can view that URI and
                    // type.
                    activity.startActivity(Intent.createChooser(intent, "Open file with"));
                }
            }
        });
    }

    /**
     * Holds the row's views, looked up by id once when the holder is created so binding does not
     * search the layout again.
     */
    public class DownloadedViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView, shareButton, moreButton, playIcon;
        public LinearLayout container;
        public TextView fileNameView, dateView, sizeView;

        @SuppressLint("CutPasteId")
        public DownloadedViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.img_thumb);
            shareButton = view.findViewById(R.id.img_share);
            moreButton = view.findViewById(R.id.img_more);
            fileNameView = view.findViewById(R.id.tv_file_name);
            dateView = view.findViewById(R.id.tv_date);
            sizeView = view.findViewById(R.id.tv_file_size);
            playIcon = view.findViewById(R.id.img_play);
            container = view.findViewById(R.id.ll_downloaded);
        }
    }
}
