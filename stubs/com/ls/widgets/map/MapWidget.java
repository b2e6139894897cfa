// Stand-in for the map widget library (com.ls.widgets.map, MapsLib), which is not served: a plain
// map view. It keeps the map's source (asset folder name or folder) but reads no tiles or metadata
// from it, so it draws no map image: it draws its layers' objects (see MapObject), positions
// scaled by the zoom level's scale (2^(level - max level)), scrolled by the view's scroll
// position. Touch: a drag scrolls, a fling goes on scrolling when enabled, a pinch zooms one level
// when enabled, a tap is sent to the OnMapTouchListener with the objects under it. Scrolls (and
// zoom steps, which move the scroll position) are reported to the OnMapScrolledListener, zoom
// steps to the MapEventsListeners. It starts at the min zoom level, scrolled to (0, 0).
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnMapScrolledListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.Layer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapWidget extends View {
    private static final float PINCH_STEP = 1.25f;

    private final OfflineMapConfig config = new OfflineMapConfig();
    private final Object mapSource;
    private final Map<Long, Layer> layers = new LinkedHashMap<>();
    private final List<MapEventsListener> eventsListeners = new ArrayList<>();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnMapTouchListener touchListener;
    private OnMapScrolledListener scrolledListener;
    private int zoomLevel;
    private float pinchFactor = 1f;

    /** A map from the app's assets folder of that name. */
    public MapWidget(Context context, String assetFolder) {
        this(context, (Object) assetFolder);
    }

    /** A map from a folder on disk. */
    public MapWidget(Context context, File mapFolder) {
        this(context, (Object) mapFolder);
    }

    private MapWidget(Context context, Object mapSource) {
        super(context);
        this.mapSource = mapSource;
        zoomLevel = config.getMinZoomLevel();
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public OfflineMapConfig getConfig() {
        return config;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /** Drawing-space pixels per map unit at the current zoom level. */
    public float getScale() {
        return (float) Math.pow(2, zoomLevel - config.getMaxZoomLevel());
    }

    /** Adds a layer above the earlier ones (or returns the one with that id). */
    public Layer createLayer(long id) {
        Layer layer = layers.get(id);
        if (layer == null) {
            layer = new Layer(this, id);
            layers.put(id, layer);
        }
        return layer;
    }

    public Layer getLayer(long id) {
        return layers.get(id);
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnMapScrolledListener(OnMapScrolledListener listener) {
        this.scrolledListener = listener;
    }

    public void addMapEventsListener(MapEventsListener listener) {
        if (!eventsListeners.contains(listener)) {
            eventsListeners.add(listener);
        }
    }

    public void zoomIn() {
        if (zoomLevel >= config.getMaxZoomLevel()) {
            return;
        }
        for (MapEventsListener l : new ArrayList<>(eventsListeners)) {
            l.onPreZoomIn();
        }
        setZoomLevel(zoomLevel + 1);
        for (MapEventsListener l : new ArrayList<>(eventsListeners)) {
            l.onPostZoomIn();
        }
    }

    public void zoomOut() {
        if (zoomLevel <= config.getMinZoomLevel()) {
            return;
        }
        for (MapEventsListener l : new ArrayList<>(eventsListeners)) {
            l.onPreZoomOut();
        }
        setZoomLevel(zoomLevel - 1);
        for (MapEventsListener l : new ArrayList<>(eventsListeners)) {
            l.onPostZoomOut();
        }
    }

    /** Keeps the map point at the view's centre where it is. */
    private void setZoomLevel(int level) {
        float oldScale = getScale();
        float centerX = (getScrollX() + getWidth() / 2f) / oldScale;
        float centerY = (getScrollY() + getHeight() / 2f) / oldScale;
        zoomLevel = level;
        scroller.forceFinished(true);
        float scale = getScale();
        scrollTo(Math.round(centerX * scale - getWidth() / 2f), Math.round(centerY * scale - getHeight() / 2f));
        invalidate();
        notifyScrolled();
    }

    /** Scrolls so the map point (x, y) is at the view's centre. */
    public void scrollMapTo(int x, int y) {
        scroller.forceFinished(true);
        float scale = getScale();
        scrollTo(Math.round(x * scale - getWidth() / 2f), Math.round(y * scale - getHeight() / 2f));
        notifyScrolled();
    }

    private void notifyScrolled() {
        if (scrolledListener != null) {
            scrolledListener.onScrolledEvent(this, new MapScrolledEvent());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!config.isMapEnabled()) {
            return;
        }
        float scale = getScale();
        for (Layer layer : new ArrayList<>(layers.values())) {
            layer.draw(canvas, scale);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            notifyScrolled();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!config.isMapEnabled()) {
            return false;
        }
        if (config.isPinchZoomEnabled()) {
            scaleDetector.onTouchEvent(event);
        }
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void dispatchTap(int screenX, int screenY) {
        if (touchListener == null) {
            return;
        }
        int x = screenX + getScrollX();
        int y = screenY + getScrollY();
        List<ObjectTouchEvent> touched = new ArrayList<>();
        List<Layer> ordered = new ArrayList<>(layers.values());
        for (int i = ordered.size() - 1; i >= 0; i--) {
            ordered.get(i).collectTouched(x, y, touched);
        }
        float scale = getScale();
        touchListener.onTouch(this, new MapTouchedEvent(screenX, screenY,
                Math.round(x / scale), Math.round(y / scale), touched));
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollBy(Math.round(distanceX), Math.round(distanceY));
            notifyScrolled();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!config.isFlingEnabled()) {
                return false;
            }
            scroller.fling(getScrollX(), getScrollY(), Math.round(-velocityX), Math.round(-velocityY),
                    Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            dispatchTap(Math.round(e.getX()), Math.round(e.getY()));
            return true;
        }
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            pinchFactor = 1f;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            pinchFactor *= detector.getScaleFactor();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (pinchFactor >= PINCH_STEP) {
                zoomIn();
            } else if (pinchFactor <= 1f / PINCH_STEP) {
                zoomOut();
            }
        }
    }
}
