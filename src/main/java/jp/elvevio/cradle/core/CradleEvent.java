/*
 * Pairs an event type, which EventBus reads directly within the package, with its JSON payload.
 */
package jp.elvevio.cradle.core;

import org.json.JSONObject;

public class CradleEvent {

    EventType type;
    private JSONObject data;

    public CradleEvent(EventType type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

}
