package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.RecognitionService;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.delegate.CradleDelegate;
import stubs.PlayBilling;
import stubs.StandInServer;

/** What the tests share: the stand-in server, waiting on the main looper, and System.out as seen. */
public final class Harness {

    /**
     * A StringBuffer, because lines come from several threads, such as the GL thread and the test
     * thread.
     */
    private static final StringBuffer output = new StringBuffer();

    static {
        PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                output.append((char) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                output.append(new String(b, off, len));
            }
        }, true));
    }

    private Harness() {
    }

    /**
     * Turns the checked failure of start into an AssertionError, so tests need no throws clause.
     */
    public static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        // The condition is checked before any idling, so one that already holds returns at once.
        // Each pass runs pending main looper work, then sleeps 10 ms so other threads can
        // progress.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Everything printed since the last clear, the native stand-in's lines included. */
    public static String output() {
        return output.toString();
    }

    /**
     * Call this between two waits for the same text, so that an earlier line cannot satisfy the
     * next one.
     */
    public static void clearOutput() {
        output.setLength(0);
    }

    /** Waits until the output holds the text. */
    public static void awaitOutput(String text) {
        await(() -> output().contains(text));
    }

    /** The system's part: the store's screen answers the purchase intent the activity started. */
    public static void storeAnswers(Activity activity) {
        // Idles first so that the purchase intent posted to the main thread has been started.
        // Otherwise the next line would find no started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = PlayBilling.answer(purchase);
        // A null answer is delivered as RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(purchase, PlayBilling.resultCode(answer), answer);
    }

    /** The device has a speech recognition service. */
    public static void recognizerInstalled(Context context) {
        // Registers a resolvable service for the recognition interface, so package manager queries
        // for it find one.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.speech";
        info.serviceInfo.name = "com.example.speech.Recognizer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    /** A delegate that keeps what it was told. */
    public static final class Answer implements CradleDelegate {
        /**
         * Volatile, because callbacks write these fields on other threads while the test thread
         * reads them.
         */
        public volatile String body;
        public volatile CradleError error;
        public volatile String message;
        public volatile int calls;

        @Override
        public void onSuccess(byte[] response) {
            body = new String(response, java.nio.charset.StandardCharsets.UTF_8);
            calls++;
        }

        @Override
        public void onError(CradleError error, String message) {
            this.error = error;
            this.message = message;
            calls++;
        }

        /**
         * Waits for the first callback and returns this delegate so that it can be chained.
         */
        public Answer await() {
            Harness.await(() -> calls > 0);
            return this;
        }
    }
}
