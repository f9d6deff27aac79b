/*
 * Connects a GET loader to a CradleDelegate. The LoaderManager asks it for a GetLoader built from
 * the stored activity and URL, then hands back the bytes from CradleRequest.execute, which are
 * sorted into a delegate error or success.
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

final class GetLoaderCallbacks implements LoaderManager.LoaderCallbacks<byte[]> {

    final Activity activity;
    final String url;
    final CradleDelegate delegate;

    GetLoaderCallbacks(Activity activity, String url, CradleDelegate delegate) {
        this.activity = activity;
        this.url = url;
        this.delegate = delegate;
    }

    @Override
    public Loader<byte[]> onCreateLoader(int id, Bundle args) {
        return new GetLoader(activity, url);
    }

    @Override
    public void onLoadFinished(Loader<byte[]> loader, byte[] result) {

        try {
            // Only a body that parses as a JSON object can reach onSuccess; a JSON array, plain
            // text or an empty reply throws JSONException and ends as UNEXPECTED_CLIENT_ERROR, as
            // does an error body without a detail key.
            JSONObject json = new JSONObject(AppUtil.toUtf8String(result));
            if (json.has("errorCode")) {
                delegate.onError(CradleError.valueOf(json.getString("errorCode")), json.getString("detail"));
                return;
            }
        } catch (JSONException e) {
            delegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, e.getMessage());
            return;
        }

        // The delegate gets the raw bytes, not the parsed object.
        delegate.onSuccess(result);
    }

    @Override
    public void onLoaderReset(Loader<byte[]> loader) {
    }

}
