/*
 * Lists the quality choices of one download as rows, each with a label, a size and a mark when its
 * URL is already among the stored downloads. It keeps a single selection in selectedPosition. Each
 * row holder points back to its adapter, so the row and radio-button listeners can change
 * selectedPosition and call notifyDataSetChanged, and every bind then repaints the highlight. When
 * a part has no stored size, a FileSizeFetcher on a new thread fetches it and writes it into the
 * holder's size text.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import app.model.DownloadItem;

import app.download.ServiceRegistry;
import app.download.core.service.DownloadService;

import core.download.task.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter {
    public Activity activity;
    // Entries already stored, matched by URL to mark qualities that were downloaded before
    public List<DownloadInfo> downloads = ServiceRegistry.get(DownloadService.class).getAll();
    public String filePath;
    public ArrayList<DownloadItem.Part> qualities;
    /**
     * -1 matches no row; the constructor replaces it with the caller's value.
     */
    public int selectedPosition = -1;

    public class QualityViewHolder extends RecyclerView.ViewHolder {
        /**
         * Bound to the enclosing adapter, so listeners and the size fetcher reach its selection,
         * activity and refresh through the holder.
         */
        public final QualityAdapter adapter = QualityAdapter.this;
        public View root;
        public RelativeLayout background;
        public ImageView downloadedIcon;
        public RadioButton radioButton;
        public TextView qualityText;
        public TextView sizeText;
        public DownloadItem.Part quality = null;

        @SuppressLint("CutPasteId")
        public QualityViewHolder(View view) {
            super(view);
            this.root = view;
            this.qualityText = (TextView) view.findViewById(R.id.tv_quality);
            this.sizeText = (TextView) view.findViewById(R.id.tv_size);
            this.background = (RelativeLayout) view.findViewById(R.id.ll_home);
            this.radioButton = (RadioButton) view.findViewById(R.id.rb);
            this.downloadedIcon = (ImageView) view.findViewById(R.id.img_already_downloaded);
        }
    }

    public QualityAdapter(Activity activity, ArrayList<DownloadItem.Part> qualities, int selectedPosition, String filePath) {
        this.activity = activity;
        this.qualities = qualities;
        this.selectedPosition = selectedPosition;
        this.filePath = filePath;
    }

    public int getItemCount() {
        return this.qualities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        QualityViewHolder qualityViewHolder = (QualityViewHolder) holder;
        DownloadItem.Part part = this.qualities.get(i);
        qualityViewHolder.quality = part;
        TextView textView = qualityViewHolder.qualityText;
        // The label depends on filePath, which all rows share, not on the part. When the string
        // from d.v.t.I for that file contains "mp4", the part's index gives the label: 720 gives
        // "720P" and 0 gives "Medium". Otherwise a non-empty string is shown as it is and an empty
        // one as "Medium".
        File file = new File(this.filePath);

        String fileType;
        if (d.v.t.I(file).contains("mp4")) {
            DownloadItem.Part current = qualityViewHolder.quality;
            int resolution = current.index;
            fileType = (resolution != 0) ? new StringBuilder().append(resolution).append("P").toString() : "Medium";
        } else if (!d.v.t.I(file).isEmpty()) {
            fileType = d.v.t.I(file);
        } else {
            fileType = "Medium";
        }

        textView.setText(fileType);
        // 0 means no stored size, so a new thread fetches it on every such bind. A non-zero value
        // is shown as it is, sizes past 2 GB included.
        if (part.downloaded == 0) {
            new Thread(new FileSizeFetcher(qualityViewHolder, part)).start();
        } else {
            qualityViewHolder.sizeText.setText(d.v.t.P(part.downloaded));
        }
        boolean isAlreadyDownload = false;

        // Linear scan over the stored downloads that stops at the first entry whose URL equals the
        // part's file URL.
        Iterator<DownloadInfo> it = this.downloads.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (it.next().url.equals(part.file)) {
                isAlreadyDownload = true;
                break;
            }
        }

        // An already-downloaded row hides its size text, though a size fetch may still have been
        // started above.
        if (isAlreadyDownload) {
            qualityViewHolder.downloadedIcon.setVisibility(View.VISIBLE);
            qualityViewHolder.sizeText.setVisibility(View.GONE);
        } else {
            qualityViewHolder.downloadedIcon.setVisibility(View.GONE);
            qualityViewHolder.sizeText.setVisibility(View.VISIBLE);
        }
        // New listeners are set on each bind, replacing those left from the holder's previous row.
        qualityViewHolder.radioButton.setOnClickListener(new SelectQualityListener(qualityViewHolder));
        qualityViewHolder.root.setOnClickListener(new ApplyQualityListener(qualityViewHolder));
        // Compared against the holder's current adapter position rather than i.
        if (this.selectedPosition == qualityViewHolder.getAdapterPosition()) {
            qualityViewHolder.background.setBackgroundColor(this.activity.getResources().getColor(R.color.light_gray));
            qualityViewHolder.radioButton.setChecked(true);
            return;
        }

        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        qualityViewHolder.background.setBackgroundColor(-1);
        qualityViewHolder.radioButton.setChecked(false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With no parent given, the inflater does not apply the row root's layout_ attributes from
        // the XML.
        return new QualityViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.quality_display_layout, (ViewGroup) null, false));
    }
}
