/*
 * Reacts to the outcome of the GET_ACCOUNTS permission request on API 26 and later. A refusal
 * either falls back to a server-generated id or reports an account error. A grant opens the system
 * account picker, limited to Google accounts. The picked account returns through the activity
 * result with request code 100, where UuidManager.fetchUuid registered the pending request
 * beforehand.
 */
package jp.elvevio.cradle.core;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class AccountChooserCallback implements PermissionCallback {
	final boolean autoGenerate;
	final CradleDelegate delegate;

	AccountChooserCallback(boolean autoGenerate, CradleDelegate delegate) {
		this.autoGenerate = autoGenerate;
		this.delegate = delegate;
	}

	@Override
	public void onDenied() {
		if (autoGenerate) {
			// Passes the caller's delegate straight to the gen/uuid request, without the
			// DelegateWrapper that requestNewUuid adds.
			CradleRequest.get("gen/uuid", delegate);
		} else {
			delegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "permission denied");
		}
	}

	@Override
	public void onGranted() {
		// Below API 26, or while the permission is still not held, nothing happens: no picker
		// opens and the delegate is not called from here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ContextCompat.checkSelfPermission(CradleSession.getInstance().getActivity().getApplicationContext()
				, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, new String[]{"com.google"}, null);
		// Request code 100 must match the code registered with ActivityResultRegistry in
		// fetchUuid, or the picked account reaches no pending request.
		CradleSession.getInstance().getActivity().startActivityForResult(intent, 100);
	}
}
