/*
 * POSTs a caller-given body to a caller-given URL and hands the result to the delegate; no created
 * user is needed.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class SendPostRequestCall extends ApiCall {

    final String url;

    final String body;

    SendPostRequestCall(CradleDelegate delegate, String url, String body) {
        super(delegate);
        this.url = url;
        this.body = body;
    }

    @Override
    void perform() {

        CradleRequest.postBody(url, body, delegate);
    }

}
