// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: a tap, in
// screen (view) coordinates and map coordinates, with the objects under it, top-most first.
package com.ls.widgets.map.events;

import java.util.List;

public class MapTouchedEvent {
    private final int screenX;
    private final int screenY;
    private final int mapX;
    private final int mapY;
    private final List<ObjectTouchEvent> touchedObjects;

    public MapTouchedEvent(int screenX, int screenY, int mapX, int mapY, List<ObjectTouchEvent> touchedObjects) {
        this.screenX = screenX;
        this.screenY = screenY;
        this.mapX = mapX;
        this.mapY = mapY;
        this.touchedObjects = touchedObjects;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getMapX() {
        return mapX;
    }

    public int getMapY() {
        return mapY;
    }

    public List<ObjectTouchEvent> getTouchedObjects() {
        return touchedObjects;
    }
}
