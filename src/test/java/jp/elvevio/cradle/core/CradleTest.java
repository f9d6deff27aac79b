/*
 * Tests the Cradle facade. Each test starts in Dev mode with application 31 and a fresh activity,
 * then calls Cradle with an Answer as the delegate. It checks that Answer, the uuid kept in
 * PreferenceStore and the session. The account path is driven by hand: permission results and the
 * account chooser's result under request code 100 are passed to Cradle.onRequestPermissionsResult
 * and Cradle.onActivityResult, as the activity's own callbacks would pass them. Every error check
 * also asserts that the delegate was called exactly once.
 */
package jp.elvevio.cradle.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.IdType;
import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.model.ActionInfo;
import jp.elvevio.cradle.core.model.PurchaseInfo;
import jp.elvevio.cradle.core.model.SubscriptionInfo;
import jp.elvevio.cradle.core.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Harness;
import testsupport.Harness.Answer;

@RunWith(RobolectricTestRunner.class)
public class CradleTest {

    /**
     * The permissions array handed back in results; GET_ACCOUNTS is the only permission the
     * account path asks for.
     */
    private static final String[] ACCOUNTS = {Manifest.permission.GET_ACCOUNTS};
    private Activity activity;

    @Before
    public void setUp() {
        Harness.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dev mode is each test's starting point; purchaseSendsDebugPointOnlyInDev switches to
        // Production partway through.
        Cradle.initialize("31", Mode.Dev);
        Cradle.setActivity(activity);
    }

    private static JSONObject json(Answer answer) {
        // Does not wait itself; callers pass an Answer they have already awaited.
        assertNull(answer.message, answer.error);
        return JsonUtil.toJsonObject(answer.body);
    }

    private static String createUserWithUuid(String uuid) throws Exception {
        Answer answer = new Answer();
        Cradle.createUserWithUuid(uuid, answer);
        // The same uuid always gives back the same seuid. Several tests use this to show that
        // another path reached the same user.
        return json(answer.await()).getString("seuid");
    }

    private static JSONObject entry(Answer answer) throws Exception {
        return json(answer.await()).getJSONObject("entry");
    }

    private static void assertError(CradleError error, String message, Answer answer) {
        assertEquals(error, answer.await().error);
        assertEquals(message, answer.message);
        // calls counts delegate invocations, so a second callback after the first also fails the
        // check.
        assertEquals(1, answer.calls);
    }

    /** Answers the account chooser (request 100) the way the system does. */
    private static Intent chosenAccount(String name) {
        // authAccount and accountType are the extras an account chooser result carries; the name
        // is what gets hashed into the uuid.
        return new Intent().putExtra("authAccount", name).putExtra("accountType", "com.google");
    }

    @Test
    public void everyCallChecksInitializeActivityAndUser() throws Exception {
        Answer noUser = new Answer();
        Cradle.sendAccessLog(noUser);
        assertError(CradleError.USER_NOT_CREATED_ERROR, "User is not created. Please call Cradle#createUser", noUser);

        // With no user and no activity, the activity error is reported, so the activity check
        // comes before the user check.
        Cradle.setActivity(null);
        Answer noActivity = new Answer();
        Cradle.sendGetRequest("gen/uuid", noActivity);
        assertError(CradleError.ILLEGAL_STATEMENT_ERROR, "Activity is not set. Please call Cradle#setActivity.", noActivity);

        // initialized is set to false by reflection while the activity is still null. The
        // initialize error wins, so that check comes first of the three.
        Field initialized = CradleSession.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(CradleSession.getInstance(), false);
        Answer notInitialized = new Answer();
        Cradle.createUser(true, notInitialized);
        assertError(CradleError.ILLEGAL_STATEMENT_ERROR, "Cradle is not initialized. Please call Cradle#initialize.", notInitialized);
    }

    @Test
    public void createUserGetsAServerUuidThenOneSeuidForIt() throws Exception {
        Answer first = new Answer();
        Cradle.createUser(true, first);
        // createUser(true) gets a uuid from the server, stores it under IdType.UUID and creates
        // the user. The second call below leaves the seuid and the stored uuid unchanged.
        String seuid = json(first.await()).getString("seuid");
        assertTrue(Cradle.isUserCreated());
        assertEquals(seuid, Cradle.getSeuid());
        String uuid = PreferenceStore.getInstance().getString(IdType.UUID);
        assertEquals(36, uuid.length());

        Answer again = new Answer();
        Cradle.createUser(true, again);
        assertEquals(seuid, json(again.await()).getString("seuid"));
        assertEquals(uuid, PreferenceStore.getInstance().getString(IdType.UUID));
    }

    @Test
    public void createUserAsksForTheAccountAndHashesTheChosenOne() throws Exception {
        Answer answer = new Answer();
        // With false, createUser takes the account path, which first asks for the accounts
        // permission.
        Cradle.createUser(false, answer);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Cradle.onRequestPermissionsResult(asked.requestCode, ACCOUNTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the next activity started for a result is the account chooser, under
        // request code 100.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Cradle.onActivityResult(100, Activity.RESULT_OK, chosenAccount("reader@example.com"));

        // The stored uuid is the MD5 hex of the chosen account name, so creating a user with that
        // hash directly yields the same seuid.
        String md5 = new Md5Hasher("MD5").md5Hex("reader@example.com");
        assertEquals(json(answer.await()).getString("seuid"), Cradle.getSeuid());
        assertEquals(md5, PreferenceStore.getInstance().getString(IdType.UUID));
        assertEquals(Cradle.getSeuid(), createUserWithUuid(md5));
    }

    @Test
    public void accountPathErrors() {
        Answer denied = new Answer();
        Cradle.createUser(false, denied);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A result under a different request code is ignored: the delegate is not called.
        Cradle.onRequestPermissionsResult(code + 1, ACCOUNTS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, denied.calls);
        Cradle.onRequestPermissionsResult(code, ACCOUNTS, new int[]{PackageManager.PERMISSION_DENIED});
        assertError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "permission denied", denied);
        // Once the delegate has had the denial, a later granted result for the same code does not
        // call it again, and calls stays at 1.
        Cradle.onRequestPermissionsResult(code, ACCOUNTS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, denied.calls);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Answer cancelled = new Answer();
        Cradle.createUserByGoogleAccount(cancelled);
        // Cancelling the chooser reports cancel_choose_account and leaves no user created.
        Cradle.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "cancel_choose_account", cancelled);
        assertFalse(Cradle.isUserCreated());
    }

    @Test
    public void createUserByGoogleAccountKeepsItsOwnSeuid() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Answer answer = new Answer();
        // The permission was granted beforehand, so the chooser is started at once.
        Cradle.createUserByGoogleAccount(answer);
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Cradle.onActivityResult(100, Activity.RESULT_OK, chosenAccount("owner@example.com"));

        String seuid = json(answer.await()).getString("seuid");
        assertEquals(seuid, Cradle.getSeuidByGoogleAccount());
        // This seuid is kept apart from the main user: isUserCreated stays false. Yet the same
        // seuid comes back when the account's hash is used as a uuid.
        assertFalse(Cradle.isUserCreated());
        assertEquals(seuid, createUserWithUuid(new Md5Hasher("MD5").md5Hex("owner@example.com")));
    }

    @Test
    public void createUserWithUuidNeedsAUuid() throws Exception {
        String uuid = UUID.randomUUID().toString();
        String seuid = createUserWithUuid(uuid);
        assertEquals(seuid, Cradle.getSeuid());
        assertEquals(seuid, createUserWithUuid(uuid));

        Answer empty = new Answer();
        Cradle.createUserWithUuid("", empty);
        // An empty uuid fails with ILLEGAL_ARGUMENT_ERROR instead of creating a user.
        assertError(CradleError.ILLEGAL_ARGUMENT_ERROR, "uuid is required.", empty);
    }

    @Test
    public void getUuidFromTheServerOrTheStore() throws Exception {
        HashMap<String, Object> options = new HashMap<>();
        options.put("autoGenerateUuid", true);
        Answer made = new Answer();
        // With autoGenerateUuid alone, the reply carries a fresh 36-character uuid.
        Cradle.getUuid(options, made);
        assertEquals(36, json(made.await()).getString("uuid").length());

        Answer created = new Answer();
        Cradle.createUser(true, created);
        created.await();
        // With reUseUuid added after a user exists, the reply carries the uuid stored in
        // PreferenceStore.
        options.put("reUseUuid", true);
        Answer stored = new Answer();
        Cradle.getUuid(options, stored);
        assertEquals(PreferenceStore.getInstance().getString(IdType.UUID), json(stored.await()).getString("uuid"));
    }

    @Test
    public void logsAreRecordedWithTheUser() throws Exception {
        String seuid = createUserWithUuid(UUID.randomUUID().toString());
        Answer access = new Answer();
        Cradle.sendAccessLog(access);
        JSONObject entry = entry(access);
        assertEquals(seuid, entry.getString("seuid"));
        assertEquals("31", entry.getString("application"));
        assertEquals("1.0.0", entry.getString("app_version"));

        Answer play = new Answer();
        // Fields go to snake_case keys. isSample is absent, so is_sample comes back false;
        // extraVal05 becomes extra_val_05; and extraStr keeps its space and plus sign after form
        // encoding.
        Cradle.sendPlayLog(ActionInfo.parse("{\"musicId\":3,\"bookId\":7,\"contentId\":9,\"actionId\":2,"
                + "\"isStart\":true,\"type\":1,\"extraVal05\":5,\"extraStr\":\"a b+c\"}"), play);
        entry = entry(play);
        assertEquals(seuid, entry.getString("seuid"));
        assertEquals("7", entry.getString("book_id"));
        assertEquals("true", entry.getString("is_start"));
        assertEquals("false", entry.getString("is_sample"));
        assertEquals("5", entry.getString("extra_val_05"));
        assertEquals("a b+c", entry.getString("extra_str"));
    }

    @Test
    public void purchaseSendsDebugPointOnlyInDev() throws Exception {
        createUserWithUuid(UUID.randomUUID().toString());
        String purchase = "{\"token\":\"t1\",\"transactionId\":\"x1\",\"transactionTime\":100,"
                + "\"productId\":\"book_1\",\"isDebug\":true,\"debugPoint\":50}";
        Answer dev = new Answer();
        // In Dev, debug_point and is_debug are sent. After initializing again in Production, a
        // user is created again and the same purchase has no debug_point.
        Cradle.purchase(PurchaseInfo.parse(purchase), dev);
        JSONObject entry = entry(dev);
        assertEquals("book_1", entry.getString("product_id"));
        assertEquals("50", entry.getString("debug_point"));
        assertEquals("true", entry.getString("is_debug"));

        Cradle.initialize("31", Mode.Production);
        createUserWithUuid(UUID.randomUUID().toString());
        Answer production = new Answer();
        Cradle.purchase(PurchaseInfo.parse(purchase), production);
        assertFalse(entry(production).has("debug_point"));
    }

    @Test
    public void subscriptionIsRegisteredReadAndUnregistered() throws Exception {
        createUserWithUuid(UUID.randomUUID().toString());
        Answer register = new Answer();
        Cradle.registerSubscription(SubscriptionInfo.parse(
                "{\"token\":\"tok\",\"subscriptionId\":\"monthly\",\"isRestore\":true}"), register);
        // Registering answers active. After unregistering, the answer is unregistered and a later
        // status read gives none.
        assertEquals("active", json(register.await()).getString("status"));

        Answer status = new Answer();
        Cradle.getSubscriptionStatus(status);
        JSONObject active = json(status.await());
        assertEquals("active", active.getString("status"));
        assertEquals("monthly", active.getString("subscription_id"));

        Answer unregister = new Answer();
        Cradle.unregisterSubscription(unregister);
        assertEquals("unregistered", json(unregister.await()).getString("status"));
        Answer after = new Answer();
        Cradle.getSubscriptionStatus(after);
        assertEquals("none", json(after.await()).getString("status"));
    }

    @Test
    public void anyGetOrPostByPath() throws Exception {
        Answer get = new Answer();
        Cradle.sendGetRequest("gen/uuid", get);
        assertEquals(36, json(get.await()).getString("uuid").length());

        String uuid = UUID.randomUUID().toString();
        Answer post = new Answer();
        Cradle.sendPostRequest("users/add/2", "udid=" + uuid + "&application=31", post);
        // A hand-made POST to users/add/2 gives the same seuid as createUserWithUuid for that
        // uuid, so both reach one user.
        assertEquals(createUserWithUuid(uuid), json(post.await()).getString("seuid"));
    }

    @Test
    public void sharedErrorPaths() {
        Answer serverError = new Answer();
        Cradle.sendGetRequest("users/add/2", serverError);
        // A GET to a path that needs udid gets the server's errorCode and detail back as
        // ILLEGAL_ARGUMENT_ERROR with that text.
        assertError(CradleError.ILLEGAL_ARGUMENT_ERROR, "udid is required.", serverError);

        Answer notFound = new Answer();
        Cradle.sendPostRequest("no/such/path", "a=1", notFound);
        // An unknown path gives status 404, which is reported as INTERNAL_SERVER_ERROR with the
        // message statusCode=404.
        assertError(CradleError.INTERNAL_SERVER_ERROR, "statusCode=404", notFound);

        Answer noPath = new Answer();
        Cradle.sendGetRequest("", noPath);
        // An empty path is rejected with ILLEGAL_ARGUMENT_ERROR.
        assertError(CradleError.ILLEGAL_ARGUMENT_ERROR, "path is required.", noPath);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call fails with NETWORK_ERROR and an empty message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Answer offline = new Answer();
        Cradle.sendGetRequest("gen/uuid", offline);
        assertError(CradleError.NETWORK_ERROR, "", offline);
    }
}
