/*
 * Runs the notification library end to end under Robolectric. The manager is configured and
 * registered, and two data messages are fed to the messaging service. The posted notifications are
 * read back from the notification manager's shadow, and the second one's content intent is
 * replayed into the app-link activity. Every step shares the one server handle from
 * Harness.server(). Each print of server data comes after a wait on the records for that path, so
 * a request sent in the background has arrived before it is printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import jp.elvevio.segcmnotification.ApplinkActivity;
import jp.elvevio.segcmnotification.FCMNotificationChannel;
import jp.elvevio.segcmnotification.R;
import jp.elvevio.segcmnotification.SEGCMBaseIntentService;
import jp.elvevio.segcmnotification.SEGCMManager;
import jp.elvevio.segcmnotification.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;
import testsupport.Harness;

/**
 * The host app's and the system's part only: configures the library, registers, delivers a plain
 * and a custom-view message to the service, and opens the notification. It prints the token the
 * server received, the notifications posted and the open report the server received.
 * Run: mvn -q test -Dtest=NotificationExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {

    @Test
    public void run() {
        // The handle is kept because later steps poll the records it collected for each path.
        StandInServer server = Harness.server();
        Application app = RuntimeEnvironment.getApplication();
        SEGCMManager.getInstance().init(app)
                .setAPITokenUrl("https://dev.apps.notify-service.example/api/token")
                .setUserInfo(new UserInfo(31, "robolectric", "1.0.0", "example-seuid", null, "example-device"))
                .setIconName("icon")
                .setIsUpdateCurrent(false);
        FCMNotificationChannel.init(app);
        SEGCMManager.getInstance().register();
        // The token post is awaited, not read at once: the test goes on only when at least one
        // record exists under api/token.
        Harness.await(() -> !server.records("api/token").isEmpty());
        System.out.println("token posted: " + server.records("api/token"));

        // The service is built through Robolectric so it has a context. Messages are then
        // delivered by calling onMessageReceived directly, as the messaging system would.
        SEGCMBaseIntentService service = Robolectric.buildService(SEGCMBaseIntentService.class).create().get();
        Map<String, String> plain = new HashMap<>();
        plain.put("content_title", "New book");
        plain.put("content_text", "A new book is on the shelf.");
        service.onMessageReceived(new RemoteMessage(plain));
        // The custom message copies the plain one's title and text and adds msg_id and text_style.
        // The loop below reads it back under id 7, the same value as msg_id, and reads the plain
        // one under id 1.
        Map<String, String> custom = new HashMap<>(plain);
        custom.put("msg_id", "7");
        custom.put("text_style", "{\"title_color\":{\"red\":255,\"green\":255,\"blue\":255},"
                + "\"text_color\":{\"red\":230,\"green\":230,\"blue\":230},"
                + "\"background_color\":{\"red\":30,\"green\":60,\"blue\":120}}");
        service.onMessageReceived(new RemoteMessage(custom));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns what was posted under that id, so this loop expects the plain
        // message at 1 and the custom one at 7.
        for (int id : new int[]{1, 7}) {
            Notification notification = shadowOf(manager).getNotification(id);
            String colours = "";
            // Only a notification with a custom content view has colours to report; the plain one
            // leaves the suffix empty.
            if (notification.contentView != null) {
                // The RemoteViews are inflated into a real view tree so the text colours and
                // background colour it set can be read back.
                View view = notification.contentView.apply(app, new FrameLayout(app));
                // Masking with 0xFFFFFF drops the alpha byte so each colour prints as six hex
                // digits. For example, the background 30, 60, 120 prints as #1E3C78 and the white
                // title prints as #FFFFFF.
                colours = String.format(" title #%06X text #%06X background #%06X",
                        ((TextView) view.findViewById(R.id.titleTextView)).getCurrentTextColor() & 0xFFFFFF,
                        ((TextView) view.findViewById(R.id.contentTextView)).getCurrentTextColor() & 0xFFFFFF,
                        ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF);
            }
            System.out.println("notification " + id + ": " + shadowOf(notification).getContentTitle()
                    + " / " + shadowOf(notification).getContentText() + colours);
        }

        // The notification's PendingIntent is unwrapped to the Intent it holds, and the app-link
        // activity is created from it as a tap would do. The report that follows is then awaited
        // under log/notification.
        Robolectric.buildActivity(ApplinkActivity.class,
                shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent()).create();
        Harness.await(() -> !server.records("log/notification").isEmpty());
        System.out.println("open reported: " + server.records("log/notification"));
    }
}
