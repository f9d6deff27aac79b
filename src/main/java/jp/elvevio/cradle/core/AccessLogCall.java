/*
 * Sends the access log as a GET to log/access with device model, OS version, app info and the
 * seuid. It runs only after the created-user check in PreconditionedCall passes.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.request.QueryParams;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class AccessLogCall extends PreconditionedCall {

    AccessLogCall(CradleDelegate delegate) {
        super(delegate);
    }

    @Override
    void perform() {

        // The caller's delegate goes to the request unwrapped.
        CradleRequest.get("log/access",
                new QueryParams()
                        .add("device_name", AppUtil.getDeviceModel())
                        .add("os", AppUtil.getOsVersion())
                        .withAppInfo()
                        .withSeuid(),
                delegate
        );
    }

}
