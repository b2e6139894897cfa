// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: the
// widget's settings. No map metadata is read, so the zoom levels are fixed: 1 (min, scale 0.5) and
// 2 (max, scale 1).
package com.ls.widgets.map.config;

public class OfflineMapConfig {
    private final int minZoomLevel = 1;
    private final int maxZoomLevel = 2;
    private boolean pinchZoomEnabled;
    private boolean flingEnabled;
    private boolean mapEnabled = true;

    public int getMinZoomLevel() {
        return minZoomLevel;
    }

    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /** Pinching out/in zooms one level in/out. */
    public void setPinchZoomEnabled(boolean enabled) {
        this.pinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoomEnabled;
    }

    /** A fling keeps the map scrolling. */
    public void setFlingEnabled(boolean enabled) {
        this.flingEnabled = enabled;
    }

    public boolean isFlingEnabled() {
        return flingEnabled;
    }

    /** A disabled map draws nothing and ignores touches. */
    public void setMapEnabled(boolean enabled) {
        this.mapEnabled = enabled;
    }

    public boolean isMapEnabled() {
        return mapEnabled;
    }
}
