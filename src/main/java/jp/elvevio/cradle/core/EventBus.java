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
    Map subscribers;

    private EventBus() {
        subscribers = new HashMap();
    }

    public static EventBus getInstance() {
        return EventBus.instance;
    }

    /**
     * Calls every subscriber of the event's type, in list order; a type with no subscription list
     * yet has nobody to call.
     */
    public void dispatch(CradleEvent event) {

        @SuppressWarnings("unchecked")
        List<Subscription> subs1 = (List<Subscription>)subscribers.get(event.type);
        if (subs1 == null) {
            return;
        }
        List<Subscription> subs2 = new ArrayList<Subscription>();

        // Once subscriptions are collected here and removed after the loop, since removing them
        // while iterating would throw ConcurrentModificationException.
        for (Subscription s :subs1) {
            ErrorResponseHandler listener = (ErrorResponseHandler)s.listener;
            listener.onResponse(event);
            if (s.lifetime == Lifetime.Once) {
                subs2.add(s);
            }
        }

        //購読イベント１回実行のものを削除する。
        subs1.removeAll(subs2);

    }
    
}
