/*
 * Static pass-through to android.util.Log at info, debug and error levels; nothing is filtered or
 * buffered, so each call writes one line at once.
 */
package jp.elvevio.segcmnotification.utils;

import android.util.Log;

/**
 * The library's log lines, written under the tag "SEGCM" unless the caller names one.
 */
public final class DEBUG {

    private static final String TAG = "SEGCM";

    private DEBUG() {
    }

    public static final class LOG {

        private LOG() {
        }

        public static void i(String message) {
            Log.i(TAG, message);
        }

        public static void i(String tag, String message) {
            Log.i(tag, message);
        }

        public static void d(String message) {
            Log.d(TAG, message);
        }

        public static void d(String tag, String message) {
            Log.d(tag, message);
        }

        /**
         * Error lines always use the fixed tag; there is no error overload that takes a caller's
         * tag.
         */
        public static void e(String message) {
            Log.e(TAG, message);
        }
    }
}
