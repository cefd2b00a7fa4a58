/*
 * Opens VideoPlayerActivity the ways the app does, from a tapped status and from intents naming a
 * video type, and checks what it shows and when it gives input back. overlays counts the loading
 * covers added to the window root; while one is shown, the window carries FLAG_NOT_TOUCHABLE. The
 * tests fire the VideoView's listeners themselves through ShadowVideoView, since nothing plays
 * under Robolectric. They reuse the status and settings helpers from the other activity tests to
 * share the clip and save copies.
 */
package com.valvonex.videodownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.valvonex.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import app.model.StorageConfig;
import d.v.t;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Counts children of the window's root view tagged "ProgressBar"; 1 means the loader overlay
     * is up, 0 that it has been removed.
     */
    static int overlays(VideoPlayerActivity player) {
        ViewGroup root = (ViewGroup) player.findViewById(android.R.id.content).getRootView();
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            n += "ProgressBar".equals(root.getChildAt(i).getTag()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void statusTapPlaysTheMp4SharesItAndSavesACopyToTheDownloadFolder() throws Exception {
        byte[] bytes = {7, 8, 9};
        File clip = WhatsappStatusActivityTest.status(0, "clip.mp4", bytes);
        WhatsappStatusActivity statuses = WhatsappStatusActivityTest.openFromHome();
        // The row is found by the clip's index in the activity's file list, since the activity
        // decides the order.
        statuses.recyclerView.findViewHolderForAdapterPosition(statuses.files.indexOf(clip)).itemView.performClick();
        Intent started = shadowOf(statuses).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();

        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(clip.getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.shareLayout.getVisibility());
        // Until the first size report the loader covers the screen and touches are blocked.
        assertEquals(1, overlays(player));
        int touchBlocked = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        assertEquals(touchBlocked, player.getWindow().getAttributes().flags & touchBlocked);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // ShadowVideoView never prepares by itself, so the test calls onPrepared; the player then
        // registers a size listener on that MediaPlayer, read back by reflection below.
        video.getOnPreparedListener().onPrepared(mediaPlayer);
        MediaPlayer.OnVideoSizeChangedListener sized = ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
        // A first report of 640 x 360 removes the overlay and clears the touch flag.
        sized.onVideoSizeChanged(mediaPlayer, 640, 360);
        assertEquals(0, overlays(player));
        assertEquals(0, player.getWindow().getAttributes().flags & touchBlocked);

        // FileProvider caches its roots for the JVM; each Robolectric test has its own storage dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        player.shareIcon.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared Uri is a content Uri whose path ends with the status folder and file name.
        assertTrue(stream.getPath().endsWith("/.Statuses/clip.mp4"));

        // deleteIcon saves a copy: clip.mp4 appears with the same three bytes in the folder t.H()
        // returns, and a toast confirms it.
        player.deleteIcon.performClick();
        assertArrayEquals(bytes, Files.readAllBytes(new File(t.H(), "clip.mp4").toPath()));
        assertEquals(player.getString(R.string.save_to_gallry), ShadowToast.getTextOfLatestToast());
        // The folder chosen in the settings takes the place of t.H().
        File chosen = new File(clip.getParentFile().getParentFile(), "Chosen");
        // Saving the location through a separate SettingsActivity changes where the player's next
        // save goes, without restarting the player.
        SettingsAndHowToTest.chooseLocation(Robolectric.setupActivity(SettingsActivity.class), chosen.getPath());
        player.deleteIcon.performClick();
        assertArrayEquals(bytes, Files.readAllBytes(new File(chosen, "clip.mp4").toPath()));

        player.backButton.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedImageShowsAsAPictureWithoutShareOrSave() throws Exception {
        File picture = new File(t.H(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 x 3 bitmap gives the picture a 4:3 shape that survives any scaling that keeps
            // the ratio.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As the downloads screen opens it.
        StorageConfig.getInstance().directory = picture;
        // The "downloaded" extra selects how StorageConfig's file is shown; for this .jpg the
        // video view, share and save layouts stay hidden and no loader appears.
        Intent intent = new Intent().putExtra("video_type", "downloaded");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        assertEquals(View.GONE, player.videoView.getVisibility());
        assertEquals(View.VISIBLE, player.thumbView.getVisibility());
        assertEquals(View.GONE, player.shareLayout.getVisibility());
        assertEquals(View.GONE, player.downloadLayout.getVisibility());
        assertEquals(0, overlays(player));
        // The image arrives after setup, so the test polls up to 100 times at 50 ms, about 5 s,
        // idling the looper each time.
        for (int i = 0; i < 100 && player.thumbView.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) player.thumbView.getDrawable()).getBitmap();
        // Width times 3 equals height times 4 only for a 4:3 picture, e.g. 4 x 3 gives 12 = 12, so
        // the check holds at any scale that keeps the ratio.
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
    }

    @Test
    public void aClipWithNoLaterSizeReportOrThatFailsGivesTheScreenBack() throws Exception {
        int touchBlocked = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // One pass per outcome: prepared with no size report ever following, or an error instead;
        // both must drop the overlay and give touches back.
        for (boolean fails : new boolean[]{false, true}) {
            // The status file itself goes into StorageConfig, and the "whatsapp" extra opens it as
            // a video with the loader showing.
            StorageConfig.getInstance().directory = WhatsappStatusActivityTest.status(0, "clip.mp4", new byte[]{1});
            Intent intent = new Intent().putExtra("video_type", "whatsapp");
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
            assertEquals(1, overlays(player));
            ShadowVideoView video = shadowOf(player.videoView);
            if (fails) {
                video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } else {
                video.getOnPreparedListener().onPrepared(new MediaPlayer());
            }
            assertEquals(0, overlays(player));
            assertEquals(0, player.getWindow().getAttributes().flags & touchBlocked);
        }
    }
}
