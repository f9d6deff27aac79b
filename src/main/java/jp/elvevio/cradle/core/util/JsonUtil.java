package jp.elvevio.cradle.core.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn JSON parse failures into unchecked exceptions or into default values.
 */
public final class JsonUtil {
	private JsonUtil(){
	}

	/**
	 * JSON文字列から {@link JSONObject}を生成します。
	 * 文字列のJSON変換時に、エラーが発生した場合、 {@link RuntimeException}をスローします。
	 * @param json JSON文字列。
	 * @return {@link JSONObject}
	 */
	public static JSONObject toJsonObject(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			// Wrapped so callers need not declare the checked JSONException.
			throw new  RuntimeException(e);
		}
	}

	/**
	 * JSON形式のバイト列から {@link JSONObject}を生成します。
	 * 文字列のJSON変換時に、エラーが発生した場合、 {@link RuntimeException}をスローします。
	 * @param utf8Bytes JSON形式のバイト列
	 * @return {@link JSONObject}
	 */
	public static JSONObject toJsonObject(byte[] utf8Bytes) {
		try {
			// The bytes are decoded as UTF-8 before parsing.
			return new JSONObject(AppUtil.toUtf8String(utf8Bytes));
		} catch (JSONException e) {
			throw new  RuntimeException(e);
		}
	}

	/**
	 * 存在しないJSON項目はfalse を返却します。
	 * @param object JSONオブジェクト。
	 * @param key  キー文字列。
	 * @return 真偽値、存在しない場合はfalse。
	 */
	public static boolean getBooleanOrFalse(JSONObject object, String key){
		boolean ret = false;

		try {
			// A missing key or a value that cannot be read as a boolean both give false.
			ret = object.getBoolean(key);
		} catch (JSONException e) {
		}

		return ret;
	}

	/**
	 * 存在しないJSON項目は0 を返却します。
	 * @param object JSONオブジェクト。
	 * @param key  キー文字列。
	 * @return 整数値、存在しない場合は0。
	 */
	public static int getInt(JSONObject object, String key){
		int ret = 0;

		try {
			// A non-numeric value also gives 0, so 0 cannot tell an absent key from a stored zero.
			ret = object.getInt(key);
		} catch (JSONException e) {
		}

		return ret;
	}

	/**
	 * 存在しないJSON項目はnull を返却します。
	 * @param object JSONオブジェクト。
	 * @param key  キー文字列。
	 * @return 値文字列、存在しない場合はnull。
	 */
	public static String getStringOrNull(JSONObject object, String key){
		String ret = null;

		try {
			ret = object.getString(key);
		} catch (JSONException e) {
		}

		return ret;
	}

	/**
	 * JSON空文字({})のバイト列を返却します。
	 * @return JSON空文字({})のバイト列
	 */
	public static byte[] emptyJsonBytes(){
		// The result is the two UTF-8 bytes of "{}".
		return AppUtil.getUtf8Bytes("{}");
	}

}
