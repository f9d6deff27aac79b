/*
 * Exercises two helpers under Robolectric: the static launchUrl of BrowserLauncherActivity, and
 * DictationManager, which forwards speech-recognition results, errors and timeouts as calls
 * recorded by Harness. Each dictation test installs a recognizer through Harness when it needs
 * one. It then calls startListening with a language code and a silence timeout in milliseconds,
 * and drives the shadow recognizer or advances the main looper. setUp clears the recorded output
 * so that contains checks see only the current test. The timeout tests trace a 3000 ms window
 * being armed, cancelled and re-armed.
 */
package jp.elvevio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private Application app;
    /**
     * Built fresh for each test on the application context, not on an activity.
     */
    private DictationManager dictation;

    @Before
    public void setUp() throws Exception {
        // The game's native library is loaded by the app's activity class.
        Class.forName("jp.elvevio.movingBook.MovingBook", true, getClass().getClassLoader());
        app = RuntimeEnvironment.getApplication();
        dictation = new DictationManager(app);
        Harness.clearOutput();
    }

    private static ShadowSpeechRecognizer recognizer() {
        // Returns the shadow of the most recently created recognizer, so after a second
        // startListening it reads that call's intent.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void launchUrlViewsTheUrlOnceTheActivityExists() {
        // Only create() runs; the test shows this is enough for the static launchUrl to have an
        // activity to start from.
        Activity activity = Robolectric.buildActivity(BrowserLauncherActivity.class).create().get();
        BrowserLauncherActivity.launchUrl("https://example.org/books");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/books", started.getDataString());
    }

    @Test
    public void languageCodeChoosesTheLocale() {
        Harness.recognizerInstalled(app);
        // Code 8 is expected to select ja_JP and code 42 en_US; both are read from EXTRA_LANGUAGE
        // on the last recognizer intent.
        dictation.startListening(8, 3000);
        assertEquals("ja_JP", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        dictation.startListening(42, 3000);
        assertEquals("en_US", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void resultsAndErrorsReachTheNativeSide() {
        Harness.recognizerInstalled(app);
        dictation.startListening(0, 3000);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("big bear", "big pear")));
        // Every candidate is passed on, joined with a comma and a space.
        recognizer().triggerOnResults(results);
        assertTrue(Harness.output().contains("DictationManager.onResults(big bear, big pear)"));

        // A results bundle with no RESULTS_RECOGNITION list is reported as ERROR_NO_MATCH, not as
        // empty results.
        recognizer().triggerOnResults(new Bundle());
        assertTrue(Harness.output().contains("DictationManager.onError(" + SpeechRecognizer.ERROR_NO_MATCH + ")"));
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertTrue(Harness.output().contains("DictationManager.onError(" + SpeechRecognizer.ERROR_NETWORK + ")"));
    }

    @Test
    public void noRecognizerGivesErrorClient() {
        // No recognizer is installed, and the error is in the output at once, without any looper
        // idle.
        dictation.startListening(0, 3000);
        assertTrue(Harness.output().contains("DictationManager.onError(" + SpeechRecognizer.ERROR_CLIENT + ")"));
    }

    @Test
    public void silencePastTheTimeoutStopsListeningUnlessSpeechBegins() throws Exception {
        Harness.recognizerInstalled(app);
        String timeout = "DictationManager.onError(" + SpeechRecognizer.ERROR_SPEECH_TIMEOUT + ")";
        dictation.startListening(0, 3000);
        // The timeout is 3000 ms: at 2900 ms it has not fired, and 200 ms more (3100 ms) passes
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(Harness.output().contains(timeout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Harness.output().contains(timeout));

        Harness.clearOutput();
        dictation.startListening(0, 3000);
        // The listener is read by reflection from a static field (hence get with null), so the
        // test can signal the start of speech without the recognizer shadow.
        Field listener = DictationManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RecognitionListener) listener.get(null)).onBeginningOfSpeech();
        // After speech has begun, even 20 s of silence raises no timeout error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(Harness.output().contains(timeout));
    }

    @Test
    public void stopOrANewStartCancelsTheEarlierTimeout() {
        Harness.recognizerInstalled(app);
        String timeout = "DictationManager.onError(" + SpeechRecognizer.ERROR_SPEECH_TIMEOUT + ")";
        dictation.startListening(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Stopped at 1000 ms; idling 5 s, well past the original 3000 ms deadline, shows the
        // timeout was cancelled.
        dictation.stopListening();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(Harness.output().contains(timeout));

        dictation.startListening(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Restarting at 2000 ms moves the deadline: the first would fall at 3000 ms, the new one
        // at 5000 ms. At 4000 ms nothing has fired, and 1100 ms more (5100 ms) passes only the new
        // deadline.
        dictation.startListening(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(Harness.output().contains(timeout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Harness.output().contains(timeout));
    }
}
