import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;

import jp.elvevio.movingBook.MovingBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Harness;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric with the stand-ins
 * (server, native library, billing). It does only the host's part: the launch, the user's answer to
 * the permission dialog, running the main looper, the store's and the web engine's answers, and the
 * C++ game's calls (a purchase, a restore, a web page). The native stand-in prints what reaches the
 * game.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Harness.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launched " + launcher.getName());

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Harness.await(() -> MovingBook.getUdid().length() == 36);
        System.out.println("udid from the server: " + MovingBook.getUdid());

        MovingBook.requestPurchasing("kidsnbooks_subscription_monthly");
        Harness.storeAnswers(activity);
        Harness.awaitOutput("nativeFailedSubscription()");

        MovingBook.startRestore();
        shadowOf(Looper.getMainLooper()).idle();
        Harness.awaitOutput("nativeRestoringResult(");

        MovingBook.addWebView("https://app.example/shelf", 0, 0, 320, 480);
        shadowOf(Looper.getMainLooper()).idle();
        Field field = MovingBook.class.getDeclaredField("webview");
        field.setAccessible(true);
        WebView web = (WebView) field.get(null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        Harness.awaitOutput("nativeWebViewDidFinishLoad()");
    }
}
