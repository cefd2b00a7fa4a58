/*
 * Carries the context and the channel id used by DownloadNotifier.
 */
package app.ui;

import android.content.Context;

public class NotificationConfig {

    //context
    public Context context;

    //notification channel
    public String channelName = "Downloading info channel";

    public NotificationConfig(Context _context){
        context = _context;
    }


}
