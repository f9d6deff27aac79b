/*
 * Holds the values of one action record decoded from a JSON string. The static parse method is the
 * only code that writes the fields: it turns the string into a JSONObject through JsonUtil, copies
 * ten int keys, two boolean keys and one string key into the matching fields, and returns the new
 * instance. After that the getters only read it, since the class has no setters.
 */
package jp.elvevio.cradle.core.model;

import jp.elvevio.cradle.core.util.JsonUtil;

import org.json.JSONObject;

public final class ActionInfo {

    private int musicId;
    private int bookId;
    private int contentId;
    private int actionId;
    private boolean start;
    private boolean sample;
    private int type;
    private int extraVal01;
    private int extraVal02;
    private int extraVal03;
    private int extraVal04;
    private int extraVal05;
    private String extraStr;

    /**
     * Every field is filled from the same JSONObject, so the object is complete when it is
     * returned and never changes afterwards.
     */
    public static ActionInfo parse(String jsonStr) {
        final JSONObject json = JsonUtil.toJsonObject(jsonStr);
        final ActionInfo info = new ActionInfo();

        info.musicId = JsonUtil.getInt(json, "musicId");
        info.bookId = JsonUtil.getInt(json, "bookId");
        info.contentId = JsonUtil.getInt(json, "contentId");
        info.actionId = JsonUtil.getInt(json, "actionId");
        // The flags come from keys named isStart and isSample, while the fields and getters drop
        // the is prefix; the key strings here, not the field names, must match what the sender
        // writes.
        info.start = JsonUtil.getBooleanOrFalse(json, "isStart");
        info.sample = JsonUtil.getBooleanOrFalse(json, "isSample");
        info.type = JsonUtil.getInt(json, "type");
        info.extraVal01 = JsonUtil.getInt(json, "extraVal01");
        info.extraVal02 = JsonUtil.getInt(json, "extraVal02");
        info.extraVal03 = JsonUtil.getInt(json, "extraVal03");
        info.extraVal04 = JsonUtil.getInt(json, "extraVal04");
        info.extraVal05 = JsonUtil.getInt(json, "extraVal05");
        info.extraStr = JsonUtil.getStringOrNull(json, "extraStr");

        return info;
    }

    public int getActionId() {
        return actionId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getContentId() {
        return contentId;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public int getExtraVal01() {
        return extraVal01;
    }

    public int getExtraVal02() {
        return extraVal02;
    }

    public int getExtraVal03() {
        return extraVal03;
    }

    public int getExtraVal04() {
        return extraVal04;
    }

    public int getExtraVal05() {
        return extraVal05;
    }

    public int getMusicId() {
        return musicId;
    }

    public int getType() {
        return type;
    }

    public boolean isSample() {
        return sample;
    }

    public boolean isStart() {
        return start;
    }
}
