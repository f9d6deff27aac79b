/*
 * Reads the "uuid" field from a JSON response and registers it through UuidManager.postUuid under
 * the SEUIDGA id type, with storing turned off. Errors pass through unchanged.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.IdType;
import jp.elvevio.cradle.core.util.JsonUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class GaUuidCallback implements CradleDelegate {
	final CradleDelegate delegate;

	GaUuidCallback(CradleDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onError(CradleError error, String message) {
		delegate.onError(error, message);
	}

	@Override
	public void onSuccess(byte[] data) {
		// If this yields null or an empty string, postUuid reports ILLEGAL_ARGUMENT_ERROR instead
		// of sending a request.
		String uuid = JsonUtil.getStringOrNull(JsonUtil.toJsonObject(data), "uuid");
		UuidManager.postUuid(uuid, delegate, false, IdType.SEUIDGA);
	}
}
