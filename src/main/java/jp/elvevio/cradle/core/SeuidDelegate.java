/*
 * Wraps a caller's delegate to save the seuid from a successful reply under the chosen IdType. It
 * can also save the UUID that was sent, then passes the unchanged body on. Errors pass straight
 * through.
 */
package jp.elvevio.cradle.core;

import org.json.JSONObject;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.IdType;
import jp.elvevio.cradle.core.util.JsonUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

// サーバから返されたseuidを保存するデリゲート。
final class SeuidDelegate implements CradleDelegate {

    final IdType idType;

    final boolean storeUuid;

    final String uuid;

    final CradleDelegate delegate;

    SeuidDelegate(IdType idType, boolean storeUuid, String uuid, CradleDelegate delegate) {
        this.idType = idType;
        this.storeUuid = storeUuid;
        this.uuid = uuid;
        this.delegate = delegate;
    }

    @Override
    public void onError(CradleError error, String message) {

        delegate.onError(error, message);

    }

    @Override
    public void onSuccess(byte[] body) {

        JSONObject json = JsonUtil.toJsonObject(body);

        String seuid = JsonUtil.getStringOrNull(json, "seuid");

        PreferenceStore store = PreferenceStore.getInstance();


        // Whatever getStringOrNull returns for "seuid" is written as is.
        store.putString(idType, seuid);

        if(storeUuid) {

            store.putString(IdType.UUID, uuid);

        }

        // The store is committed before the wrapped delegate hears of success, so the saved IDs
        // are in place by then.
        store.commit();

        delegate.onSuccess(body);

    }

}
