// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: a layer
// of map objects, drawn in the order added. Hidden layers are neither drawn nor touched. The
// display mode is an int the layer keeps for its objects to read (the widget gives it no meaning).
package com.ls.widgets.map.model;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.ObjectTouchEvent;

import java.util.ArrayList;
import java.util.List;

public class Layer {
    private final long id;
    private final MapWidget widget;
    private final List<MapObject> objects = new ArrayList<>();
    private boolean visible = true;
    private int displayMode;

    public Layer(MapWidget widget, long id) {
        this.widget = widget;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void addMapObject(MapObject object) {
        object.layer = this;
        object.updateBounds(widget.getScale());
        objects.add(object);
        invalidate();
    }

    /** Removes the objects whose id equals id. */
    public void removeMapObject(Object id) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            MapObject o = objects.get(i);
            if (o.getId() == null ? id == null : o.getId().equals(id)) {
                objects.remove(i).layer = null;
            }
        }
        invalidate();
    }

    public void clearAll() {
        for (MapObject o : objects) {
            o.layer = null;
        }
        objects.clear();
        invalidate();
    }

    /** The first object whose id equals id, or null. */
    public MapObject getMapObject(Object id) {
        for (MapObject o : objects) {
            if (o.getId() == null ? id == null : o.getId().equals(id)) {
                return o;
            }
        }
        return null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** Makes area (drawing space, e.g. a label) touch the object whose bounds are objectBounds too. */
    public void setTouchArea(Rect area, Rect objectBounds) {
        for (MapObject o : objects) {
            if (o.bounds.equals(objectBounds)) {
                o.setTouchArea(new Rect(area));
            }
        }
    }

    void invalidate() {
        widget.postInvalidate();
    }

    /** Called by the widget. */
    public void draw(Canvas canvas, float widgetScale) {
        if (!visible) {
            return;
        }
        for (MapObject o : new ArrayList<>(objects)) {
            o.updateBounds(widgetScale);
            o.draw(canvas);
        }
    }

    /** Called by the widget: adds the objects at (x, y) in drawing space, top-most first. */
    public void collectTouched(int x, int y, List<ObjectTouchEvent> out) {
        if (!visible) {
            return;
        }
        for (int i = objects.size() - 1; i >= 0; i--) {
            MapObject o = objects.get(i);
            o.updateBounds(widget.getScale());
            if (o.isHit(x, y)) {
                out.add(new ObjectTouchEvent(id, o.getId()));
            }
        }
    }
}
