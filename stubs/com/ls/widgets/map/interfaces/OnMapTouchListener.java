// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: told of a
// tap.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapTouchedEvent;

public interface OnMapTouchListener {
    void onTouch(MapWidget widget, MapTouchedEvent event);
}
