// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: one
// object under a tap.
package com.ls.widgets.map.events;

public class ObjectTouchEvent {
    private final long layerId;
    private final Object objectId;

    public ObjectTouchEvent(long layerId, Object objectId) {
        this.layerId = layerId;
        this.objectId = objectId;
    }

    public long getLayerId() {
        return layerId;
    }

    public Object getObjectId() {
        return objectId;
    }
}
