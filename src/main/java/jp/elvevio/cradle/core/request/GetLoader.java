package jp.elvevio.cradle.core.request;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * The path field holds the full URL built by CradleRequest.get.
 */
final class GetLoader extends AsyncTaskLoader<byte[]> {

    private final String path;

    public GetLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public byte[] loadInBackground() {
        // An empty body means no output is written.
        return CradleRequest.execute(HttpMethod.GET, path, "");
    }

}
