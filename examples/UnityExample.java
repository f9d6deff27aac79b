import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.elvevio.cradle.bridge.UnityPlatformBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/**
 * Unity's part only: the game's activity becomes UnityPlayer.currentActivity, then the C# side calls
 * the bridge. What reaches "CradleObserver" is printed by the Unity stand-in.
 * Run: mvn -q test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        Harness.server();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlatformBridge.initialize("31", 1);

        UnityPlatformBridge.createUserWithUuid("create", "{\"uuid\":\"unity-player-1\"}");
        Harness.awaitOutput("\"callId\":\"create\"");
        UnityPlatformBridge.getSubscriptionStatus("status", "{}");
        Harness.awaitOutput("\"callId\":\"status\"");
        UnityPlatformBridge.sendGetRequest("bad", "{\"path\":\"no/such/path\"}");
        Harness.awaitOutput("\"callId\":\"bad\"");
    }
}
