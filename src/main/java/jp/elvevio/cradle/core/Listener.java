package jp.elvevio.cradle.core;

/**
 * Marker interface for event subscribers; EventBus casts each listener to ErrorResponseHandler.
 */
public interface Listener {

}
