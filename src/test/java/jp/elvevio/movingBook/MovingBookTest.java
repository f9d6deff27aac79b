/*
 * Tests the game's main activity MovingBook and the static methods it offers native code. These
 * cover permission prompts and the device id, routing of results to Cradle, links and an embedded
 * WebView, storage facts, store purchases and restores, saved subscription tokens, and dictation.
 * Each test launches the activity through Robolectric, usually after granting the two ASKED
 * permissions, and then calls the static methods directly. Calls toward native code are checked as
 * text through Harness.output, or through awaitOutput where the call arrives later. Static state
 * such as the UDID and the webview field outlives one activity, so tests compare before and after
 * values.
 */
package jp.elvevio.movingBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Field;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.Cradle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowStatFs;

import stubs.PlayBilling;
import testsupport.Harness;
import testsupport.Harness.Answer;

@RunWith(RobolectricTestRunner.class)
public class MovingBookTest {

    /**
     * These are the permissions the activity asks for when it starts; granting both beforehand
     * means no rationale dialog appears.
     */
    private static final String[] ASKED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        Harness.server();
        app = RuntimeEnvironment.getApplication();
        // Output is cleared for each test so that contains checks see only this test's native
        // calls.
        Harness.clearOutput();
    }

    /**
     * Grants both permissions before the activity is built, so start goes straight on without a
     * dialog or a permission request.
     */
    private MovingBook launchWithPermissions() {
        shadowOf(app).grantPermissions(ASKED);
        return Robolectric.buildActivity(MovingBook.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitNewUdid(String before) {
        // The UDID is static and may carry over from an earlier test, so a new one is detected by
        // change rather than by value; it must then be 36 characters long.
        Harness.await(() -> !before.equals(MovingBook.getUdid()));
        assertEquals(36, MovingBook.getUdid().length());
    }

    @Test
    public void startAsksForPermissionsThenGetsTheUdidFromTheServer() {
        String before = MovingBook.getUdid();
        ActivityController<MovingBook> controller = Robolectric.buildActivity(MovingBook.class).setup();
        MovingBook activity = controller.get();

        // Without granted permissions, start shows a dialog, and its positive button triggers the
        // permission request.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denying both still lets start go on and fetch the UDID.
        activity.onRequestPermissionsResult(1, ASKED, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        awaitNewUdid(before);
        assertEquals("1.0.0", MovingBook.getAppVersion());
    }

    @Test
    public void startWithPermissionsGetsTheUdidAtOnceAndDestroyReleasesDictation() {
        String before = MovingBook.getUdid();
        shadowOf(app).grantPermissions(ASKED);
        ActivityController<MovingBook> controller = Robolectric.buildActivity(MovingBook.class).setup();
        // With both permissions granted, no dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestDialog());
        awaitNewUdid(before);
        // Start registers a receiver for screen-on. Destroy must unregister every receiver and
        // destroy the speech recognizer.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)));

        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void resultsRouteToCradleExceptBillingsCode() {
        MovingBook activity = launchWithPermissions();
        Answer denied = new Answer();
        Cradle.createUser(false, denied);
        // The request code is read back from the last permission request rather than fixed in the
        // test.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Denying the accounts permission is routed to Cradle, which answers the delegate with
        // CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, denied.await().error);

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Answer cancelled = new Answer();
        Cradle.createUserByGoogleAccount(cancelled);
        // With the permission granted, an account chooser is started for a result; cancelling it
        // comes back as the cancel_choose_account message.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("cancel_choose_account", cancelled.await().message);

        // No purchase is recorded for this subscription, so once the store stub answers, the
        // failure reaches native code as nativeFailedSubscription.
        MovingBook.requestPurchasing("kidsnbooks_subscription_monthly");
        Harness.storeAnswers(activity);
        Harness.awaitOutput("nativeFailedSubscription()");
    }

    @Test
    public void linksOpenExportedActivitiesOrTheUrl() {
        MovingBook activity = launchWithPermissions();
        MovingBook.launchUrl("https://example.org/store");
        Intent viewed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("https://example.org/store", viewed.getDataString());

        // sendLink starts the named class when it exists, here the app's own activity. An unknown
        // class or a null name falls back to viewing the URL given as the second argument.
        MovingBook.sendLink("jp.elvevio.movingBook.MovingBook", "https://example.org/fallback");
        assertEquals("jp.elvevio.movingBook.MovingBook", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MovingBook.sendLink("com.example.absent.MainActivity", "https://example.org/fallback");
        assertEquals("https://example.org/fallback", shadowOf(activity).getNextStartedActivity().getDataString());
        MovingBook.sendLink(null, "https://example.org/null");
        assertEquals("https://example.org/null", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * The WebView is held in a private static field, read here by reflection; null means no
     * WebView is open.
     */
    private static WebView webView() throws Exception {
        Field field = MovingBook.class.getDeclaredField("webview");
        field.setAccessible(true);
        return (WebView) field.get(null);
    }

    @Test
    public void webViewLinksReachTheirTargets() throws Exception {
        MovingBook activity = launchWithPermissions();
        // The idle lets posted work run, so the view exists and its URL is loaded before the field
        // is read.
        MovingBook.addWebView("https://app.example/shelf", 0, 0, 320, 480);
        idle();
        WebView web = webView();
        assertEquals("https://app.example/shelf", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "https://app.example/shelf");
        // The WebView sits inside a container that has been added to the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), web.getParent().getParent());
        Harness.awaitOutput("nativeWebViewDidFinishLoad()");
        // A receive error is reported to native code as a failed load.
        client.onReceivedError(web, -2, "offline", "https://app.example/shelf");
        Harness.awaitOutput("nativeWebViewDidFailLoad()");

        // A true return means the activity handled the link itself; a mail link starts an
        // ACTION_SENDTO activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.org"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // A paste_ fragment loads the URL that follows it with the clipboard text appended. The
        // clipboard holds no text yet, so nothing is added here, while after the copy_ below the
        // same link ends in CODE42.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/#paste_https://app.example/redeem?code="));
        assertEquals("https://app.example/redeem?code=", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/#copy_CODE42"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", clipboard.getText().toString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/#paste_https://app.example/redeem?code="));
        assertEquals("https://app.example/redeem?code=CODE42", shadowOf(web).getLastLoadedUrl());
        // An open_ fragment views the URL after it in another activity instead of in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.example/#open_https://example.org/news"));
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());

        // A false return lets the WebView load the page. refresh_ and present_ fragments also
        // notify native code, present_ passing its number. Any other URL goes to
        // nativeShouldOverrideUrlLoading.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/#refresh_shelf"));
        Harness.awaitOutput("nativeRefreshShelf()");
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/#present_12"));
        Harness.awaitOutput("nativePresentDownload(12)");
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.example/book/3"));
        assertTrue(Harness.output().contains("nativeShouldOverrideUrlLoading(https://app.example/book/3)"));

        // Back is not consumed while the WebView is open; instead native code is asked for the
        // close URL, on the http scheme.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Harness.awaitOutput("nativeRequestUrl(http://app.example/#close)");
        // Reload and then close; after the idle the static field is null and the view has been
        // detached from its parent.
        MovingBook.reloadWebView();
        MovingBook.closeWebView();
        idle();
        assertNull(webView());
        assertNull(web.getParent());
    }

    @Test
    public void deviceFactsForTheGame() {
        MovingBook activity = launchWithPermissions();
        // Storage facts are read from a hidden folder under the external files directory, so stats
        // are registered for that path with a trailing slash.
        File books = new File(activity.getExternalFilesDir(null), ".kidsnbooks");
        assertTrue(books.mkdirs());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each registered count is a multiple of 256. The asserted 100, 40 and 60 are those counts
        // divided by 256, with freeMemory matching the available count (40).
        ShadowStatFs.registerStats(books.getAbsolutePath() + "/", 100 * 256, 60 * 256, 40 * 256);

        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), MovingBook.getExternalStorageDirectory());
        assertTrue(MovingBook.existsSDCard());
        assertEquals(100, MovingBook.totalMemory());
        assertEquals(40, MovingBook.freeMemory());
        assertEquals(60, MovingBook.busyMemory());
        assertTrue(MovingBook.isLowCapacity());
        // The expected platform and OS strings are the ones this Robolectric device reports.
        assertEquals("robolectric", MovingBook.getPlatform());
        assertEquals("15", MovingBook.getOs());
        assertEquals("en", MovingBook.getCurrentLanguageCode());
        assertFalse(MovingBook.getIsDebug());
        assertFalse(MovingBook.isKindle());
        // Unmounted storage makes existsSDCard false even though the folder still exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(MovingBook.existsSDCard());
    }

    @Test
    public void purchasesOfBooksPacksAndSubscriptions() {
        MovingBook activity = launchWithPermissions();
        // Neither request gives a purchasing result before finishPurchase. After it, repeating the
        // pack request reports result 1, while the single book does not.
        MovingBook.requestPurchasing("kidsnbooks_book_18");
        MovingBook.requestPurchasing("kidsnbooks_book_pack_2");
        idle();
        assertFalse(Harness.output().contains("nativePurchasingResult"));
        MovingBook.finishPurchase();
        MovingBook.requestPurchasing("kidsnbooks_book_pack_2");
        Harness.awaitOutput("nativePurchasingResult(1, kidsnbooks_book_pack_2)");
        MovingBook.requestPurchasing("kidsnbooks_book_18");
        idle();
        assertFalse(Harness.output().contains("nativePurchasingResult(1, kidsnbooks_book_18)"));

        // A subscription recorded in the store stub is reported with its token once the stub
        // answers, and the token is saved under substoken in the activity's preferences.
        PlayBilling.recordPurchase("kidsnbooks_subscription_yearly", "paid-token", true, true);
        MovingBook.requestPurchasing("kidsnbooks_subscription_yearly");
        Harness.storeAnswers(activity);
        Harness.awaitOutput("nativePurchasedSubscription(kidsnbooks_subscription_yearly, paid-token)");
        assertEquals("paid-token", activity.getPreferences(Context.MODE_PRIVATE).getString("substoken", ""));
    }

    @Test
    public void restoreCollectsOwnedProductsAndSavesThemOnFinish() {
        launchWithPermissions();
        // With four owned items, the book and the pack come back together as one comma-joined
        // restoring result. The subscription with the renewing token is reported as purchased, and
        // the one with the cancelled token as unpurchased.
        PlayBilling.recordPurchase("kidsnbooks_book_20", "t20", false, false);
        PlayBilling.recordPurchase("kidsnbooks_book_pack_3", "t3", false, false);
        PlayBilling.recordPurchase("kidsnbooks_subscription_weekly", "renewing", true, true);
        PlayBilling.recordPurchase("kidsnbooks_subscription_daily", "cancelled", true, false);
        MovingBook.startRestore();
        idle();
        Harness.awaitOutput("nativeRestoringResult(1, kidsnbooks_book_20,kidsnbooks_book_pack_3)");
        Harness.awaitOutput("nativePurchasedSubscription(kidsnbooks_subscription_weekly, renewing)");
        Harness.awaitOutput("nativeUnpurchasedSubscription(kidsnbooks_subscription_daily)");

        // After finishRestore, requesting a restored book reports result 1, which shows the
        // restored items were kept.
        MovingBook.finishRestore();
        MovingBook.requestPurchasing("kidsnbooks_book_20");
        Harness.awaitOutput("nativePurchasingResult(1, kidsnbooks_book_20)");
    }

    @Test
    public void subscriptionTokensAreKeptUntilRegistered() {
        MovingBook activity = launchWithPermissions();
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // Ids and tokens are kept as two comma-joined preference strings in matching order.
        MovingBook.addSubsToken("monthly", "token-m");
        MovingBook.addSubsToken("yearly", "token-y");
        assertEquals("monthly,yearly", prefs.getString("subsids", ""));
        assertEquals("token-m,token-y", prefs.getString("substoken", ""));

        // Registering one removes its id together with the token at the same position, and sends
        // native code a restoring result.
        MovingBook.doneRegistSubscription("monthly");
        assertEquals("yearly", prefs.getString("subsids", ""));
        assertEquals("token-y", prefs.getString("substoken", ""));
        Harness.awaitOutput("nativeRestoringResult(1, ");
        MovingBook.removeSubsToken("yearly");
        // The default x tells an empty stored string apart from a missing key.
        assertEquals("", prefs.getString("subsids", "x"));
        // Unregistering tells native code that the subscription is no longer purchased.
        MovingBook.unregistSubscription("yearly");
        Harness.awaitOutput("nativeUnpurchasedSubscription(yearly)");
    }

    @Test
    public void dictationFromTheGame() {
        launchWithPermissions();
        Harness.recognizerInstalled(app);
        // Language code 2 is expected to select fr_FR; the idle runs any posted work before the
        // recognizer's intent is read.
        MovingBook.startListening(2, 3000);
        idle();
        assertEquals("fr_FR", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        MovingBook.stopListening();
        idle();
    }
}
