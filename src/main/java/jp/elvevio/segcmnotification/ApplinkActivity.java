/*
 * Handles a tap on a pushed notification. The extras carry a package name, an optional notice type
 * and a message id. It opens that package's launcher activity, or its store page when it has none,
 * then reports the message id as opened through SEGCMManager and finishes. onCreate and
 * onNewIntent both pass their extras to applink. Only onCreate makes sure the manager has a
 * context, because onNewIntent is delivered to an instance that already ran onCreate.
 */
package jp.elvevio.segcmnotification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import jp.elvevio.segcmnotification.utils.DEBUG;

/**
 * applink.
 *
 */
public class ApplinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // This must run before applink, because the report and the debug flag read preferences
        // through the manager's stored context. A process started only by this tap would otherwise
        // have no context.
        SEGCMManager.getInstance().initIfNeeded(getApplication());
        applink(extras);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent() still returns the first intent here, so the new extras come from the
        // parameter.
        Bundle extras = intent.getExtras();

        applink(extras);
    }

    private void applink(Bundle extras) {

        // Without extras it returns before launching, reporting or finishing.
        if (extras == null) {
            return;
        }

        String packageName = extras.getString(Consts.EXTRA_KEY_PACKAGE_NAME);
        DEBUG.LOG.i(ApplinkActivity.class.getSimpleName(), "extras: " + packageName);
        doApplink(packageName, extras.getString(Consts.EXTRA_KEY_NOTICE_TYPE));

        // A missing key reads as 0, and the builder stores 0 for messages without msg_id, so such
        // taps report id 0.
        int messageId = extras.getInt(Consts.EXTRA_KEY_MESSAGE_ID);
        SEGCMManager.getInstance().reportNotificationOpened(messageId);

        // The activity only forwards the tap, so it closes once the target has been started.
        finish();
    }

    private void doApplink(String packageName, String noticeType) {

        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        // If the package is installed with a launcher activity, its launcher intent is started with
        // the notice type. Otherwise its Play Store details page opens, where a store app is there.
        if (checkAppInstalled(packageName) && intent != null) {

            // If the target activity already runs in its task, these flags bring it to the top and
            // deliver the intent there instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (noticeType != null)
                intent.putExtra(Consts.EXTRA_KEY_NOTICE_TYPE, noticeType);
        }
        else {
            // If no app handles the market URI, startActivity throws ActivityNotFoundException,
            // which is caught below; applink still finishes afterwards.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Consts.URL_GOOGLE_PLAY_DETAIL + packageName));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DEBUG.LOG.e(e.toString());
        }
    }

    private boolean checkAppInstalled(String packageName) {
        ApplicationInfo info;
        // getApplicationInfo throws NameNotFoundException for a package that is not installed,
        // which yields false.
        try {
            info = getPackageManager().getApplicationInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DEBUG.LOG.e(e.toString());
        }
        return false;
    }
}
