/*
 * Links a POST loader to a CradleDelegate. When the LoaderManager asks for a loader it builds a
 * PostLoader from the stored activity, URL and body; when loading ends it checks the returned
 * bytes and calls either onError or onSuccess, the same way the GET callbacks do.
 */
package jp.elvevio.cradle.core.request;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

import org.json.JSONException;
import org.json.JSONObject;

final class PostLoaderCallbacks implements LoaderManager.LoaderCallbacks<byte[]> {

    final Activity activity;
    final String url;
    final String body;
    final CradleDelegate delegate;

    PostLoaderCallbacks(Activity activity, String url, String body, CradleDelegate delegate) {
        this.activity = activity;
        this.url = url;
        this.body = body;
        this.delegate = delegate;
    }

    @Override
    public Loader<byte[]> onCreateLoader(int id, Bundle args) {
        return new PostLoader(activity, url, body);
    }

    @Override
    public void onLoadFinished(Loader<byte[]> loader, byte[] result) {

        try {
            // Any reply that is not a JSON object, including an empty one, throws JSONException
            // and becomes UNEXPECTED_CLIENT_ERROR; an errorCode key routes to onError with its
            // detail text, and only the remaining bodies reach onSuccess.
            JSONObject json = new JSONObject(AppUtil.toUtf8String(result));
            if (json.has("errorCode")) {
                delegate.onError(CradleError.valueOf(json.getString("errorCode")), json.getString("detail"));
                return;
            }
        } catch (JSONException e) {
            delegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, e.getMessage());
            return;
        }

        delegate.onSuccess(result);
    }

    @Override
    public void onLoaderReset(Loader<byte[]> loader) {
    }
}
