import jp.elvevio.cradle.bridge.CocosPlatformBridge;
import jp.elvevio.movingBook.MovingBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/**
 * The C++ game's part only: with the app's activity started, it makes the bridge and calls it. The
 * replies come back on the GL thread to the native stand-in, which prints them.
 * Run: mvn -q test -Dtest=CocosExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CocosExample {

    @Test
    public void run() {
        Harness.server();
        Robolectric.buildActivity(MovingBook.class).setup();

        CocosPlatformBridge bridge = new CocosPlatformBridge();
        bridge.initialize("31", 1);
        bridge.createUserWithUuid("{\"uuid\":\"cocos-player-1\"}");
        Harness.awaitOutput("CocosPlatformBridge.onSuccess(");
        Harness.clearOutput();
        bridge.sendPlayLog("{\"bookId\":3,\"contentId\":1,\"isStart\":true}");
        Harness.awaitOutput("CocosPlatformBridge.onSuccess(");
    }
}
