// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: told
// around each zoom step (the widget's zoom level has changed by the "post" calls).
package com.ls.widgets.map.interfaces;

public interface MapEventsListener {
    void onPreZoomIn();

    void onPostZoomIn();

    void onPreZoomOut();

    void onPostZoomOut();
}
