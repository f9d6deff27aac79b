/*
 * Holds the details of one purchase decoded from a JSON string: token, transaction id and time,
 * product id, debug and restore flags, and a debug point value. parse is the only code that sets
 * the fields, reading each one by key from the JSONObject that JsonUtil builds; the remaining
 * methods are plain getters.
 */
package jp.elvevio.cradle.core.model;

import jp.elvevio.cradle.core.util.JsonUtil;

import org.json.JSONObject;

public class PurchaseInfo {

    private String token;
    private String transactionId;
    private int transactionTime;
    private String productId;
    private boolean debug;
    private boolean restore;
    private int debugPoint;

    public static PurchaseInfo parse(final String jsonStr) {
        final JSONObject json = JsonUtil.toJsonObject(jsonStr);
        final PurchaseInfo info = new PurchaseInfo();

        info.token = JsonUtil.getStringOrNull(json, "token");
        info.transactionId = JsonUtil.getStringOrNull(json, "transactionId");
        info.transactionTime = JsonUtil.getInt(json, "transactionTime");
        info.productId = JsonUtil.getStringOrNull(json, "productId");
        // The boolean keys carry an is prefix that the fields and getters drop, so renaming a
        // field does not change which key is read.
        info.debug =JsonUtil.getBooleanOrFalse(json, "isDebug");
        info.restore = JsonUtil.getBooleanOrFalse(json, "isRestore");
        info.debugPoint = JsonUtil.getInt(json, "debugPoint");

        return info;
    }

    public int getDebugPoint() {
        return debugPoint;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getTransactionTime() {
        return transactionTime;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isRestore() {
        return restore;
    }
}
