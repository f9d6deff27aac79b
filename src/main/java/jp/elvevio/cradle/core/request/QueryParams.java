/*
 * Collects request parameters as string pairs and renders them as a form-encoded string, used
 * either as a query string or as a POST body. The with and add methods return this for chaining
 * and store null values as empty strings. toString encodes values at render time, so it should be
 * called after the last addition.
 */
package jp.elvevio.cradle.core.request;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.CradleSession;
import jp.elvevio.cradle.core.util.AppUtil;

/**
 * リクエストで送信するパラメータを保持します.
 *
 */
public class QueryParams {

    /**
     * Being a HashMap, a repeated key keeps only its last value, and toString emits pairs in no
     * fixed order rather than in the order added.
     */
    private final Map<String, String> params;

    public QueryParams() {
        super();
        params = new HashMap<>();
    }

    /**
     * seuidを付け加えます.
     */
    public QueryParams withSeuid() {
        final Object seuid = Cradle.getSeuid();
        this.params.put("seuid", seuid == null ? "" : seuid.toString());
        return this;
    }

    /**
     * application, app_versionをリクエストに付け足します.
     */
    public QueryParams withAppInfo() {
        final Object appName = CradleSession.getInstance().getAppKey();
        this.params.put("application", appName == null ? "" : appName.toString());
        final Object appVersion = AppUtil.getAppVersion();
        this.params.put("app_version", appVersion == null ? "" : appVersion.toString());
        return this;
    }

    /**
     * key/valueを追加します.
     */
    public QueryParams add(final String key, final Object value) {
        this.params.put(key, value == null ? "" : value.toString());
        return this;
    }

    /**
     * application/x-www-form-urlencoded形式の文字列を構築します.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final Iterator<Map.Entry<String, String>> iterator = this.params.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<String, String> entry = iterator.next();
            // The ampersand is added only once something has been written, so the first pair has
            // no leading separator and an empty map yields an empty string.
            if (!TextUtils.isEmpty(sb)) {
                sb.append("&");
            }
            final String key = entry.getKey();
            final String value = AppUtil.toStringOrEmpty(entry.getValue());
            try {
                // Keys go in unencoded while values are encoded; URLEncoder writes spaces as plus
                // signs, which are then changed to %20, so a b&c becomes a%20b%26c. A literal plus
                // is already %2B and is unaffected.
                sb.append(String.format("%s=%s", key, URLEncoder.encode(value, "utf-8").replaceAll("\\+", "%20")));
            } catch (final UnsupportedEncodingException e) {
                // UTF-8 must be supported by every Java platform, so this branch is not expected
                // to run.
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }
}
