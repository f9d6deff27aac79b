package jp.elvevio.segcmnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.elvevio.segcmnotification.utils.ObjectSerializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final String TOKEN_URL = "https://dev.apps.notify-service.example/api/token";
    /**
     * Static, so it keeps counting across tests in one run: the first test gets 100, the next 101.
     * Filtering records by this number keeps one test's posts apart from the others'.
     */
    private static int nextApplication = 100;

    private StandInServer server;
    private Application app;
    private int application;
    private SEGCMBaseIntentService service;

    @Before
    public void setUp() {
        server = Harness.server();
        app = RuntimeEnvironment.getApplication();
        application = nextApplication++;
        // onDestroy comes before init so that no state from an earlier test is carried into this
        // one.
        SEGCMManager.getInstance().onDestroy();
        SEGCMManager.getInstance().init(app)
                .setAPITokenUrl(TOKEN_URL)
                .setUserInfo(new UserInfo(application, "Pixel 8 Pro", "1.0.0", "se-" + application, null, "device-" + application));
        service = Robolectric.buildService(SEGCMBaseIntentService.class).create().get();
        FCMNotificationChannel.init(app);
    }

    /**
     * Blocks until at least count records exist on the path, then returns all of them, older ones
     * included.
     */
    private List<Map<String, String>> awaitRecords(String path, int count) {
        Harness.await(() -> server.records(path).size() >= count);
        return server.records(path);
    }

    /**
     * The newest token post. It throws if there are none, so call it only after awaitRecords.
     */
    private Map<String, String> lastToken() {
        List<Map<String, String>> tokens = server.records("api/token");
        return tokens.get(tokens.size() - 1);
    }

    /**
     * The id is the notification id the library is expected to use. A null return means nothing
     * was posted under that id.
     */
    private Notification receive(Map<String, String> data, int id) {
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Minimal push data: a title, and a text made from it. "Plain" gives "text of Plain".
     */
    private static Map<String, String> message(String title) {
        Map<String, String> data = new HashMap<>();
        data.put("content_title", title);
        data.put("content_text", "text of " + title);
        return data;
    }

    @Test
    public void settingsAreReadBackAfterOnDestroy() {
        // "no_such_icon" names no drawable, so the restarted manager should report 0 for it. The
        // small icon "icon" should still resolve, as checked on the last line.
        SEGCMManager.getInstance().setIsUpdateCurrent(false).setIsDebug(false).setIconName("no_such_icon").setSmallIconName("icon");
        SEGCMManager.getInstance().onDestroy();

        // After onDestroy, init alone should read the earlier settings back, since none are set
        // again here.
        SEGCMManager manager = SEGCMManager.getInstance().init(app);
        assertEquals(TOKEN_URL, manager.getAPIToken());
        assertEquals("device-" + application, manager.getUserInfo().getDeviceId());
        assertEquals("se-" + application, manager.getUserInfo().getSeUid());
        assertFalse(manager.getIsUpdateCurrent());
        assertFalse(manager.getIsDebug());
        assertEquals(0, manager.getIconDrawableId());
        assertEquals(R.drawable.icon, receive(message("Restarted"), 1).getSmallIcon().getResId());
    }

    @Test
    public void registerAndNewTokenArePosted() {
        // Counted first so that only posts made by this test are waited for.
        int before = server.records("api/token").size();
        SEGCMManager.getInstance().register();
        awaitRecords("api/token", before + 1);
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), lastToken().get("token"));
        assertEquals("device-" + application, lastToken().get("udid"));
        assertEquals(String.valueOf(application), lastToken().get("application"));

        // A renewed token should lead to a second post, carrying the new token.
        service.onNewToken("renewed-token");
        awaitRecords("api/token", before + 2);
        assertEquals("renewed-token", lastToken().get("token"));
    }

    @Test
    public void plainMessageUsesIdOne() {
        // Push data without a msg_id should be posted under id 1 as a plain notification, with no
        // custom content view.
        Notification notification = receive(message("Plain"), 1);
        assertEquals("channel_default", notification.getChannelId());
        assertEquals("Plain", shadowOf(notification).getContentTitle());
        assertEquals("text of Plain", shadowOf(notification).getContentText());
        assertNull(notification.contentView);
    }

    @Test
    public void messageIdGivesTheCustomViewWithItsColours() {
        // With isUpdateCurrent false, the notification id comes from msg_id, so 42 is looked up
        // below.
        SEGCMManager.getInstance().setIsUpdateCurrent(false);
        Map<String, String> data = message("Custom");
        data.put("msg_id", "42");
        // Each colour is an object of red, green and blue parts. The title's 200,0,0 is expected
        // as Color.rgb(200, 0, 0).
        data.put("text_style", "{\"title_color\":{\"red\":200,\"green\":0,\"blue\":0},"
                + "\"text_color\":{\"red\":0,\"green\":90,\"blue\":0},"
                + "\"background_color\":{\"red\":250,\"green\":250,\"blue\":210}}");
        Notification notification = receive(data, 42);

        // Inflates the RemoteViews into a real view so that the texts, colours and background can
        // be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        TextView title = view.findViewById(R.id.titleTextView);
        assertEquals("Custom", title.getText().toString());
        assertEquals(Color.rgb(200, 0, 0), title.getCurrentTextColor());
        assertEquals(Color.rgb(0, 90, 0), ((TextView) view.findViewById(R.id.contentTextView)).getCurrentTextColor());
        assertEquals(Color.rgb(250, 250, 210), ((ColorDrawable) view.getBackground()).getColor());

        // With isUpdateCurrent true, id 1 should be used even though msg_id is 43.
        SEGCMManager.getInstance().setIsUpdateCurrent(true);
        data.put("msg_id", "43");
        assertTrue(receive(data, 1).contentView != null);
    }

    /**
     * Posts the data under id 1 and returns the intent that a tap would send.
     */
    private Intent tap(Map<String, String> data) {
        Notification notification = receive(data, 1);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void tapOpensTheInstalledAppWithItsNoticeType() {
        Map<String, String> data = message("Open");
        data.put("notice_type", "news");
        ApplinkActivity activity = Robolectric.buildActivity(ApplinkActivity.class, tap(data)).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.elvevio.movingBook.MovingBook", started.getComponent().getClassName());
        assertEquals("news", started.getStringExtra("notice_type"));
        // Masking checks that all three flags are set and ignores any other flags.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, started.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnAnotherAppOpensItsStorePage() {
        Map<String, String> data = message("Store");
        // A package that is not installed, so the tap should open its store page instead of
        // launching it.
        data.put("package_name", "com.example.absent");
        ApplinkActivity activity = Robolectric.buildActivity(ApplinkActivity.class, tap(data)).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.example.absent", started.getDataString());
    }

    @Test
    public void failedOpenReportIsSentAgainWithTheNext() throws Exception {
        // The server knows no application that has not posted a token yet, so the first report fails.
        SEGCMManager.getInstance().reportNotificationOpened(5);
        Harness.await(() -> unsentIds().contains(5));

        // Posting a token makes this application known to the server, so the reports after it can
        // succeed.
        SEGCMBaseIntentService.postRegistrationId("token-" + application);
        Harness.await(() -> server.records("api/token").stream()
                .anyMatch(r -> r.get("application").equals(String.valueOf(application))));
        // The second report should also send the stored id 5, which leaves the unsent set empty.
        SEGCMManager.getInstance().reportNotificationOpened(6);
        Harness.await(() -> unsentIds().isEmpty());

        // Exactly one accepted record each for ids 5 and 6, with this test's application, seuid
        // and device name.
        long sent = server.records("log/notification").stream()
                .filter(r -> r.get("application").equals(String.valueOf(application)))
                .filter(r -> r.get("seuid").equals("se-" + application))
                .filter(r -> "Pixel 8 Pro".equals(r.get("device_name")))
                .map(r -> r.get("msg_id")).filter(id -> id.equals("5") || id.equals("6")).count();
        assertEquals(2, sent);
    }

    @SuppressWarnings("unchecked")
    private Set<Integer> unsentIds() {
        try {
            String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("unsentIds", null);
            return stored == null ? Set.of() : (Set<Integer>) ObjectSerializer.deserialize(stored);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
