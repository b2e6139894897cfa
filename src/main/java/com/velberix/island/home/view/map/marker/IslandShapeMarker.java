/*
 * A map object that shows an island's outline image: it reuses the inherited drawable when its
 * bounds hash matches the inherited bounds, and otherwise asks IslandDataLoader for the shape
 * image of entity.shape scaled to area times scale.
 */
package com.velberix.island.home.view.map.marker;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ls.widgets.map.model.MapObject;
import com.velberix.island.home.export.model.IslandEntity;
import com.velberix.island.home.view.map.offline.IslandDataLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class IslandShapeMarker extends MapObject {
    public static ChangeQuickRedirect patchRedirect;
    private IslandDataLoader factory;
    private IslandEntity entity;

    public IslandShapeMarker(@NonNull Object anchorTag,
                             IslandDataLoader factory,
                             @NonNull IslandEntity entity, @Nullable Drawable icon,
                             @Nullable String markerIdentifyName, @Nullable Point shift, boolean enableClick, boolean enableScale) {
        // The drawable is passed as null, so getDrawable below supplies the image on demand.
        super(anchorTag, null, shift, enableClick, enableScale);
        this.factory = factory;
        this.entity = entity;
    }

    @Override
    public Drawable getDrawable() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2425, new Class[0], Drawable.class);
        if (result.isSupported) {
            return (Drawable) result.result;
        }
        if (super.getDrawable() != null && super.getDrawable().getBounds().hashCode() == bounds.hashCode()) {
            return super.getDrawable();
        } else {
            // The size is area times scale, truncated. For example, area 120 and b 0.5 give 60.
            return factory.getScaledDrawable(factory.getShapeImage(entity.shape), (int) (entity.area * scale));
        }
    }

    @Override
    public Pair<Integer, Integer> getSize() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2426, new Class[0], Pair.class);
        if (result.isSupported) {
            return (Pair) result.result;
        }
        // getSize stays at the raw area while the drawable is scaled, so the reported size and the
        // image size differ whenever scale is not 1.
        return new Pair((int) entity.area, (int) entity.area);
    }
}
