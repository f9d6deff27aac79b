/*
 * Handles the GET_ACCOUNTS permission outcome on API 23 to 25. A grant hashes the first Google
 * account, stores it as the UUID preference and hands the delegate a {"uuid": ...} JSON body as
 * UTF-8 bytes. A refusal falls back to the gen/uuid request or an account error, depending on
 * autoGenerate.
 */
package jp.elvevio.cradle.core;

import android.text.TextUtils;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.IdType;
import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class AccountPermissionCallback implements PermissionCallback {
	final CradleDelegate delegate;
	final boolean autoGenerate;

	AccountPermissionCallback(CradleDelegate delegate, boolean autoGenerate) {
		this.delegate = delegate;
		this.autoGenerate = autoGenerate;
	}

	@Override
	public void onDenied() {
		if (autoGenerate) {
			CradleRequest.get("gen/uuid", delegate);
		} else {
			delegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "permission denied");
		}
	}

	@Override
	public void onGranted() {
		final String accountHash = UuidManager.getAccountHash();
		// A device with no Google account gets an error with an empty message; autoGenerate is not
		// consulted on this path.
		if (TextUtils.isEmpty(accountHash)) {
			delegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "");
			return;
		}

		PreferenceStore preferenceStore = PreferenceStore.getInstance();
		preferenceStore.putString(IdType.UUID, accountHash);
		// The hash is committed before the JSON is built, so a later fetchUuid call with reUseUuid
		// set finds it even if building the JSON fails.
		preferenceStore.commit();

		final String json = UuidManager.createUuidJson(accountHash);
		if (TextUtils.isEmpty(json)) {
			delegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, "createUuidJson is failed.uuid=" + accountHash);
		} else {
			delegate.onSuccess(AppUtil.getUtf8Bytes(json));
		}
	}

}
