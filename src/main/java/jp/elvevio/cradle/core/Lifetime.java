/*
 * How long a subscription lasts; EventBus drops Once subscriptions after they fire.
 */
package jp.elvevio.cradle.core;

public enum Lifetime {
    /**
     * イベント発火後、購読を破棄する。
     */
    Once,
    /**
     * イベント発火後でも購読を破棄しない。
     */
    Always
}
