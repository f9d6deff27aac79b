package jp.elvevio.cradle.core;

/**
 * Event subscribers; EventBus casts each listener to ErrorResponseHandler.
 */
public interface Listener {
    void onResponse(CradleEvent event);
}
