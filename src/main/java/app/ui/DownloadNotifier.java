/*
 * Mirrors one download task into Android notifications. Each progress callback redraws a custom
 * progress notification from the inherited task's state. Once the task's own progress field
 * reaches 100, it starts a media scan, swaps in a completion notification and calls release with
 * the task name on the DownloadService found in ServiceRegistry. onFailed passes the name to t.z
 * and clears the notification. NotificationConfig supplies the context and the channel id.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.StartDownloadActivity;

import app.download.ServiceRegistry;
import app.download.core.DownloadListener;
import app.download.core.service.DownloadService;
import app.model.MediaScanner;

import core.download.task.DownloadInfo;
import core.video.downloader.util.FormatUtils;

import d.v.t;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds one notification per download, always under id (int) download.id, so each update and the
 * completion notice replace the same entry.
 */
public class DownloadNotifier extends DownloadListener {

    //Configure Notification.
    public final NotificationConfig config;


    public DownloadNotifier(NotificationConfig configuration) {
        config = configuration;
    }

    @Override
    public void onFailed() {
        // Passes the task name to t.z before the notification is removed.
        t.z(task.name);

        //Clear Notification Message in Notification bar...
        NotificationManager notificationManager = (NotificationManager) config.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) task.id);
    }

    @Override
    public void onProgress(int progress) {
        DownloadInfo download = task;
        // The branch follows the task's own progress field and not the progress argument passed
        // in.
        if (download.progress == 100) {
            // Download finished: let the media scanner pick up the file and show the completion notification
            new MediaScanner(config.context, download.file);
            ((NotificationManager) config.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) download.id);
            RemoteViews views = new RemoteViews("com.valvonex.videodownloader",
                    R.layout.layout_notification_download_complete);
            // KK gives hours 0 to 11, so 12:05 in the afternoon shows as 00:05 PM.
            views.setTextViewText(R.id.lbl_download_complete_time,
                    new SimpleDateFormat("KK:mm a", Locale.getDefault()).format(Calendar.getInstance().getTime()));
            views.setTextViewText(R.id.lbl_downloaded_file_name, new File(download.getPath()).getName());
            Intent intent = new Intent(config.context, StartDownloadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification from this class
            // shares one PendingIntent; each tap opens StartDownloadActivity in a fresh task.
            PendingIntent pendingIntent = PendingIntent.getActivity(config.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) config.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O onward; creating an existing channel again does
            // not reset settings the user changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(config.channelName,
                        config.context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context, config.channelName);
            builder.setSmallIcon(R.drawable.ic_checked);
            builder.setContentTitle(null);
            builder.setWhen(0L);
            builder.setContent(views);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Posted under the same id that was just cancelled, so the completion notice takes the
            // place of the progress one.
            NotificationManagerCompat.from(config.context).notify((int) download.id, notification);
            // Runs after the notice is posted, so the service gives up the task only once the user
            // has been told.
            ServiceRegistry.get(DownloadService.class).release(download.name);
        } else {
            NotificationManager notificationManager = (NotificationManager) config.context.getSystemService(Context.NOTIFICATION_SERVICE);
            RemoteViews views = new RemoteViews("com.valvonex.videodownloader", R.layout.layout_notification_downloading);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(config.channelName,
                        config.context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
            views.setTextViewText(R.id.lblDownloadingFileName, new File(download.getPath()).getName());
            // Bar max is 100, matching the progress == 100 check for completion.
            views.setProgressBar(R.id.progressDownloading, 100, download.progress, false);
            // Status text follows the State ordinal: 1 Waiting, 2 Downloading, 3 and 4 Paused, 0
            // and 5 Fail; any higher ordinal keeps the layout's own text.
            int ordinal = download.state.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    views.setTextViewText(R.id.lblDownloadingStatus, "Waiting");
                } else if (ordinal == 2) {
                    views.setTextViewText(R.id.lblDownloadingStatus, "Downloading");
                } else if (ordinal == 3 || ordinal == 4) {
                    views.setTextViewText(R.id.lblDownloadingStatus, "Paused");
                } else if (ordinal == 5) {
                    views.setTextViewText(R.id.lblDownloadingStatus, "Fail");
                }
            } else {
                views.setTextViewText(R.id.lblDownloadingStatus, "Fail");
            }
            views.setTextViewText(R.id.lblDownloadComplete, FormatUtils.format(download.downloaded));
            views.setTextViewText(R.id.lblDownloadSize, FormatUtils.format(download.total));
            Intent intent = new Intent(config.context, StartDownloadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(config.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(config.context, config.channelName);
            builder.setSmallIcon(R.drawable.ic_download);
            builder.setDefaults(0);
            builder.setContentTitle(null);
            builder.setWhen(0L);
            // Ongoing while the download has not failed
            builder.setOngoing(download.state != DownloadInfo.State.FAILED);
            builder.setContent(views);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            NotificationManagerCompat.from(config.context).notify((int) download.id, notification);
        }
    }

    @Override
    public void onComplete() {
    }



}
