/*
 * Tests the three bridges that game engines call. CradleBridge replies through an Answer;
 * UnityPlatformBridge replies with printed messages to CradleObserver; CocosPlatformBridge replies
 * with printed native calls. Unity and Cocos results are checked by parsing the printed output.
 * CradleBridge results are checked by awaiting the Answer and by reading the records the server
 * collected for each path.
 */
package jp.elvevio.cradle.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.elvevio.cradle.conf.Server;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.CradleSession;
import jp.elvevio.cradle.core.util.JsonUtil;
import jp.elvevio.movingBook.MovingBook;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;
import testsupport.Harness;
import testsupport.Harness.Answer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = Harness.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The output buffer is emptied per test so a line printed by an earlier test cannot
        // satisfy awaitOutput or printed.
        Harness.clearOutput();
    }

    private static String uuidJson() {
        // Each call makes a fresh random uuid, so every user created from it is new.
        return "{\"uuid\":\"" + UUID.randomUUID() + "\"}";
    }

    private static JSONObject success(Answer answer) {
        // await() blocks until the Answer is called. A non-null error fails the test with the
        // error message; otherwise the body bytes are parsed as JSON.
        assertNull(answer.message, answer.await().error);
        return JsonUtil.toJsonObject(answer.body);
    }

    private Map<String, String> lastRecord(String path) {
        List<Map<String, String>> records = server.records(path);
        // Takes the last record for the path. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        return records.get(records.size() - 1);
    }

    /** The JSON of the last line that starts with the prefix, once it is printed. */
    private static JSONObject printed(String prefix) {
        Harness.awaitOutput(prefix);
        String out = Harness.output();
        // The JSON begins right after the last occurrence of the prefix and runs to the end of
        // that line. For output "P {"a":1}\n" and prefix "P ", the substring is {"a":1}. If the
        // line has no trailing newline, indexOf gives -1 and substring throws.
        int start = out.lastIndexOf(prefix) + prefix.length();
        return JsonUtil.toJsonObject(out.substring(start, out.indexOf('\n', start)));
    }

    @Test
    public void modeValuesSelectTheServer() {
        // 0 maps to Production and 1 to Dev. 7 matches no Mode, so fromValue gives null: the
        // session then uses the Dev server, yet isDev stays false.
        CradleBridge.initialize("31", 0);
        assertEquals(Server.PRODUCTION, CradleSession.getInstance().getEnvironment());
        new CocosPlatformBridge().initialize("31", 1);
        assertEquals(Server.DEV, CradleSession.getInstance().getEnvironment());
        assertTrue(CradleSession.getInstance().isDev());
        CradleBridge.initialize("31", 7);
        assertEquals(Server.DEV, CradleSession.getInstance().getEnvironment());
        assertFalse(CradleSession.getInstance().isDev());
    }

    @Test
    public void cradleBridgeReadsEachCallsKeys() throws Exception {
        CradleBridge.initialize("31", 1);
        Cradle.setActivity(activity);
        Answer created = new Answer();
        // With autoGenerateUuid the uuid comes from the server, so the seuid is known only from
        // the reply.
        CradleBridge.createUser("{\"autoGenerateUuid\":true}", created);
        String generated = success(created).getString("seuid");
        assertEquals(generated, Cradle.getSeuid());
        assertTrue(CradleBridge.isUserCreated());

        String uuid = uuidJson();
        Answer withUuid = new Answer();
        CradleBridge.createUserWithUuid(uuid, withUuid);
        String seuid = success(withUuid).getString("seuid");
        assertEquals(seuid, CradleBridge.getSeuid());
        Answer posted = new Answer();
        CradleBridge.sendPostRequest("{\"path\":\"users/add/2\",\"body\":\"application=31&udid="
                + JsonUtil.toJsonObject(uuid).getString("uuid") + "\"}", posted);
        assertEquals(seuid, success(posted).getString("seuid"));
        Answer got = new Answer();
        CradleBridge.sendGetRequest("{\"path\":\"gen/uuid\"}", got);
        // 36 is the length of a UUID in its hyphenated text form.
        assertEquals(36, success(got).getString("uuid").length());

        // These two Answers are not awaited. Instead, the test waits until the server has a record
        // under log/play and under transactions/purchased.
        CradleBridge.sendPlayLog("{\"bookId\":12,\"isSample\":true,\"extraStr\":\"x\"}", new Answer());
        CradleBridge.purchase("{\"productId\":\"book_12\",\"token\":\"pt\",\"transactionTime\":5}", new Answer());
        Answer registered = new Answer();
        CradleBridge.registerSubscription("{\"subscriptionId\":\"monthly\",\"token\":\"st\",\"isDebug\":true}", registered);
        success(registered);
        Harness.await(() -> server.records("log/play").size() > 0 && server.records("transactions/purchased").size() > 0);
        assertEquals("12", lastRecord("log/play").get("book_id"));
        assertEquals("true", lastRecord("log/play").get("is_sample"));
        assertEquals("book_12", lastRecord("transactions/purchased").get("product_id"));
        assertEquals("5", lastRecord("transactions/purchased").get("transaction_time"));
        // subscription/register needs no wait because success() already awaited its Answer.
        // isDebug true arrives as 1, while is_sample arrives as true.
        assertEquals("monthly", lastRecord("subscription/register").get("subscription_id"));
        assertEquals("1", lastRecord("subscription/register").get("is_debug"));
    }

    @Test
    public void unityRepliesCarryTheCallId() throws Exception {
        UnityPlayer.currentActivity = activity;
        UnityPlatformBridge.initialize("31", 1);
        // initialize takes UnityPlayer.currentActivity as the session's activity, so that field
        // must be set before it.
        assertSame(activity, CradleSession.getInstance().getActivity());

        UnityPlatformBridge.createUserWithUuid("call-1", uuidJson());
        JSONObject reply = printed("UnitySendMessage CradleObserver.OnSuccess ");
        assertEquals("call-1", reply.getString("callId"));
        assertEquals(UnityPlatformBridge.getSeuid(),
                JsonUtil.toJsonObject(reply.getString("response")).getString("seuid"));

        // An empty uuid is rejected with ILLEGAL_ARGUMENT_ERROR, and the error reply still carries
        // the callId of the failed call.
        UnityPlatformBridge.createUserWithUuid("call-2", "{\"uuid\":\"\"}");
        JSONObject error = printed("UnitySendMessage CradleObserver.OnError ");
        assertEquals("call-2", error.getString("callId"));
        assertEquals("ILLEGAL_ARGUMENT_ERROR", error.getString("error"));
        assertEquals("uuid is required.", error.getString("detail"));
    }

    @Test
    public void cocosRepliesReachTheNativeSideOnTheGlThread() {
        // Replies reach the native side on this activity's GL thread, so the activity is set up
        // before the bridge is used.
        Robolectric.buildActivity(MovingBook.class).setup();
        CocosPlatformBridge bridge = new CocosPlatformBridge();
        bridge.initialize("31", 1);
        bridge.createUserWithUuid(uuidJson());
        Harness.awaitOutput("CocosPlatformBridge.onSuccess(");
        assertTrue(Harness.output().contains("CocosPlatformBridge.onSuccess({\"seuid\":\"" + bridge.getSeuid() + "\"})"));

        // A body with no uuid key fails the same way as an empty uuid.
        bridge.createUserWithUuid("{}");
        Harness.awaitOutput("CocosPlatformBridge.onError(ILLEGAL_ARGUMENT_ERROR, uuid is required.)");
    }
}
