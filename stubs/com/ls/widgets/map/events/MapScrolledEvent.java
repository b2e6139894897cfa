// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: sent
// after a scroll; the callers read the widget's scroll position and scale, not the event.
package com.ls.widgets.map.events;

public class MapScrolledEvent {
}
