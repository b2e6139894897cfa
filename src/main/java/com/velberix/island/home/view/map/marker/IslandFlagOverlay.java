/*
 * Draws an island on the map and, when text is set and the layer's display mode is not 1, a label
 * bubble beside it. The bubble has a blurred shadow, a rounded fill, a pointer bitmap, an optional
 * recommendation flag and the text. draw sizes the bubble from the island's bounds in
 * getDrawable() and from the paint's text metrics. isInLowerHalf decides whether the bubble sits
 * above or below the island, and which way the pointer faces. getDrawable supplies the scaled
 * island image, getSize reports island.area as a square, and draw also hands the bubble rectangle
 * to the layer as a touch area.
 */
package com.velberix.island.home.view.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.util.Pair;

import com.velberix.island.home.R;
import com.velberix.island.home.export.model.IslandEntity;
import com.velberix.island.home.view.map.offline.IslandDataLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

/**
 * 岛屿旗Overlay，在岛屿上方或下方绘制带旗子的标签
 */
public class IslandFlagOverlay extends com.ls.widgets.map.model.MapObject {
    /**
     * Robust hot-patch hook passed to every PatchProxy.proxy call; when a patch supports a method,
     * the method returns the patch's result and skips its own body.
     */
    public static ChangeQuickRedirect changeRedirect;
    /**
     * One Paint shared by the shadow, fill, pointer and text steps in draw; each step sets the
     * color or mask filter it needs before drawing, so the order of those setters matters.
     */
    private Paint paint;
    private Context context;
    private IslandDataLoader drawableFactory;
    private IslandEntity island;
    /**
     * Only point.y is read: isInLowerHalf compares the island's bottom edge against point.y times
     * scale, and a y of 0 skips that comparison.
     */
    private Point point;
    private String text;
    private Drawable flagDrawable;
    private int textSize;
    
    public IslandFlagOverlay(Context context, Object id, IslandDataLoader drawableFactory, IslandEntity island, Point point, String text, android.graphics.Point position, boolean touchable, boolean scalable) {
        // The drawable handed to the superclass is null; getDrawable below supplies the island
        // image instead.
        super(id, null, position, touchable, scalable);
        // AppMethodBeat.i and AppMethodBeat.o bracket each method with the same id, and every
        // return path calls o before returning.
        AppMethodBeat.i(14648);
        this.drawableFactory = drawableFactory;
        this.island = island;
        this.text = text;
        this.context = context;
        this.point = point;
        this.paint = new Paint(1);
        // -16777216 is opaque black. Text is bold at 12dp times scale, and flagDrawable starts null.
        this.paint.setColor(-16777216);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.textSize = ScreenUtils.dp(12.0f);
        this.paint.setFakeBoldText(true);
        // scale is read once here, so the text size stays at the value scale had when this overlay
        // was built.
        this.paint.setTextSize(((float) this.textSize) * scale);
        AppMethodBeat.o(14648);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap tipBitmap;
        float flagHeight;
        float tipLeft;
        AppMethodBeat.i(14649);
        // When a patch takes over draw, nothing below runs, including super.draw.
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeRedirect, false, 2438, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14649);
            return;
        }
        float flagWidth;
        int backgroundColor;
        int textColor;
        // When layer.getDisplayMode() is 1 the island is drawn at alpha 40 and the label is skipped entirely. Any
        // other value restores full alpha 255 before super.a draws.
        if (layer.getDisplayMode() == 1) {
            getDrawable().setAlpha(40);
        } else {
            getDrawable().setAlpha(255);
        }
        
        // The island is drawn first so the bubble, pointer and text painted afterwards appear on
        // top of it.
        super.draw(canvas);
        if (this.text != null && layer.getDisplayMode() != 1) {
            // island.getRecFlag 推荐
            this.flagDrawable = null;
            if(Boolean.TRUE.equals(this.island.getRecFlag())) {
                // 选中状态使用 checked 图标
                if (isSelected()) {
                    this.flagDrawable = context.getDrawable(R.drawable.island_flag_hot_fire_checked);
                } else {
                    this.flagDrawable = context.getDrawable(R.drawable.island_flag_hot_fire);
                }
            } 

            // flagDrawable is reset to null on each draw and assigned only when getRecFlag() is
            // true. With no flag, the flag width, height and margin are all 0.
            if (this.flagDrawable != null) {
                flagWidth = (float) this.flagDrawable.getIntrinsicWidth();
                flagHeight = (float) this.flagDrawable.getIntrinsicHeight();
            } else {
                flagWidth = 0.0f;
                flagHeight = 0.0f;
            }
            // Example: a flag 36px tall gives a 12px margin; with no flag the margin is 0.
            float flagMargin = flagHeight / 3.0f;
            float measureText = this.paint.measureText(this.text);
            // Despite its name, this is the bubble height: 1.8 times the text line height, so
            // ascent -28 and descent 8 give (8 + 28) * 1.8 = 64.8.
            float descent = (this.paint.descent() - this.paint.ascent()) * 1.8f;
            RectF rectF = new RectF();
            // Example: island centerX 500, text width 100, flag width 30 gives left = 500 - 65 =
            // 435.
            rectF.left = getDrawable().getBounds().centerX() - ((measureText + flagWidth) / 2.0f);
            // 为 true 时标签显示在岛屿上方，否则在下方
            if (isInLowerHalf()) {
                // The bubble top is 1.5 bubble heights above the island's top, so its bottom ends
                // half a height above the island and leaves room for the pointer; with height 64.8
                // and island top 300, the bubble spans 202.8 to 267.6.
                rectF.top = getDrawable().getBounds().top - (1.5f * descent);
            } else {
                rectF.top = getDrawable().getBounds().bottom;
            }
            // Width is text width plus one bubble height plus flagMargin; continuing the example,
            // right = 435 + 100 + 64.8 + 10 = 609.8.
            rectF.right = rectF.left + measureText + descent + flagMargin;
            rectF.bottom = rectF.top + descent;
            // 绘制矩形
            this.paint.setColor(-1);
            // The semi-transparent color (alpha 0x72) combined with the 30px blur below paints a
            // soft shadow behind the bubble; a corner radius of half the height gives pill-shaped
            // ends.
            this.paint.setColor(Color.parseColor("#722B9EC2"));
            this.paint.setMaskFilter(new BlurMaskFilter(30.0f, BlurMaskFilter.Blur.NORMAL));
            canvas.drawRoundRect(rectF, descent / 2.0f, descent / 2.0f, this.paint);
            // 绘制标签底色
            this.paint.setMaskFilter(null);
            int tipResId;
            if (isSelected()) {
                tipResId = R.drawable.island_flag_tip_checked;
                backgroundColor = Color.parseColor("#FF625C");
            } else {
                tipResId = R.drawable.island_flag_tip;
                backgroundColor = -1;
            }
            this.paint.setColor(backgroundColor);
            canvas.drawRoundRect(rectF, descent / 2.0f, descent / 2.0f, this.paint);
            // 绘制箭头
            tipBitmap = BitmapFactory.decodeResource(this.context.getResources(), tipResId);
            // Shifting right by half the bitmap width centers the pointer on the bubble's center
            // x.
            tipLeft = rectF.centerX() - ((float) (tipBitmap.getWidth() >> 1));
            // By default the pointer hangs below the bubble, overlapping it by 1px, pointing down
            // at the island.
            float tipTop = rectF.bottom - 1.0f;
            if (!isInLowerHalf()) {
                // 标签在岛屿下方时，箭头旋转 180 度
                Matrix matrix = new Matrix();
                matrix.setRotate(180.0f);
                tipBitmap = Bitmap.createBitmap(tipBitmap, 0, 0, tipBitmap.getWidth(), tipBitmap.getHeight(), matrix, true);
                // The rotated pointer sits on top of the bubble, again with a 1px overlap,
                // pointing up at the island underneath.
                tipTop = (rectF.top + 1.0f) - ((float) tipBitmap.getHeight());
            }
            canvas.drawBitmap(tipBitmap, tipLeft, tipTop, this.paint);
            // 绘制旗子
            Rect rect = new Rect();
            // The flag starts flagMargin in from the bubble's left and is inset by (height -
            // flagHeight) / 2 top and bottom; height 64.8 and flag 36 give a 14.4px inset.
            rect.left = (int) (rectF.left + flagMargin);
            rect.top = (int) (rectF.top + ((descent - flagHeight) / 2.0f));
            rect.right = (int) (rectF.left + flagWidth + flagMargin);
            rect.bottom = (int) (rectF.bottom - ((descent - flagHeight) / 2.0f));
            if (this.flagDrawable != null) {
                this.flagDrawable.setBounds(rect);
                this.flagDrawable.draw(canvas);
                textColor = Color.parseColor("#EC6E3E");
            } else {
                textColor = -16777216;
            }
            // 绘制文字
            float centerX = rectF.centerX() + (flagWidth / 2.0f);
            // This adds height / 6 to the center y, so 64.8 moves the baseline down by 10.8 and
            // centers the glyphs visually.
            float centerY = rectF.centerY() + ((descent - (descent / 1.5f)) / 2.0f);
            // When isSelected() is true the text is white over the #FF625C fill. Otherwise it is orange
            // with a flag and black without one.
            if (isSelected()) {
                this.paint.setColor(-1);
            } else {
                this.paint.setColor(textColor);
            }
            canvas.drawText(this.text, centerX, centerY, this.paint);
            // The bubble rectangle, truncated to ints, is passed to the layer together with the
            // island bounds on each draw that shows the label.
            layer.setTouchArea(new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom), getDrawable().getBounds());
        }
        AppMethodBeat.o(14649);
    }

    private boolean isInLowerHalf() {
        AppMethodBeat.i(14650);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 2439, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            boolean booleanValue = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(14650);
            return booleanValue;
        }
        boolean bottom;
        // A true result places the bubble above the island. It is forced true when point.y is 0 or
        // layer.getDisplayMode() is 2. Otherwise it is true when the island bottom lies above point.y times scale.
        if (this.point.y == 0 || layer.getDisplayMode() == 2) {
            bottom = true;
        } else {
            // Example: point.y 800 and scale 0.5 give a threshold of 400; an island bottom of 350
            // yields true, so the bubble goes above.
            bottom = getDrawable().getBounds().bottom < ((float) this.point.y) * scale;
        }
        AppMethodBeat.o(14650);
        return bottom;
    }

    @Override
    public Drawable getDrawable() {
        AppMethodBeat.i(14651);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 2440, new Class[0], Drawable.class);
        if (proxy.isSupported) {
            Drawable drawable = (Drawable) proxy.result;
            AppMethodBeat.o(14651);
            return drawable;
        } else if (super.getDrawable() == null || super.getDrawable().getBounds().hashCode() != bounds.hashCode()) {
            Drawable islandDrawable = this.drawableFactory.getScaledDrawable(this.drawableFactory.getIslandImage(this.island.level, this.island.shape, (Integer) 0), (int) (this.island.area * scale));
            AppMethodBeat.o(14651);
            return islandDrawable;
        } else {
            Drawable cachedDrawable = super.getDrawable();
            AppMethodBeat.o(14651);
            return cachedDrawable;
        }
    }

    @Override
    public Pair<Integer, Integer> getSize() {
        AppMethodBeat.i(14652);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 2441, new Class[0], Pair.class);
        if (proxy.isSupported) {
            Pair pair = (Pair) proxy.result;
            AppMethodBeat.o(14652);
            return pair;
        }
        // island.area is truncated to int and used for both width and height, so the reported size
        // is always square.
        Pair<Integer, Integer> size = new Pair<>(Integer.valueOf((int) this.island.area), Integer.valueOf((int) this.island.area));
        AppMethodBeat.o(14652);
        return size;
    }
}
