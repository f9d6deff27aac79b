/*
 * Unregisters the user's in-app subscription with a GET to subscription/unregister, sending only
 * app info and the seuid. It requires a created user.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.request.QueryParams;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class UnregisterSubscriptionCall extends PreconditionedCall {

    UnregisterSubscriptionCall(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    void perform() {

        CradleRequest.get("subscription/unregister", new QueryParams()
                .withAppInfo()
                .withSeuid(), delegate);
    }

}
