/*
 * Reads and writes id strings in the private "cradle_preference" SharedPreferences file, keyed by
 * each IdType's value. Writes are buffered in one editor and persisted only by commit.
 */
package jp.elvevio.cradle.core;

import android.content.Context;
import android.content.SharedPreferences;

import jp.elvevio.cradle.conf.IdType;

final class PreferenceStore {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("cradle_preference", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static PreferenceStore getInstance() {
		Context context = CradleSession.getInstance().getActivity().getApplicationContext();
		// Each call builds a new store with its own editor, so puts must be committed through the
		// same instance they were made on.
		return new PreferenceStore(context);
	}

	public String getString(IdType idType) {
		return prefs.getString(idType.getValue(), null);
	}

	public PreferenceStore putString(IdType idType, String value) {
		editor.putString(idType.getValue(), value);
		return this;
	}

	public void commit() {
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
