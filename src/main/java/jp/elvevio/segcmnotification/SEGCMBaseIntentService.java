/*
 * Receives FCM callbacks. A new token is posted to the configured registration URL together with
 * the device id and application number. Each incoming data message becomes a system notification
 * built by SENotificationBuilder. Both callbacks first make sure SEGCMManager has a context, since
 * preferences are read through it. The token post runs asynchronously on a shared OkHttp client,
 * and its outcome is only logged.
 */
package jp.elvevio.segcmnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

import jp.elvevio.segcmnotification.utils.DEBUG;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SEGCMBaseIntentService extends FirebaseMessagingService {

    private final int NUMBER_OF_TEST_IDS = 5;
    /**
     * While notifications update in place, every one is posted under this id, so each new one
     * replaces the last.
     */
    private static final int DEFAULT_GCM_NOTIF_ID = 1;
    /**
     * A single client shared by all posts lets them reuse one connection pool and thread pool.
     */
    private static final OkHttpClient okhttp = new OkHttpClient();

    @Override
    public void onNewToken(String token) {
        SEGCMManager.getInstance().initIfNeeded(getApplicationContext());
        DEBUG.LOG.d("FCM registered token = " + token);
        // No post is made while no UserInfo is available; register() can fetch the token and post
        // it again later.
        postRegistrationId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SEGCMManager.getInstance().initIfNeeded(getApplicationContext());
        DEBUG.LOG.d("FCM onMessageReceived:" + remoteMessage);

        // 通知を出す
        notifyMessage(getApplicationContext(), remoteMessage);
    }

    private void notifyMessage(Context context, RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // Only payloads carrying msg_id get the custom layout.
        boolean isCustomView = data.containsKey(Consts.GCM_DATA_KEY_MESSAGE_ID);
        boolean isUpdateCurrent = SEGCMManager.getInstance().getIsUpdateCurrent();

        int notificationId = DEFAULT_GCM_NOTIF_ID;
        // For example, with updating on every message gets id 1. With it off, msg_id "42" gives id
        // 42, and a payload without msg_id still gets 1.
        if (!isUpdateCurrent && isCustomView) {

            // コンフリクトを避けるためにmsg_idを利用する。
            if (data.containsKey(Consts.GCM_DATA_KEY_MESSAGE_ID)) {
                // A non-numeric msg_id makes parseInt throw NumberFormatException, which is not
                // caught here.
                notificationId = Integer.parseInt(data.get(Consts.GCM_DATA_KEY_MESSAGE_ID));
            }
        }

        SENotificationBuilder builder = new SENotificationBuilder(context, remoteMessage, isCustomView);
        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notificationId, notification);
        }
    }

    /**
     * This is static so SEGCMManager.register can post a token without a service instance.
     */
    public static void postRegistrationId(String registeredId) {

        final UserInfo userInfo = SEGCMManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }

        FormBody requestBody = new FormBody
                .Builder()
                .add(Consts.API_PARAM_KEY_TOKEN, registeredId)
                .add(Consts.API_PARAM_KEY_UDID, userInfo.getDeviceId())
                .add(Consts.API_PARAM_KEY_APPLICATION_NO, String.valueOf(userInfo.getApplicationNo()))
                .build();

        Request request = new Request
                .Builder()
                .url(SEGCMManager.getInstance().getAPIToken())
                .post(requestBody)
                .build();

        // enqueue returns at once; the callbacks run later on OkHttp's background threads.
        okhttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DEBUG.LOG.d("FCM", "failed to send FCM token:" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DEBUG.LOG.d("FCM", "FCM token posted status code:" + response.code());
                ResponseBody content = response.body();
                if (content != null) {
                    // string() reads the whole body and closes it.
                    DEBUG.LOG.d("FCM", "response:" + content.string());
                }
            }
        });
    }

    private void testNotifyMessage(Context context, int testId) {

        if (!SEGCMManager.getInstance().getIsDebug()) return;

        if (testId != 1 && testId != 2 && testId != 3 && testId != 4) {
            context.getPackageName();
        }
    }

    /**
     * テスト用Intent生成
     */
    private Intent getTestIntent(int testId, String title, String packageName) {

        Intent intent = new Intent();
        Bundle extras = new Bundle();


        extras.putString(Consts.GCM_DATA_KEY_TICKER_TEXT, "テスト：ticker text 1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMN");
        extras.putString(Consts.GCM_DATA_KEY_CONTENT_TITLE, title);
        extras.putString(Consts.GCM_DATA_KEY_CONTENT_TEXT, "テスト：content text 1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMN");

        extras.putInt(Consts.GCM_DATA_KEY_MESSAGE_ID, testId);
        extras.putString(Consts.GCM_DATA_KEY_NUMBER, "54321");
        extras.putString(Consts.GCM_DATA_KEY_PACKAGE_NAME, packageName);

        intent.putExtras(extras);

        return intent;
    }
}
