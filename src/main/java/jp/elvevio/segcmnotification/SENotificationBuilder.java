/*
 * Turns an FCM data message into a Notification on the default channel, with title, text and
 * ticker from the payload. Tapping it opens ApplinkActivity with the target package, message id
 * and notice type. Payloads with msg_id also get a custom layout, coloured from the text_style
 * JSON, which shows the date on wide screens. Icons come from names configured in SEGCMManager, so
 * the manager needs a context before build runs.
 */
package jp.elvevio.segcmnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.elvevio.segcmnotification.utils.DEBUG;

import org.json.JSONException;
import org.json.JSONObject;

public class SENotificationBuilder {

    private Context mContext;
    private boolean mIsCustomView;
    private RemoteMessage mRemoteMessage;

    /**
     * The caller decides isCustomView; SEGCMBaseIntentService sets it when the payload has msg_id.
     */
    SENotificationBuilder(Context context, RemoteMessage remoteMessage, boolean isCustomView) {
        mContext = context;
        mRemoteMessage = remoteMessage;
        mIsCustomView = isCustomView;
    }

    public Notification build() {

        // タブレットサイズの端末かどうかの判定
        boolean isTablet = (mContext.getResources().getBoolean(R.bool.isSW600));

        Map<String, String> extras = mRemoteMessage.getData();
        DEBUG.LOG.i("extras:" + extras);

        String tickerText = extras.get(Consts.GCM_DATA_KEY_TICKER_TEXT);
        String contentText = extras.get(Consts.GCM_DATA_KEY_CONTENT_TEXT);
        String contentTitle = extras.get(Consts.GCM_DATA_KEY_CONTENT_TITLE);
        String noticeType = extras.get(Consts.EXTRA_KEY_NOTICE_TYPE);

        // Each id is 0 when no drawable has the configured name.
        int iconDrawableId = SEGCMManager.getInstance().getIconDrawableId();
        int smallIconDrawableId = SEGCMManager.getInstance().getSmallIconDrawableId();

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(mContext, FCMNotificationChannel.CHANNEL_ID_DEFAULT)
                .setSmallIcon(smallIconDrawableId)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true);

        Intent intent = new Intent(mContext, ApplinkActivity.class);
        // setFlags replaces any flags, and addFlags adds one. SINGLE_TOP reuses an ApplinkActivity
        // already on top, and NO_HISTORY keeps it out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        String packageName = extras.get(Consts.GCM_DATA_KEY_PACKAGE_NAME);
        // A missing or empty package name falls back to the host app, so the tap opens the host
        // itself.
        if (packageName == null || packageName.isEmpty()) {

            packageName = mContext.getPackageName();
        }

        String messageIdString = extras.get(Consts.GCM_DATA_KEY_MESSAGE_ID);
        int messageId = 0;
        // Only custom-view messages carry a real id; for example msg_id "42" gives 42, and other
        // messages keep 0.
        if (mIsCustomView) {

            if (messageIdString == null) {
                messageIdString = "0";
            }
            messageId = Integer.parseInt(messageIdString);
        }

        intent.putExtra(Consts.EXTRA_KEY_PACKAGE_NAME, packageName);
        intent.putExtra(Consts.EXTRA_KEY_MESSAGE_ID, messageId);
        if (noticeType != null)
            intent.putExtra(Consts.EXTRA_KEY_NOTICE_TYPE, noticeType);

        boolean isUpdateCurrent = SEGCMManager.getInstance().getIsUpdateCurrent();
        // This reset comes after the extras are filled, so the reported id stays the real one
        // while only the request code changes. With updating on, every notification shares request
        // code 0, and FLAG_UPDATE_CURRENT overwrites that single PendingIntent's extras with the
        // newest. With it off, ids 42 and 43 keep separate PendingIntents.
        if (isUpdateCurrent) {

            messageId = 0;
        }

        PendingIntent pendingIntent = PendingIntent
                .getActivity(
                        mContext,
                        messageId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        RemoteViews remoteViews = null;
        if (mIsCustomView) {

            // These defaults remain when text_style is missing or malformed.
            int titleColorInt = Color.rgb(33, 33, 33);
            int textColorInt = Color.rgb(66, 66, 66);
            int backgroundColorInt = Color.rgb(255, 255, 255);
            try {
                String textStyleString = extras.get(Consts.GCM_DATA_KEY_TEXT_STYLE);
                if (textStyleString == null) {
                    // Turning null into "" makes JSONObject throw JSONException, which falls back
                    // to the defaults.
                    textStyleString = "";
                }
                JSONObject textStyleJson = new JSONObject(textStyleString);
                JSONObject titleColor = textStyleJson.getJSONObject(Consts.GCM_DATA_KEY_TITLE_COLOR);
                JSONObject textColor = textStyleJson.getJSONObject(Consts.GCM_DATA_KEY_TEXT_COLOR);
                JSONObject backgroundColor = textStyleJson.getJSONObject(Consts.GCM_DATA_KEY_BACKGROUND_COLOR);

                // All three objects are fetched before any colour is set, so a missing object
                // keeps every default. A missing channel inside text_color leaves the title colour
                // custom, while text and background stay default.
                titleColorInt = Color.rgb(
                        titleColor.getInt(Consts.GCM_DATA_KEY_COLOR_RED),
                        titleColor.getInt(Consts.GCM_DATA_KEY_COLOR_GREEN),
                        titleColor.getInt(Consts.GCM_DATA_KEY_COLOR_BLUE));
                textColorInt = Color.rgb(
                        textColor.getInt(Consts.GCM_DATA_KEY_COLOR_RED),
                        textColor.getInt(Consts.GCM_DATA_KEY_COLOR_GREEN),
                        textColor.getInt(Consts.GCM_DATA_KEY_COLOR_BLUE));
                backgroundColorInt = Color.rgb(
                        backgroundColor.getInt(Consts.GCM_DATA_KEY_COLOR_RED),
                        backgroundColor.getInt(Consts.GCM_DATA_KEY_COLOR_GREEN),
                        backgroundColor.getInt(Consts.GCM_DATA_KEY_COLOR_BLUE));

            } catch (JSONException e) {
                DEBUG.LOG.e(e.toString());
            }

            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.gcm_notification);

            remoteViews.setTextViewText(R.id.titleTextView, contentTitle);
            remoteViews.setTextViewText(R.id.contentTextView, contentText);
            if (isTablet) {
                // Only the tablet layout shows the date.
                remoteViews.setTextViewText(R.id.timeTextView, DateFormat.format("yyyy/MM/dd", System.currentTimeMillis()));
            }
            remoteViews.setImageViewResource(R.id.notification_icon, iconDrawableId);

            remoteViews.setTextColor(R.id.titleTextView, titleColorInt);
            remoteViews.setTextColor(R.id.contentTextView, textColorInt);
            if (isTablet) {
                remoteViews.setTextColor(R.id.timeTextView, textColorInt);
            }
            // setInt invokes setBackgroundColor on the root view of the layout.
            remoteViews.setInt(R.id.notification_view, "setBackgroundColor", backgroundColorInt);
        }

        Notification notification = builder.build();
        if (mIsCustomView) {
            // The custom layout replaces the standard content view after build.
            notification.contentView = remoteViews;
        }

        return notification;
    }
}
