/*
 * Creates the notification channel SENotificationBuilder posts to. Below API 26 it does nothing,
 * since channels only exist from Android O on.
 */
package jp.elvevio.segcmnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class FCMNotificationChannel {
    /**
     * This id is package-private so the builder uses exactly the same channel id.
     */
    static final String CHANNEL_ID_DEFAULT = "channel_default";

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Without a NotificationManager no channel is created.
        if (manager == null) return;

        // default
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID_DEFAULT,
                "default",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        manager.createNotificationChannel(channel);
    }

}
