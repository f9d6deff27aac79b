/*
 * Registers an in-app subscription by POSTing its token and ID with app info and the seuid to
 * subscription/register; the user must already exist.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.model.SubscriptionInfo;
import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.request.QueryParams;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class RegisterSubscriptionCall extends PreconditionedCall {

    final SubscriptionInfo subscription;

    RegisterSubscriptionCall(CradleDelegate delegate, SubscriptionInfo subscription){
        super(delegate);
        this.subscription = subscription;
    }

    @Override
    void perform() {

        // Both flags are sent as integers, so a debug restore gives is_debug=1 and restore=1, and
        // a normal purchase gives 0 and 0.
        CradleRequest.post(
                "subscription/register",
                new QueryParams()
                        .add("token", subscription.getToken())
                        .add("subscription_id", subscription.getSubscriptionId())
                        .add("is_debug", subscription.isDebug() ? 1 : 0)
                        .add("restore", subscription.isRestore() ? 1 : 0)
                        .withAppInfo()
                        .withSeuid(),
                delegate
        );
    }

}
