/*
 * Fetches the user's subscription status with a GET to subscription/status carrying only app info
 * and the seuid. It requires a created user.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.request.QueryParams;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class SubscriptionStatusCall extends PreconditionedCall {

    SubscriptionStatusCall(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    void perform() {

        CradleRequest.get(
                "subscription/status",
                new QueryParams()
                        .withAppInfo()
                        .withSeuid(),
                delegate
        );
    }
}
