/*
 * Immutable pair of the caller's delegate and its autoGenerate flag. It is held in
 * ActivityResultRegistry under request code 100 until the account picker returns.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.delegate.CradleDelegate;

final class PendingUuidRequest {
	final CradleDelegate delegate;
	final boolean autoGenerate;

	PendingUuidRequest(CradleDelegate delegate, boolean autoGenerate) {
		this.delegate = delegate;
		this.autoGenerate = autoGenerate;
	}
}
