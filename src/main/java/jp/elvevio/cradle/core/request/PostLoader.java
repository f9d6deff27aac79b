/*
 * Runs one POST in the background: loadInBackground passes the stored URL and body to
 * CradleRequest.execute and returns its response or error bytes.
 */
package jp.elvevio.cradle.core.request;

import android.content.AsyncTaskLoader;
import android.content.Context;

final class PostLoader extends AsyncTaskLoader<byte[]> {

    private final String url;
    private final String body;

    public PostLoader(final Context context, final String url, final String body) {
        super(context);
        this.url = url;
        this.body = body;
    }

    @Override
    public byte[] loadInBackground() {
        return CradleRequest.execute(HttpMethod.POST, url, body);
    }

}
