/*
 * Turns the splash-movie end event into a delegate result. An event with no "error" string counts
 * as success and sends the empty JSON object "{}" as UTF-8 bytes.
 */
package jp.elvevio.cradle.core;

import android.text.TextUtils;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.core.util.JsonUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class SplashMovieEndHandler implements Listener {
	final CradleDelegate delegate;

	SplashMovieEndHandler(CradleDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onResponse(CradleEvent event) {
		String error = JsonUtil.getStringOrNull(event.getData(), "error");
		if (TextUtils.isEmpty(error)) {
			delegate.onSuccess(AppUtil.getUtf8Bytes("{}"));
			return;
		}
		// Any non-empty error text is reported as UNEXPECTED_CLIENT_ERROR, with that text as the
		// message.
		delegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, error);
	}
}
