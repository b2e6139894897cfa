/*
 * layoutImage places the crop rectangle (viewport) inside a 16 dp margin and resets imageMatrix so
 * the bitmap covers it; it runs on each new bitmap, ratio or size. Drags and pinches post changes
 * onto imageMatrix, each followed by keepViewportCovered. crop inverts the same matrix to map the
 * rectangle back into bitmap pixels. onDraw paints the bitmap through the matrix and darkens
 * everything outside the rectangle.
 */
package com.galbelix.commonres.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap under a centered crop rectangle of a given width/height ratio (square when the
 * ratio is not positive). The image can be dragged and pinch-zoomed but always covers the
 * rectangle; crop() returns the part of the bitmap inside it.
 */
public class CropView extends View {

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final RectF viewport = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Width over height; 0 until set, which layoutImage treats as square.
     */
    private float viewportRatio;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the fingers' focus keeps the point under them still. It can shrink
                // the image past the rectangle, which the next call undoes.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepViewportCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    /**
     * Width divided by height of the crop rectangle.
     */
    public void setViewportRatio(float viewportRatio) {
        this.viewportRatio = viewportRatio;
        layoutImage();
    }

    /**
     * The part of the bitmap inside the crop rectangle, or null while there is no bitmap.
     */
    public Bitmap crop() {
        if (bitmap == null || viewport.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF source = new RectF(viewport);
        inverse.mapRect(source);
        // Rounding can land a pixel outside the bitmap, so the edges are clamped to it before
        // createBitmap.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int right = Math.min(bitmap.getWidth(), Math.round(source.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(source.bottom));
        // Clamping can leave no area, and createBitmap cannot make an empty bitmap, so null is
        // returned instead.
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Places the crop rectangle and fits the image to cover it, centered. */
    private void layoutImage() {
        float margin = 16 * getResources().getDisplayMetrics().density;
        float maxWidth = getWidth() - 2 * margin;
        float maxHeight = getHeight() - 2 * margin;
        // Before layout, or when the view is smaller than the margins, there is no rectangle, and
        // crop returns null.
        if (maxWidth <= 0 || maxHeight <= 0) {
            viewport.setEmpty();
            return;
        }
        float ratio = viewportRatio > 0 ? viewportRatio : 1f;
        float width = maxWidth;
        // Fill the width first, then fall back to the height: for a 1000 by 800 view at density 1,
        // the maximum is 968 by 768, and ratio 1 gives a height of 968, which is too tall, so the
        // rectangle becomes 768 by 768.
        float height = width / ratio;
        if (height > maxHeight) {
            height = maxHeight;
            width = height * ratio;
        }
        viewport.set((getWidth() - width) / 2f, (getHeight() - height) / 2f, (getWidth() + width) / 2f, (getHeight() + height) / 2f);
        imageMatrix.reset();
        if (bitmap != null) {
            // The larger of the two scales makes the image cover the rectangle in both directions,
            // and the overflow is cut off. A 2000 by 1000 bitmap in a 768 by 768 rectangle gets
            // scale 0.768, so it is drawn 1536 wide.
            float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(viewport.centerX() - bitmap.getWidth() * scale / 2f, viewport.centerY() - bitmap.getHeight() * scale / 2f);
        }
        invalidate();
    }

    /** Scales up and shifts the image so no part of the crop rectangle is left uncovered. */
    private void keepViewportCovered() {
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        // A value above 1 means the image falls short of the rectangle on some side. The image is
        // then scaled back up about the rectangle's center, and its bounds are mapped again.
        float scale = Math.max(viewport.width() / image.width(), viewport.height() / image.height());
        if (scale > 1f) {
            imageMatrix.postScale(scale, scale, viewport.centerX(), viewport.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(image);
        }
        float dx = 0;
        float dy = 0;
        // The image now covers the rectangle, so at most one edge per axis can lie inside it, and
        // a single shift per axis closes the gap.
        if (image.left > viewport.left) {
            dx = viewport.left - image.left;
        } else if (image.right < viewport.right) {
            dx = viewport.right - image.right;
        }
        if (image.top > viewport.top) {
            dy = viewport.top - image.top;
        } else if (image.bottom < viewport.bottom) {
            dy = viewport.bottom - image.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are ignored during a pinch or with more than one finger, but the position
                // is still updated so a drag resumes without a jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepViewportCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the position resets to one of the fingers still down, so
                // the next move does not jump by the gap between fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        }
        if (viewport.isEmpty()) {
            return;
        }
        // Four rectangles darken the areas above, below, left and right of the crop rectangle,
        // leaving it unshaded.
        canvas.drawRect(0, 0, getWidth(), viewport.top, maskPaint);
        canvas.drawRect(0, viewport.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, viewport.top, viewport.left, viewport.bottom, maskPaint);
        canvas.drawRect(viewport.right, viewport.top, getWidth(), viewport.bottom, maskPaint);
        canvas.drawRect(viewport, borderPaint);
    }
}
