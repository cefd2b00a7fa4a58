/*
 * Bottom sheet that shows one DownloadItem passed in the arguments, picks a thumbnail from
 * substrings of its title and lists its parts through a QualityAdapter. A tap on download checks
 * the storage permission and, if the "download_over_wifi" check passes, the network type, then
 * calls startDownload. startDownload copies the adapter's selected position into the item,
 * reserves an unused file path, submits a DownloadRequest for the chosen part, advances a rating
 * counter and dismisses the sheet. The item's size field is shared state: it indexes parts for the
 * thumbnail and is overwritten with the user's choice.
 */
package app.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import d.v.t;

import app.download.DownloadRequest;
import app.ui.adapter.QualityAdapter;
import app.model.DownloadItem;
import app.ui.DownloadNotifier;
import app.ui.NotificationConfig;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import e.g.b.b.a.y.InterstitialAd;

import okhttp3.Request;

import java.io.File;

public class QualityChooserDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public DownloadItem details;
    public ImageView cancelImage, thumbImage;
    public TextView nameText;
    public RecyclerView videoList;
    public Button downloadButton;
    public QualityAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while styling the window is ignored, and the sheet keeps its default look.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ignored) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_quality_chooser, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments must hold a Serializable DownloadItem under "download_details"; without it
        // this line throws.
        details = (DownloadItem) getArguments().getSerializable("download_details");

        cancelImage = getView().findViewById(R.id.img_cancle);
        thumbImage = getView().findViewById(R.id.video_thumb);
        nameText = getView().findViewById(R.id.tv_video_name);
        videoList = getView().findViewById(R.id.recycler_video_list);
        downloadButton = getView().findViewById(R.id.btn_download);

        cancelImage.setOnClickListener(this);
        downloadButton.setOnClickListener(this);


        // The checks run in order and the first substring match wins, so a title such as
        // "/apkfiles/clip.mp4" gets the apk icon because "apk" is tested before "mp4".
        if (details.title.contains("apk")||details.title.contains("xapk")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(requireContext()).load(R.drawable.file_apk).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }else if (details.title.contains("doc")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(requireContext()).load(R.drawable.file_doc).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }
        else if (details.title.contains("mp3")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(requireContext()).load(R.drawable.file_music).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }
        else if (details.title.contains("pdf")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(requireContext()).load(R.drawable.file_pdf).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }
        else if (details.title.contains("zip")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(requireContext()).load(R.drawable.file_zip).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }
        else if (details.title.contains("png")||details.title.contains("jpg")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // model is set directly on the request builder
            Glide.with(requireContext()).asDrawable().load(details.parts.get(details.size).file).error(R.drawable.file_image).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }
        else if (details.title.contains("gif")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(requireContext()).asGif().load(details.parts.get(details.size).file).error(R.drawable.file_image).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }
        else if (details.title.contains("mp4")){
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A non-null details.path is used for the video thumbnail; otherwise it falls back to
            // the file of the part at details.size.
            String path = (this.details.path == null) ? this.details.parts.get(this.details.size).file : this.details.path;
            Glide.with(requireContext()).asDrawable().load(path).placeholder(R.drawable.file_video)
                    .error(R.drawable.file_video).into(thumbImage);
            // Video thumbnails are center-cropped to fill the view, so no tinted background is set
            // behind them.
            thumbImage.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        else {
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(requireContext()).load(R.drawable.file_video).into(thumbImage);
            thumbImage.setBackground(new ColorDrawable(Color.parseColor("#20000000")));
        }

        nameText.setText(t.L(new File(details.title)));
        // The adapter gets the parts, the current index and the title; startDownload later reads
        // its selectedPosition back.
        adapter = new QualityAdapter(requireActivity(), details.parts, details.size,details.title);

        videoList.setAdapter(adapter);
    }

    // Adds this dialog to the given fragment manager and commits the transaction.
    public void showDialog(FragmentManager fragmentManager, String tag) {
        // Any exception is swallowed and the dialog is not added.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == cancelImage.getId()) {
            dismiss();
        }
        else if (v.getId() == downloadButton.getId()) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // Request code 101; this tap only asks for the permission and does not start the
                // download.
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }else {
                if (t.F("download_over_wifi")) {
                    // Only start downloading when connected over wifi

                    ConnectivityManager connManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean isWifiConn = false;
                    // On API 23 and above the active network's transports are checked; older
                    // versions use NetworkInfo, and no active network counts as not on wifi in
                    // both paths.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connManager.getActiveNetwork();
                        NetworkCapabilities capabilities = connManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            isWifiConn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                        } else {
                            isWifiConn = false;
                        }
                    } else {
                        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            isWifiConn = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected();
                        } else {
                            isWifiConn = false;
                        }
                    }
                    if (isWifiConn) {
                        startDownload();
                    } else {
                        Toast.makeText(requireContext(), "Wifi not connected", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startDownload();
                }

            }

            // This runs after every download tap, whichever branch ran above, including a
            // permission request or a wifi refusal; a null static field is only logged.
            InterstitialAd interstitialAd = HomeActivity.interstitialAdPrimary;

            if (interstitialAd != null) {
                interstitialAd.c(getActivity());
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
    }

    public final void startDownload() {
        // The chosen row replaces details.size so that the request below uses the part the user
        // picked.
        details.size = adapter.selectedPosition;
        NotificationConfig config = new NotificationConfig(requireContext());
        // Request tag carries the path and the url joined by "(:-)"
        String data = details.path + "(:-)"+ details.url;
        // With no parts, no request is submitted, but the rating counter and dismiss still run.
        if (!details.parts.isEmpty()) {
            String basePath = details.title;
            File file = new File(basePath);
            String extension = t.I(file);
            String baseParent = file.getParent();
            String fileName = t.L(file);
            int counter = 1;
            // Each candidate is built from the parent folder, the value of t.L, " (n)." and the
            // value of t.I, with n counting up from 1 until no file exists at that path.
            while (file.exists()) {
                file = new File(baseParent, fileName + " (" + counter + ")." + extension);
                counter++;
            }
            try {
                // An empty file is created to reserve the name; if this fails, the stack trace is
                // printed and the request is still submitted.
                file.createNewFile();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // The title now holds the reserved path and is used as the download destination.
            details.title = file.getPath();
            DownloadRequest.Builder builder = new DownloadRequest.Builder(details.parts.get(details.size).file, details.title);
            builder.forceReDownload = false;
            // One thread, up to 3 retries with a retryDelay of 200, and an existing file is not
            // forced to download again.
            builder.threadCount = 1;
            builder.tag = data;
            builder.retryCount = 3;
            builder.retryDelay = 200;
            builder.requestBuilder = new Request.Builder();
            builder.listener = new DownloadNotifier(config);
            builder.submit();
        }

        // Rating dialog showing
        int counter = t.J("FIRST_TIME_RATE",0);

        if((counter + 1) == 2){
            ((HomeActivity)getActivity()).ratingRelativeLayout.setVisibility(View.VISIBLE);
            t.l0("FIRST_TIME_RATE", (counter+1));

        } else if(counter < 2) {
            t.l0("FIRST_TIME_RATE", (counter+1));
        }

        // The sheet is dismissed whether or not a request was submitted.
        dismiss();
    }
}
