package jp.elvevio.cradle.core;

/**
 * Event subscribers; EventBus calls each one with the events of its type.
 */
public interface Listener {
    void onResponse(CradleEvent event);
}
