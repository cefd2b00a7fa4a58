/*
 * Shows status files as thumbnails, with a play mark on names containing ".mp4", and runs a
 * multi-select mode over them. A long press turns selection mode on through the hosting activity's
 * views and adapter. In that mode, taps and checkbox clicks add or remove files in selectedFiles
 * and call listener.onSelectionChanged. Outside selection mode, a tap opens VideoPlayerActivity
 * and records the tapped file in StorageConfig.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.VideoPlayerActivity;
import com.valvonex.videodownloader.activity.WhatsappStatusActivity;

import app.model.StorageConfig;
import app.network.StatusListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public List<File> files = new ArrayList<>();
    public StatusListener listener;
    /**
     * Files checked in selection mode; contains and remove use File.equals, so two File objects
     * with the same path count as the same entry.
     */
    public ArrayList<File> selectedFiles = new ArrayList<>();
    public boolean selectionMode = false;
    /**
     * Position of the row whose long press started selection mode.
     */
    public int selectedIndex = -1;

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView playIcon;
        public ImageView thumb;

        @SuppressLint("CutPasteId")
        public StatusViewHolder(View view) {
            super(view);
            this.thumb = (ImageView) view.findViewById(R.id.img_thumb);
            this.playIcon = (ImageView) view.findViewById(R.id.img_play);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox_select);
        }
    }

    public StatusAdapter(Activity activity, List<File> files, StatusListener listener) {
        this.files = files;
        this.activity = activity;
        this.listener = listener;
    }

    public int getItemCount() {
        return this.files.size();
    }

    /**
     * Returning the position makes every row its own view type, so a holder is reused only for the
     * same position, and 50 files can mean 50 holders.
     */
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
        StatusViewHolder statusViewHolder = (StatusViewHolder) viewHolder;
        final File file = this.files.get(i);
        // These thumbnails are not written to Glide's disk cache.
        Glide.with(this.activity).asBitmap().load(file).diskCacheStrategy(DiskCacheStrategy.NONE).into(statusViewHolder.thumb);
        if (file.getName().contains(".mp4")) {
            statusViewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            statusViewHolder.playIcon.setVisibility(View.GONE);
        }
        if (this.selectionMode) {
            statusViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            statusViewHolder.checkBox.setVisibility(View.GONE);
        }
        // On bind, the check comes from selectedFiles, so files checked by tapping stay checked
        // after a rebind.
        statusViewHolder.checkBox.setChecked(this.selectedFiles.contains(file));
        statusViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleItemClick(statusViewHolder, file, i, view);
            }
        });
        statusViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return handleItemLongClick(i, file, view);
            }
        });
        // A direct checkbox tap has already flipped the box, so its new state decides whether the
        // file is added or removed.
        statusViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (statusViewHolder.checkBox.isChecked()) {
                    selectedFiles.add(file);
                } else {
                    selectedFiles.remove(file);
                }
                listener.onSelectionChanged();
            }
        });
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new StatusViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.whatsapp_status_item_layout, viewGroup, false));
    }

    /**
     * In selection mode a row tap flips the checkbox by hand and copies the new state into
     * selectedFiles, as a checkbox tap does.
     */
    public void handleItemClick(StatusViewHolder statusViewHolder, File file, int i, View view) {
        if (this.selectionMode) {
            statusViewHolder.checkBox.setChecked(!statusViewHolder.checkBox.isChecked());
            if (statusViewHolder.checkBox.isChecked()) {
                this.selectedFiles.add(file);
            } else {
                this.selectedFiles.remove(file);
            }
            this.listener.onSelectionChanged();
            return;
        }
        // The activity is cast to the status screen's activity class, so any other activity throws
        // ClassCastException here.
        WhatsappStatusActivity statusActivity = (WhatsappStatusActivity) this.activity;
        statusActivity.activity.startActivity(new Intent(statusActivity.activity, VideoPlayerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("video_type", "whatsapp"));
        // The file is taken from the activity's own files list at this adapter's position i.
        StorageConfig.getInstance().directory = statusActivity.files.get(i);
    }

    /**
     * Always returns true, so the long press is consumed and no click follows it. When selection
     * mode is already on, it changes nothing.
     */
    public boolean handleItemLongClick(int i, File file, View view) {
        if (!this.selectionMode) {
            this.selectedIndex = i;
            this.selectedFiles.add(file);
            WhatsappStatusActivity statusActivity = (WhatsappStatusActivity) this.activity;
            statusActivity.backButton.setImageResource(R.drawable.ic_clear);
            statusActivity.startSelectionLayout.setVisibility(View.GONE);
            statusActivity.saveButton.setVisibility(View.VISIBLE);
            StatusAdapter statusAdapter = statusActivity.adapter;
            // selectionMode is set on the activity's adapter and all rows are rebound so their
            // checkboxes appear. The title then reads "1 Selected" when this is the only file
            // chosen.
            statusAdapter.selectionMode = true;
            statusAdapter.notifyDataSetChanged();
            statusActivity.titleView.setText(statusActivity.adapter.selectedFiles.size() + " Selected");
        }
        return true;
    }
}
