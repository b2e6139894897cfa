/*
 * A map object that draws a tinted island image and puts an optional icon and label beside its
 * center. getDrawable either reuses the inherited drawable, when its bounds hash matches the
 * inherited bounds, or asks IslandDataLoader for image variant 0 scaled to area times scale and
 * tints it. draw lets the superclass paint the image first, then lays the icon out to the left of
 * the image's center and the label text to its right, both with their bottom edge on that center.
 * getSize reports a square of the unscaled area.
 */
package com.velberix.island.home.view.map.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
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

public class IslandLabelMarker extends MapObject {
    public static ChangeQuickRedirect patchRedirect;
    private IslandDataLoader factory;
    private IslandEntity entity;
    private String label;
    private Drawable icon;
    private Paint paint;
    /**
     * This is in pixels, converted from 18dp at construction.
     */
    private int textSize;

    public IslandLabelMarker(@NonNull Object anchorTag,
                             IslandDataLoader factory,
                             @NonNull IslandEntity entity, @Nullable Drawable icon,
                             @Nullable String label, @Nullable Point shift, boolean enableClick, boolean enableScale) {
        super(anchorTag, null, shift, enableClick, enableScale);
        this.factory = factory;
        this.entity = entity;
        this.label = label;
        this.icon = icon;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        textSize = ScreenUtils.dp2px(18.0F);
        paint.setFakeBoldText(true);
        // 18dp times scale, without the doubling used for names. b is read once here.
        paint.setTextSize(textSize * scale);
    }

    @Override
    public void draw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 2430, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        super.draw(canvas);
        if (label != null) {
            float iconWidth = 0;
            float iconHeight = 0;
            if (icon != null) {
                iconWidth = icon.getIntrinsicWidth();
                iconHeight = icon.getIntrinsicHeight();
            }
            float textWidth = paint.measureText(label);
            float textHeight = paint.descent() - paint.ascent();
            // The row's height is whichever of the text and the icon is taller, so both share one
            // bottom edge.
            float height = Math.max(textHeight, iconHeight);
            // getDrawable is called for its bounds only; when the reuse check fails, each call
            // builds a new scaled drawable.
            float left = getDrawable().getBounds().centerX();
            float top = getDrawable().getBounds().centerY() - height;
            float bottom = top + height;
            // Because the text is center-aligned, centering it in a rect that starts at the image
            // center makes the label begin exactly at that center.
            RectF rect = new RectF(left, top, left + textWidth, bottom);
            if (icon != null) {
                Rect rect1 = new Rect( (int) (left - iconWidth),  (int) top, (int) left,  (int) bottom);
                icon.setBounds(rect1);
                icon.draw(canvas);
            }
            float x = rect.centerX();
            // The baseline sits a quarter of the text height above the image's vertical center;
            // for a text height of 40, that is 10 pixels above it.
            float y = rect.bottom - textHeight / 4;
            canvas.drawText(label, x, y, paint);
        }
    }

    @Override
    public Drawable getDrawable() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2431, new Class[0], Drawable.class);
        if (result.isSupported) {
            return (Drawable) result.result;
        }
        if (super.getDrawable() != null && super.getDrawable().getBounds().hashCode() == bounds.hashCode()) {
            return super.getDrawable();
        } else {
            // The size is area times scale, truncated to an int.
            Drawable drawable = factory.getScaledDrawable((factory.getIslandImage(entity.level, entity.shape, 0)), (int) (entity.area * scale));
            // SRC_ATOP keeps the image's alpha but replaces its colors with the single tint color.
            drawable.setColorFilter(Color.parseColor("#2B9EC2"), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }
    }

    @Override
    public Pair<Integer, Integer> getSize() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2432, new Class[0], Pair.class);
        if (result.isSupported) {
            return (Pair) result.result;
        }
        // Both sides are the entity's area truncated, with no scale applied.
        return new Pair((int) entity.area, (int) entity.area);
    }
}
