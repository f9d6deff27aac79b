package jp.elvevio.cradle.core.request;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Sends a GET to the full URL built by CradleRequest.get.
 */
final class GetLoader extends AsyncTaskLoader<byte[]> {

    private final String url;

    public GetLoader(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public byte[] loadInBackground() {
        // An empty body means no output is written.
        return CradleRequest.execute(HttpMethod.GET, url, "");
    }

}
