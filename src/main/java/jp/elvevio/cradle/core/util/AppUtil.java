/*
 * Static helpers tied to the app's runtime environment: requested permissions, device, OS and app
 * versions, an error payload encoder, a reflective hop onto the GL thread, and UTF-8 and stream
 * conversions. The version and GL-thread helpers read the current activity from CradleSession, so
 * that session must hold one.
 */
package jp.elvevio.cradle.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.CradleSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリの環境にかかわるユーティリティメソッド群。
 * (※あくまでも環境(システムコール)相関のユーティリティを集めます。)
 *
 */
public final class AppUtil {
	/**
	 * Checks the permissions the manifest requests by exact string match, not whether they were
	 * granted; null arguments, an unknown package or no requested permissions give false.
	 */
	public static boolean hasPermission(String permission, Context context) {
		if (permission == null || context == null) {
			return false;
		}

		PackageManager pm = context.getPackageManager();
		String[] permissions = null;
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			permissions = info.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (permissions == null) {
			return false;
		}

		for (String p : permissions) {
			if (p.equals(permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 端末のモデル情報を返却します。
	 *
	 * @return 端末のモデル。
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * アプリバージョンを返却します。
	 *
	 * @return アプリバージョン。
	 */
	public static String getAppVersion() {
		CradleSession session = CradleSession.getInstance();
		Activity activity = session.getActivity();
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			return  pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Wraps the checked exception so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * OSのバージョンを返却します。
	 *
	 * @return OSのバージョン。
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Encodes {"errorCode": enum constant name, "detail": detail} as UTF-8; a null detail leaves
	 * the detail key out, because JSONObject.put removes a key given a null value.
	 */
	public static byte[] toErrorJsonBytes(CradleError errorCode, String detail) {
		JSONObject errorJson = new JSONObject();
		try {
			errorJson.put("errorCode", errorCode.name());
			errorJson.put("detail", detail);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return AppUtil.getUtf8Bytes(errorJson.toString());
	}

	/**
	 * OpenGL ESのスレッド上で、指定のランナブルを実行します。
	 *
	 * @param runnable
	 *            動作対象のランナブルオブジェクト。
	 */
	public static void runOnGlThread(Runnable runnable) {
		CradleSession session = CradleSession.getInstance();
		Activity activity = session.getActivity();
		final String methodName = "runOnGLThread";

		Class<?> activityClass = activity.getClass();
		try {
			// getMethod finds only public methods, inherited ones included, on the activity's
			// runtime class; a missing method, an access failure or an exception thrown inside
			// runOnGLThread all surface as the same not-found RuntimeException.
			Method method = activityClass.getMethod(methodName, Runnable.class);
			method.invoke(activity, runnable);
		} catch (Exception e) {
			throw new RuntimeException(methodName + " is not found.", e);
		}
	}

	/**
	 * 文字列をUTF8のバイトデータに変換します。
	 *
	 * @param source
	 *            変換対象の文字列。
	 * @return UTF8のバイトデータ。
	 */
	public static byte[] getUtf8Bytes(String source) {
		// Null becomes an empty string, so the result is an empty array, not an exception.
		source = toStringOrEmpty(source);
		return source.getBytes(Charset.forName("utf-8"));
	}

	public static String toStringOrEmpty(Object source) {
		return source == null ? "" : source.toString();
	}

	public static String toUtf8String(byte[] sourceBinary) {
		try {
			// UTF-8 is a standard charset, so this catch only satisfies the checked exception.
			return new String(sourceBinary, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads to end of stream one byte at a time, buffering the writes, and leaves the source open
	 * for the caller; an empty stream gives an empty array.
	 */
	public static byte[] readAllBytes(InputStream source) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		BufferedOutputStream buffered = new BufferedOutputStream(output);
		try {
			int next;
			while ((next = source.read()) != -1) {
				buffered.write(next);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// The flush must come before toByteArray, or bytes still held in the buffer would
				// be missing; it sits in finally so it also runs when a read fails, before that
				// failure propagates.
				buffered.flush();
				buffered.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		return output.toByteArray();
	}
}
