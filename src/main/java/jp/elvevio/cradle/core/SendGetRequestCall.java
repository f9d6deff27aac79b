/*
 * Issues a GET to a caller-given URL with no query parameters built here, and hands the result to
 * the delegate.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class SendGetRequestCall extends ApiCall {

    final String url;

    SendGetRequestCall(CradleDelegate delegate, String url) {
        super(delegate);
        this.url = url;
    }

    @Override
    void perform() {

        CradleRequest.get(url, delegate);
    }

}
