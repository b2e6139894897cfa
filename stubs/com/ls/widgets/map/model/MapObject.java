// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: an object
// on a layer, centred on its map position. Its bounds (in the widget's scaled map space, where the
// widget draws) are the size times its scale, around the position times the widget's scale; the
// scale is the widget's for a scalable object, else 1. draw() draws getDrawable() in the bounds and
// keeps it, so getDrawable() returns it afterwards. Subclasses supply drawable, size and drawing.
package com.ls.widgets.map.model;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.util.Pair;

public class MapObject {
    /** The layer holding this object; null until added. */
    protected Layer layer;
    /** The scale this object is drawn at; 1 until added. */
    protected float scale = 1f;
    /** Where this object is drawn, updated before each draw. */
    protected Rect bounds = new Rect();

    private final Object id;
    private final Point position;
    private final boolean touchable;
    private final boolean scalable;
    private Drawable drawable;
    private boolean selected;
    private Rect touchArea;

    public MapObject(Object id, Drawable drawable, Point position, boolean touchable, boolean scalable) {
        this.id = id;
        this.drawable = drawable;
        this.position = position != null ? position : new Point();
        this.touchable = touchable;
        this.scalable = scalable;
    }

    public Object getId() {
        return id;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** Width and height before scaling: the drawable's intrinsic size, or 0. */
    public Pair<Integer, Integer> getSize() {
        if (drawable == null) {
            return new Pair<>(0, 0);
        }
        return new Pair<>(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public void draw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        d.setBounds(bounds);
        drawable = d;
        d.draw(canvas);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /** Asks the widget to draw again. */
    public void invalidate() {
        if (layer != null) {
            layer.invalidate();
        }
    }

    void updateBounds(float widgetScale) {
        scale = scalable ? widgetScale : 1f;
        Pair<Integer, Integer> size = getSize();
        int w = (int) ((size.first != null ? size.first : 0) * scale);
        int h = (int) ((size.second != null ? size.second : 0) * scale);
        int cx = (int) (position.x * widgetScale);
        int cy = (int) (position.y * widgetScale);
        bounds.set(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
    }

    void setTouchArea(Rect touchArea) {
        this.touchArea = touchArea;
    }

    boolean isHit(int x, int y) {
        return touchable && (bounds.contains(x, y) || (touchArea != null && touchArea.contains(x, y)));
    }
}
