/*
 * A map object that draws an island image with the island's display name laid faintly over it.
 * getDrawable reuses the inherited drawable when its bounds hash matches the inherited bounds, and
 * otherwise asks IslandDataLoader for image variant 2 scaled to area times scale. draw paints that
 * image through the superclass, then draws the name in large bold white text at a low alpha just
 * above the image's vertical center. getSize reports a square of the unscaled area.
 */
package com.velberix.island.home.view.map.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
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
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

public class IslandNameMarker extends MapObject {
    public static ChangeQuickRedirect patchRedirect;
    private IslandDataLoader factory;
    private IslandEntity entity;
    private String name;
    private Paint paint;
    /**
     * This is in pixels, converted from 58dp at construction, before the scale and doubling are
     * applied.
     */
    private int textSize;

    public IslandNameMarker(@NonNull Object anchorTag,
                            IslandDataLoader factory,
                            @NonNull IslandEntity entity,
                            @Nullable Point shift, boolean enableClick, boolean enableScale) {
        super(anchorTag, null, shift, enableClick, enableScale);
        this.factory = factory;
        this.entity = entity;
        // The name is captured once at construction, so later changes to the entity's name are not
        // shown.
        name = entity.getDisplayName();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        textSize = ScreenUtils.dp2px(58.0F);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        // 58dp times scale, doubled. b is read once here, so later changes to it do not resize the
        // text.
        paint.setTextSize(textSize * scale * 2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 2427, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        super.draw(canvas);
        if (name != null) {
            float textWidth = paint.measureText(name);
            float textHeight = paint.descent() - paint.ascent();
            // Because textHeight is never negative, height always equals textHeight.
            float height = Math.max(textHeight, 0);
            float left = getDrawable().getBounds().centerX() - textWidth / 2;
            float top = getDrawable().getBounds().centerY() - height;
            // The rect is 1.5 text widths wide and starts half a width left of the image center,
            // so its center lies a quarter width right of the image center. For example, a width
            // of 200 and a center of 500 give a rect from 400 to 700 and x of 550.
            RectF rect = new RectF(left, top, left + textWidth + textWidth / 2, top + height);
            float x = rect.centerX();
            float y = rect.bottom - textHeight / 4;

            // An alpha of 40 out of 255 keeps the name faint; it is set on the shared paint on
            // every draw.
            paint.setAlpha(40);
            canvas.drawText(name, x, y, paint);
        }
    }

    @Override
    public Drawable getDrawable() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2428, new Class[0], Drawable.class);
        if (result.isSupported) {
            return (Drawable) result.result;
        }
        if (super.getDrawable() != null && super.getDrawable().getBounds().hashCode() == bounds.hashCode()) {
            return super.getDrawable();
        } else {
            // Variant index 2 of the island image, scaled to area times scale.
            return factory.getScaledDrawable(factory.getIslandImage(entity.level, entity.shape, 2), (int) (entity.area * scale));
        }
    }

    @Override
    public Pair<Integer, Integer> getSize() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2429, new Class[0], Pair.class);
        if (result.isSupported) {
            return (Pair) result.result;
        }
        // Both sides are the entity's area truncated, with no scale applied.
        return new Pair((int) entity.area, (int) entity.area);
    }
}
