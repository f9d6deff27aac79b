/*
 * Registers a caller-supplied UUID through UuidManager, handing over the caller's delegate
 * unwrapped; no existing user is needed.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.delegate.CradleDelegate;

final class CreateUserWithUuidCall extends ApiCall {

    final String uuid;

    CreateUserWithUuidCall(CradleDelegate delegate, String uuid) {
        super(delegate);
        this.uuid = uuid;
    }

    @Override
    void perform() {

        UuidManager.registerUuid(uuid, delegate);
    }

}
