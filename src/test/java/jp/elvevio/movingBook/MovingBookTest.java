package jp.elvevio.movingBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class MovingBookTest {

    @Test
    public void startsAsksForPermissionsAndGetsTheUdidFromTheServer() {
        Harness.server();
        ActivityController<MovingBook> controller = Robolectric.buildActivity(MovingBook.class).setup();
        MovingBook activity = controller.get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Harness.await(() -> !"xxx".equals(MovingBook.getUdid()));
        assertEquals(36, MovingBook.getUdid().length());
        assertEquals("1.0.0", MovingBook.getAppVersion());
        controller.pause().stop().destroy();
    }
}
