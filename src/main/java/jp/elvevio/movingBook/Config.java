package jp.elvevio.movingBook;

/**
 * The app's own log: lines written after init go to the device log under the tag "MovingBook".
 */
public final class Config {

    private static String tag;

    private Config() {
    }

    public static void init() {
        tag = "MovingBook";
    }

    public static void Log(String message) {
        if (tag != null) {
            android.util.Log.d(tag, message);
        }
    }
}
