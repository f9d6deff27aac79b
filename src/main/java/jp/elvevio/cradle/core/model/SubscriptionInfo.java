/*
 * Holds a subscription's token, subscription id and restore and debug flags decoded from a JSON
 * string; parse reads each value by key from the JSONObject that JsonUtil builds and returns the
 * object, which has getters but no setters.
 */
package jp.elvevio.cradle.core.model;

import jp.elvevio.cradle.core.util.JsonUtil;

import org.json.JSONObject;

public class SubscriptionInfo {

    private String token;
    private String subscriptionId;
    private boolean restore;
    private boolean debug;

    public static SubscriptionInfo parse(final String jsonStr) {
        final JSONObject json = JsonUtil.toJsonObject(jsonStr);
        final SubscriptionInfo info = new SubscriptionInfo();

        info.token = JsonUtil.getStringOrNull(json, "token");
        info.subscriptionId = JsonUtil.getStringOrNull(json, "subscriptionId");
        // The keys are isRestore and isDebug, unlike the field names.
        info.restore = JsonUtil.getBooleanOrFalse(json, "isRestore");
        info.debug = JsonUtil.getBooleanOrFalse(json, "isDebug");

        return info;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getToken() {
        return token;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isRestore() {
        return restore;
    }
}
