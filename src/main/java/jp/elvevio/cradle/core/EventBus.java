package jp.elvevio.cradle.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final EventBus instance = new EventBus();

    /**
     * Maps each EventType to its list of subscriptions.
     */
    Map<EventType, List<Subscription>> subscribers;

    private EventBus() {
        subscribers = new HashMap<>();
    }

    public static EventBus getInstance() {
        return EventBus.instance;
    }

    /**
     * Calls every subscriber of the event's type, in list order; a type with no subscription list
     * yet has nobody to call.
     */
    public void dispatch(CradleEvent event) {

        List<Subscription> subscriptions = subscribers.get(event.type);
        if (subscriptions == null) {
            return;
        }
        List<Subscription> finished = new ArrayList<Subscription>();

        // Once subscriptions are collected here and removed after the loop, since removing them
        // while iterating would throw ConcurrentModificationException.
        for (Subscription s :subscriptions) {
            s.listener.onResponse(event);
            if (s.lifetime == Lifetime.Once) {
                finished.add(s);
            }
        }

        //購読イベント１回実行のものを削除する。
        subscriptions.removeAll(finished);

    }
    
}
