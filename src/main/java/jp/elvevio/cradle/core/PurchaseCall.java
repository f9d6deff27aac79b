/*
 * Reports a store purchase by POSTing its token, transaction and product fields, the debug and
 * restore flags, app info and the seuid to transactions/purchased.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.model.PurchaseInfo;
import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.request.QueryParams;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class PurchaseCall extends PreconditionedCall {

    final PurchaseInfo purchase;

    PurchaseCall(CradleDelegate delegate, PurchaseInfo purchase) {
        super(delegate);
        this.purchase = purchase;
    }

    @Override
    void perform() {

        QueryParams params = new QueryParams()
                .add("token", purchase.getToken())
                .add("transaction_id", purchase.getTransactionId())
                .add("transaction_time", purchase.getTransactionTime())
                .add("product_id", purchase.getProductId())
                .add("is_debug", purchase.isDebug())
                .add("restore", purchase.isRestore())
                .withAppInfo()
                .withSeuid();

        // debug_point is added only when the session reports dev mode, after the standard fields
        // have been built.
        if(CradleSession.getInstance().isDev()) {
            params.add("debug_point", purchase.getDebugPoint());
        }

        CradleRequest.post("transactions/purchased", params, delegate);
    }
}
