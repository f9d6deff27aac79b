/*
 * Builds the user agent string once, when the class loads.
 */
package jp.elvevio.cradle.conf;

public final class ClientInfo {

    public static final String userAgent;

    static {
        userAgent = String.format("cradle/android/%s", "1.5.0");
    }

}
