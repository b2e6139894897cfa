// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: told
// after the map scrolled.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;

public interface OnMapScrolledListener {
    void onScrolledEvent(MapWidget widget, MapScrolledEvent event);
}
