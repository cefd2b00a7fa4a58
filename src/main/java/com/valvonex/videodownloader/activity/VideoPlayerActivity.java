/*
 * Plays one video file taken from StorageConfig, or shows it as a still image through Glide when
 * its name does not end in .mp4. For .mp4 files, a full-screen loader overlay tagged "ProgressBar"
 * is added to the root view and touches are blocked, and the player's prepare and error callbacks
 * call hideLoader to undo both. playVideo wires up the MediaController and loops playback by
 * restarting on completion. The delete icon copies the file into the download_location folder and
 * passes the copy to MediaScanner, while the share icon pauses playback and shares the file.
 */
package com.valvonex.videodownloader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvonex.videodownloader.R;

import app.util.AdUtils;
import app.model.MediaScanner;
import app.model.StorageConfig;

import d.v.t;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    public LinearLayout downloadLayout, shareLayout;
    public VideoView videoView;
    public MediaController mediaController;
    public ImageView deleteIcon, shareIcon, backButton, thumbView;
    public File videoFile;
    public Activity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        activity = this;
        videoView = (VideoView) findViewById(R.id.video_view);
        thumbView = findViewById(R.id.img_thumb);
        shareIcon = findViewById(R.id.icon_share);
        deleteIcon = findViewById(R.id.icon_delete);
        backButton = findViewById(R.id.img_back);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);

        backButton.setColorFilter(Color.WHITE);

        deleteIcon.setOnClickListener(VideoPlayerActivity.this);
        shareIcon.setOnClickListener(VideoPlayerActivity.this);
        backButton.setOnClickListener(VideoPlayerActivity.this);

        // The video_type extra must be present: requireNonNull throws when there are no extras,
        // and a missing string throws on equals. For downloaded videos the share and download rows
        // are hidden.
        if (Objects.requireNonNull(getIntent().getExtras()).getString("video_type").equals("downloaded")) {
            shareLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }

        // StorageConfig's directory field is used as the video file itself, not as a folder.
        videoFile = StorageConfig.getInstance().directory;
        // Runs for every file. For .mp4 files it runs again below, and for other files the else
        // branch hides the video view again and shows the image.
        playVideo(videoFile.getAbsolutePath());

        if (videoFile.getName().endsWith(".mp4")) {
            ViewGroup mContentView1 = (ViewGroup) findViewById(android.R.id.content).getRootView();
            int count = mContentView1.getChildCount();
            Boolean alreadyExists = false;
            // The overlay is found by its "ProgressBar" tag on the root view, so it is added only
            // once. hideLoader later removes it by the same tag.
            for (int i = 0; i < count; i++) {
                View view = mContentView1.getChildAt(i);
                if (view.getTag() != null && view.getTag().equals("ProgressBar")) {
                    alreadyExists = true;
                    break;
                }
            }

            if (!alreadyExists) {
                ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content).getRootView();
                ProgressBar progress = new ProgressBar(this);
                progress.setIndeterminate(false);
                Drawable dr = this.getResources().getDrawable(R.drawable.custom_loader_gradient);
                progress.setIndeterminateDrawable(dr);
                // Match-parent size makes the overlay cover the whole screen, with the spinner
                // centred in it.
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                android.widget.RelativeLayout progressBar = new android.widget.RelativeLayout(this);
                progressBar.setGravity(Gravity.CENTER);
                progressBar.setTag("ProgressBar");
                progressBar.addView(progress);
                mContentView.addView(progressBar, progressParams);
                // Touches stay blocked until hideLoader clears this flag.
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progress.setVisibility(View.VISIBLE);
            }
            playVideo(videoFile.getAbsolutePath());
        } else {
            videoView.setVisibility(View.GONE);
            thumbView.setVisibility(View.VISIBLE);

            // Disk caching is off, so the image is decoded from the file on each load.
            Glide.with(activity).asBitmap().load(videoFile.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(thumbView);

        }

    }


    /**
     * Shows the video view, hides the image and attaches a new MediaController on every call, then
     * starts playback of the given path.
     */
    public final void playVideo(String filename) {
        videoView.setVisibility(View.VISIBLE);
        thumbView.setVisibility(View.GONE);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(filename);
        videoView.requestFocus();
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback is ready here: touches come back and the overlay goes away below, even
                // when no size report follows (one came before this point, or there is no video).
                mediaPlayer.setOnVideoSizeChangedListener(
                        new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            @SuppressLint("RestrictedApi")
                            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                                // Each size change attaches the controller again and anchors it to
                                // the video view.
                                videoView.setMediaController(mediaController);
                                mediaController.setAnchorView(videoView);
                                Activity a = VideoPlayerActivity.this;
                                if (a != null) {
                                    //enable the whole app.
                                    a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    ViewGroup mContentView = (ViewGroup) a.findViewById(android.R.id.content).getRootView();
                                    int count = mContentView.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        View view = mContentView.getChildAt(i);
                                        if (view.getTag() != null && view.getTag().equals("ProgressBar")) {
                                            mContentView.removeView(view);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                hideLoader();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The screen is given back so that the error can be dismissed and the screen used.
                hideLoader();
                return false;
            }
        });
        // Restarting on completion makes the video loop until the screen is left.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
    }

    /**
     * Gives the screen back once playback is ready or has failed: touches come back and the loader
     * overlay goes away.
     */
    public final void hideLoader() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
        // Finds the overlay by the same tag that onCreate and the size listener use.
        root.removeView(root.findViewWithTag("ProgressBar"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so start is called again when the screen first shows,
        // as well as when it returns.
        if(videoView!=null){
            videoView.start();
        }
    }

    @Override
    public void onClick(View view) {

        if (view == shareIcon) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // Playback is paused first so the video is not running behind the share screen.
            AdUtils.shareFile(this, videoFile.getAbsolutePath());
        }
        // The delete icon copies the video. The target folder is the download_location value from
        // t.R, which is given the path of t.H() as its default.
        if (view == deleteIcon) {
            try {
                File sourceLocation = t.H();
                String filePath = sourceLocation.getAbsolutePath();

                File file = new File(videoFile.getAbsolutePath());
                String filePathMain = t.R("download_location", filePath);
                File newFile = new File(filePathMain, videoFile.getName());

                InputStream in = new FileInputStream(file);
                // FileOutputStream replaces any file of the same name already in the target
                // folder.
                OutputStream out = new FileOutputStream(newFile);

                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte blocks until read reports the end of the file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Toast.makeText(activity, this.getResources().getString(R.string.save_to_gallry), Toast.LENGTH_SHORT).show();
                // The scanner is given the copy's path, built the same way as newFile.
                new MediaScanner(activity, new File(t.R("download_location", filePath), videoFile.getName()));
                if (HomeActivity.interstitialAdPrimary != null) {
                    HomeActivity.interstitialAdPrimary.c(this);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");

                }
            } catch (IOException e) {
                // On any IOException, the user sees which file could not be saved.
                e.printStackTrace();
                Toast.makeText(activity, "Could not save " + videoFile.getName(), Toast.LENGTH_SHORT).show();
            }

        }
        if (view == backButton) {
            onBackPressed();
        }
    }
}
