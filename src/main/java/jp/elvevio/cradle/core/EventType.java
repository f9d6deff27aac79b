/*
 * Event kinds that EventBus keys its subscriber lists by; there is one constant.
 */
package jp.elvevio.cradle.core;

public enum EventType {
    OnSplashMovieEnd
}
