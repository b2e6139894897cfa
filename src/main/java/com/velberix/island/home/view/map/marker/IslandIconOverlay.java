/*
 * Draws an island on the map, with an optional small icon and a bold white label near the island's
 * center. The island image comes from IslandDataLoader and is scaled by island.area times scale.
 * The icon is either passed in or, when absent and the island has an icon URL, fetched with Glide;
 * the callback stores it so later draws include it. Label layout is derived from the island bounds
 * in getDrawable() and the paint's metrics, and getSize reports island.area as a square.
 */
package com.velberix.island.home.view.map.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velberix.island.home.export.model.IslandEntity;
import com.velberix.island.home.view.map.offline.IslandDataLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

/**
 * 岛屿图标Overlay，岛屿图标、标题
 */
public class IslandIconOverlay extends com.ls.widgets.map.model.MapObject {
    /**
     * Robust hot-patch hook checked by each PatchProxy.proxy call; a supporting patch replaces the
     * method's own body.
     */
    public static ChangeQuickRedirect changeRedirect;
    private String label;
    private Paint paint;
    private Context context;
    private IslandDataLoader drawableFactory;
    private IslandEntity island;
    private int textSize;
    /**
     * Holds either the constructor's drawable or the Glide result; while null, draw treats the
     * icon as 0 by 0 and skips drawing it.
     */
    private Drawable icon;
    
    public IslandIconOverlay(Context context, Object id, IslandDataLoader drawableFactory, IslandEntity island, Drawable drawable, String label, android.graphics.Point point, boolean touchable, boolean scalable) {
        super(id, null, point, touchable, scalable);
        AppMethodBeat.i(14640);
        this.context = context;
        this.drawableFactory = drawableFactory;
        this.island = island;
        this.label = label;
        this.icon = drawable;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG and color -1 is opaque white. The text size is 16dp
        // times scale and is fixed here.
        this.paint = new Paint(1);
        this.paint.setColor(-1);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setAntiAlias(true);
        this.textSize = ScreenUtils.dp(16.0f);
        this.paint.setFakeBoldText(true);
        this.paint.setTextSize(((float) this.textSize) * scale);
        // A drawable passed in takes precedence, and a load is started only when none was given
        // and the URL is non-empty.
        if (this.icon == null && !TextUtils.isEmpty(island.getIslandsIcon())) {
            loadIcon(island.getIslandsIcon());
        }
        AppMethodBeat.o(14640);
    }
    // 加载岛屿图标的方法
    private void loadIcon(String url) {
        AppMethodBeat.i(14641);
        if (PatchProxy.proxy(new Object[]{url}, this, changeRedirect, false, 2433, new Class[]{String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14641);
            return;
        }
        // Requests a square image of 20dp times scale per side. Exceptions thrown while building the
        // request are swallowed, so the overlay keeps drawing without an icon.
        try {
            // Example: if 20dp is 60px at scale 0.5, the request asks for a 30 by 30 target.
            int size = (int) (((float) ScreenUtils.dp(20.0f)) * scale);
            ((RequestBuilder) Glide.with(this.context).asDrawable().load(url).centerCrop()).into(new SimpleTarget(size, size) {
                public static ChangeQuickRedirect changeRedirect;

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    AppMethodBeat.i(14647);
                    onResourceReady((Drawable) resource, (Transition<? super Drawable>) transition);
                    AppMethodBeat.o(14647);
                }

                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    AppMethodBeat.i(14646);
                    if (PatchProxy.proxy(new Object[]{drawable, transition}, this, changeRedirect, false, 2437, new Class[]{Drawable.class, Transition.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(14646);
                        return;
                    }
                    // The loaded drawable replaces icon. draw(Canvas) reads icon on every call, so
                    // the next draw picks it up.
                    IslandIconOverlay.this.icon = drawable;
                    IslandIconOverlay.this.invalidate();
                    AppMethodBeat.o(14646);
                }
            });
        } catch (Exception ignored) {
        }
        AppMethodBeat.o(14641);
    }

    @Override
    public void draw(Canvas canvas) {
        AppMethodBeat.i(14642);
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeRedirect, false, 2434, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14642);
            return;
        }
        super.draw(canvas);
        if (this.label != null) {
            // Icon width and height fall back to 0 so the layout below works the same with or
            // without an icon.
            float intrinsicWidth = this.icon != null ? (float) this.icon.getIntrinsicWidth() : 0.0f;
            float intrinsicHeight = this.icon != null ? (float) this.icon.getIntrinsicHeight() : 0.0f;
            float measureText = this.paint.measureText(this.label);
            float descent = this.paint.descent() - this.paint.ascent();
            float max = Math.max(descent, intrinsicHeight);
            RectF rectF = new RectF();
            float centerX = getDrawable().getBounds().centerX();
            float halfTextWidth = measureText / 2.0f;
            // The row starts half a text width left of the island's center x and spans 1.5 text
            // widths, so its center sits a quarter text width to the right; center 300 and text 80
            // give 260 to 380, with the label centered at 320.
            rectF.left = centerX - halfTextWidth;
            // The row ends at the island's center y, so the label sits in the upper half of the
            // island.
            rectF.top = getDrawable().getBounds().centerY() - max;
            rectF.right = rectF.left + measureText + halfTextWidth;
            rectF.bottom = rectF.top + max;
            Rect rect = new Rect();
            // The icon is centered horizontally on the row's left edge and vertically within the
            // row; with an icon 40 wide and left 260 it spans 240 to 280.
            rect.left = (int) (rectF.left - (intrinsicWidth / 2.0f));
            rect.top = (int) (rectF.top + ((max - intrinsicHeight) / 2.0f));
            rect.right = (int) (rectF.left + (intrinsicWidth / 2.0f));
            rect.bottom = (int) (rectF.bottom - ((max - intrinsicHeight) / 2.0f));
            if (this.icon != null) {
                this.icon.setBounds(rect);
                this.icon.draw(canvas);
            }
            // The baseline sits a quarter of a line height above the row bottom; a line height of
            // 40 places it 10px up.
            canvas.drawText(this.label, rectF.centerX(), rectF.bottom - (descent / 4.0f), this.paint);
        }
        AppMethodBeat.o(14642);
    }

    @Override
    public Drawable getDrawable() {
        AppMethodBeat.i(14643);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 2435, new Class[0], Drawable.class);
        if (proxy.isSupported) {
            Drawable drawable = (Drawable) proxy.result;
            AppMethodBeat.o(14643);
            return drawable;
        } else if (super.getDrawable() == null || super.getDrawable().getBounds().hashCode() != bounds.hashCode()) {
            Drawable islandDrawable = this.drawableFactory.getScaledDrawable(this.drawableFactory.getIslandImage(this.island.level, this.island.shape, (Integer) 0), (int) (this.island.area * scale));
            AppMethodBeat.o(14643);
            return islandDrawable;
        } else {
            Drawable cachedDrawable = super.getDrawable();
            AppMethodBeat.o(14643);
            return cachedDrawable;
        }
    }

    @Override
    public Pair<Integer, Integer> getSize() {
        AppMethodBeat.i(14644);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 2436, new Class[0], Pair.class);
        if (proxy.isSupported) {
            Pair pair = (Pair) proxy.result;
            AppMethodBeat.o(14644);
            return pair;
        }
        // Both dimensions are island.area truncated to int, so an area of 99.7 reports 99 by 99.
        Pair<Integer, Integer> size = new Pair<>(Integer.valueOf((int) this.island.area), Integer.valueOf((int) this.island.area));
        AppMethodBeat.o(14644);
        return size;
    }

}
