package jp.elvevio.segcmnotification.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking JSON download; call it off the main thread.
 */
public final class JSONfunction {

    private JSONfunction() {
    }

    /**
     * The GET response as a JSONObject, or null when the request fails, the status is not 2xx or
     * the body is not a JSON object.
     */
    public static JSONObject getJSONfromURL(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                DEBUG.LOG.e("getJSONfromURL status " + connection.getResponseCode() + " url=" + url);
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            DEBUG.LOG.e("getJSONfromURL failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
