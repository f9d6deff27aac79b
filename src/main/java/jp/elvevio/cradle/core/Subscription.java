/*
 * Pairs an EventBus listener with its lifetime; EventBus reads both fields directly.
 */
package jp.elvevio.cradle.core;

class Subscription {

    Listener listener;
    Lifetime lifetime;

    Subscription(EventBus bus, Listener listener, Lifetime lifetime, Marker marker) {
        this.listener = listener;
        this.lifetime = lifetime;
    }

}
