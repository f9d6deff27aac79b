/*
 * Forwards every success and error unchanged to the wrapped delegate. requestNewUuid passes this
 * wrapper to the gen/uuid request instead of the caller's own delegate object.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class DelegateWrapper implements CradleDelegate {
	final CradleDelegate delegate;

	DelegateWrapper(CradleDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onError(CradleError error, String message) {
		delegate.onError(error, message);
	}

	@Override
	public void onSuccess(byte[] data) {
		delegate.onSuccess(data);
	}
}
