/*
 * Drives the splash-movie flow under Robolectric. A movie request made through Cradle from a plain
 * host activity starts a splash activity chosen by orientation. The test gives that activity's
 * movie view its surface by calling the holder's callbacks by hand. The movie's end comes back
 * through the EventBus to one Answer delegate. setUp makes every media source a 1000 ms clip, so
 * tests idle the main looper past that to reach the end. The helpers play and startSurface run in
 * that order, because startSurface builds the activity from the Intent that play returns.
 */
package jp.elvevio.cradle.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.ui.SplashMovieActivity;
import jp.elvevio.cradle.core.ui.SplashMovieLandscapeActivity;
import jp.elvevio.cradle.core.ui.SplashMoviePortraitActivity;
import jp.elvevio.cradle.core.ui.SplashMovieView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import testsupport.Harness.Answer;

@RunWith(RobolectricTestRunner.class)
public class SplashMovieTest {

    private Activity host;
    /**
     * One delegate serves each test, whether the movie is started through play or through a direct
     * Cradle call; its calls counter is what shows each outcome is reported exactly once.
     */
    private final Answer answer = new Answer();

    @Before
    public void setUp() {
        // The device's player: every source is a one-second clip, and a call in the wrong state
        // throws IllegalStateException as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener runs for every player created during the test, so players made inside the
        // splash activity also get the emulated state checks.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A bare Activity serves as Cradle's current activity; the splash is started from it,
        // which is why play reads the next started activity from this host's shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Cradle.initialize("31", Mode.Dev);
        Cradle.setActivity(host);
    }

    /**
     * Idles the main looper so any work Cradle posted runs before the started Intent is read;
     * returns null if no activity was started.
     */
    private Intent play() {
        Cradle.playMovieWithFileName("splash.mp4", answer);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Looks an id up by name at run time; an undefined name gives 0, and findViewById would then
     * return null.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void portraitMoviePlaysToItsEndAndTellsTheDelegateOnce() {
        Intent started = play();
        assertEquals(SplashMoviePortraitActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("splash.mp4", started.getStringExtra("fileName"));

        SplashMovieActivity splash = startSurface(started);
        assertEquals("Ver. 1.0.0", ((TextView) splash.findViewById(id(splash, "versionTextView"))).getText().toString());
        // Half way through the clip it still plays; at its end the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(splash.isFinishing());
        assertEquals(0, answer.calls);
        // 500 + 600 = 1100 ms, which passes the 1000 ms duration set in setUp, so completion has
        // been delivered by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(splash.isFinishing());
        // A successful end answers with an empty JSON object as the body.
        assertEquals("{}", answer.body);
        assertEquals(1, answer.calls);
    }

    /**
     * Always builds the portrait class, whatever component the Intent names. Robolectric's fake
     * surface holder does not fire its callbacks on its own, so each one gets surfaceCreated here
     * as a device would deliver it.
     */
    private SplashMovieActivity startSurface(Intent intent) {
        SplashMovieActivity splash = Robolectric.buildActivity(SplashMoviePortraitActivity.class, intent).setup().get();
        // Relies on the movie view being the first child of splashRoot.
        SplashMovieView movie = (SplashMovieView) ((ViewGroup) splash.findViewById(id(splash, "splashRoot"))).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(movie).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        return splash;
    }

    @Test
    public void aMovieMissingFromTheAssetsEndsTheSplashWithAnError() {
        Cradle.playMovieWithFileName("missing.mp4", answer);
        shadowOf(Looper.getMainLooper()).idle();
        // No looper idle follows the surface creation: for a missing asset the activity is already
        // finishing and the error already reported.
        SplashMovieActivity splash = startSurface(shadowOf(host).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertEquals(CradleError.UNEXPECTED_CLIENT_ERROR, answer.error);
        assertEquals(1, answer.calls);
    }

    @Test
    public void aSplashRestoredWithoutItsStarterStillEnds() {
        // As after the process is recreated: nothing has subscribed to the movie's end.
        EventBus.getInstance().subscribers.remove(EventType.OnSplashMovieEnd);
        // The Intent carries only the fileName extra, and 1100 ms again covers the 1000 ms clip.
        SplashMovieActivity splash = startSurface(new Intent(host, SplashMoviePortraitActivity.class).putExtra("fileName", "splash.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenOpensTheLandscapeActivity() {
        // The land qualifier makes the configuration landscape, so Cradle picks the landscape
        // class.
        assertEquals(SplashMovieLandscapeActivity.class.getName(), play().getComponent().getClassName());
    }

    @Test
    public void anErrorValueReachesOnErrorOnce() throws Exception {
        play();
        // A payload with an error key counts as failure, and its value becomes the delegate's
        // message.
        CradleEvent failed = new CradleEvent(EventType.OnSplashMovieEnd, new JSONObject().put("error", "broken"));
        EventBus.getInstance().dispatch(failed);
        // The second identical dispatch must not reach the delegate again, which is why calls
        // stays at 1.
        EventBus.getInstance().dispatch(failed);
        assertEquals(CradleError.UNEXPECTED_CLIENT_ERROR, answer.error);
        assertEquals("broken", answer.message);
        assertEquals(1, answer.calls);
    }
}
