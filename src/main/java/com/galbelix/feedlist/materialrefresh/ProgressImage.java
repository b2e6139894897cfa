/*
 * Spins an image while a refresh runs. setResourceIds loads drawables into frames and builds a
 * repeating 0–360° rotation animator; start and stop, which onRefreshBegin and onRefreshComplete
 * call, run and cancel that animator, and stop shows the first loaded frame again. Without
 * resource ids no animator exists, so start does nothing and isRunning stays false. Each method
 * first asks PatchProxy whether its result replaces the body, and every exit path closes its
 * AppMethodBeat.i mark with the matching o call.
 */
package com.galbelix.feedlist.materialrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class ProgressImage extends AppCompatImageView implements Animatable {

    public static ChangeQuickRedirect changeRedirect;
    private Context context;
    private Integer[] resourceIds;
    private ValueAnimator rotateAnimator;
    /**
     * Drawables loaded from resourceIds starting at index 1; the list is cleared and rebuilt on
     * each setResourceIds call, and its first entry is the resting image.
     */
    private List<Drawable> frames = new ArrayList<>();

    public ProgressImage(Context context) {
        super(context);
        AppMethodBeat.i(20010);
        this.context = context;
        AppMethodBeat.o(20010);
    }

    public ProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(20011);
        this.context = context;
        AppMethodBeat.o(20011);
    }

    public ProgressImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(20012);
        this.context = context;
        AppMethodBeat.o(20012);
    }

    public void setResourceIds(Integer[] resourceIds) {
        AppMethodBeat.i(20009);
        if (PatchProxy.proxy(new Object[]{resourceIds}, this, changeRedirect, false, 7939, new Class[]{Integer[].class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20009);
            return;
        }
        // Reloads straight away; passing null empties frames and leaves any earlier animator in
        // place.
        this.resourceIds = resourceIds;
        loadFrames();
        AppMethodBeat.o(20009);
    }

    private void loadFrames() {
        AppMethodBeat.i(20013);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7940, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(20013);
            return;
        }
        frames.clear();
        if (resourceIds != null) {
            try {
                // Index 0 is not loaded here, because setProgress reads it directly: ids {a, b, c}
                // give frames [b, c]. A missing resource ends the loop and keeps only the frames
                // loaded before it.
                for (int i = 1; i < resourceIds.length; i++) {
                    frames.add(getResources().getDrawable(resourceIds[i]));
                }
            } catch (Resources.NotFoundException e) {
            }
            // The animator is built whenever at least one id is given, even a single id that
            // yields no frames, and each call creates a new one.
            if (resourceIds.length > 0) {
                createAnimator();
            }
        }
        // With no frames loaded, the current drawable is left as it is.
        if (frames.size() > 0) {
            setImageDrawable(frames.get(0));
        }
        AppMethodBeat.o(20013);
    }

    public void setProgress(float progress) {
        AppMethodBeat.i(20014);
        if (PatchProxy.proxy(new Object[]{new Float(progress)}, this, changeRedirect, false, 7941, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20014);
            return;
        }
        // Nothing changes until frames holds something, which takes at least two ids; after that,
        // the drawable of the first id is shown, and the progress value does not pick the frame.
        if (frames.size() == 0) {
            AppMethodBeat.o(20014);
            return;
        }
        try {
            Drawable frameDrawable = getResources().getDrawable(resourceIds[0]);
            setImageDrawable(frameDrawable);
        } catch (IndexOutOfBoundsException e) {

        }
        AppMethodBeat.o(20014);
    }

    @Override
    public boolean isRunning() {
        AppMethodBeat.i(20015);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7942, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean booleanValue = (Boolean) proxyResult.result;
            AppMethodBeat.o(20015);
            return booleanValue;
        }
        boolean isRunning = false;
        // Running only while the rotation animator runs; frames play no part in this.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            isRunning = true;
        }
        AppMethodBeat.o(20015);
        return isRunning;
    }

    @Override
    public void start() {
        AppMethodBeat.i(20016);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7943, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(20016);
            return;
        }
        // Cancelling first makes the spin restart from 0° even when it is already running. The
        // 1470 ms duration replaces the 600 ms set in createAnimator, so one turn takes 1470 ms,
        // reaching about 180° at 735 ms.
        if (null != rotateAnimator) {
            rotateAnimator.cancel();
            rotateAnimator.setDuration(1470);
            rotateAnimator.start();
        }
        AppMethodBeat.o(20016);
    }

    @Override
    public void setVisibility(int v) {
        AppMethodBeat.i(20017);
        if (PatchProxy.proxy(new Object[]{new Integer(v)}, this, changeRedirect, false, 7944, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20017);
            return;
        }
        super.setVisibility(v);
        AppMethodBeat.o(20017);
    }

    @Override
    public void onAttachedToWindow() {
        AppMethodBeat.i(20018);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7945, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(20018);
            return;
        }
        super.onAttachedToWindow();
        // Cancels any spin left over, so a newly attached view starts at rest on the first frame.
        stop();
        AppMethodBeat.o(20018);
    }

    @Override
    public void onDetachedFromWindow() {
        AppMethodBeat.i(20019);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7946, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(20019);
            return;
        }
        super.onDetachedFromWindow();
        // Stops the infinitely repeating animator when the view leaves the window, so it no longer
        // updates a detached view.
        stop();
        AppMethodBeat.o(20019);
    }

    @Override
    public void stop() {
        AppMethodBeat.i(20020);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7947, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(20020);
            return;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // cancel ends rotation updates, while clearAnimation drops any View Animation set on this
        // view; then the first frame is shown again.
        clearAnimation();
        if (frames.size() > 0) {
            setImageDrawable(frames.get(0));
        }
        AppMethodBeat.o(20020);
    }

    private void createAnimator() {
        AppMethodBeat.i(20021);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7948, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(20021);
            return;
        }
        // A linear sweep repeats forever and restarts from 0 each cycle, so the speed is constant
        // and 360° wraps cleanly to 0°. Each update sets the view's rotation in degrees through
        // updateRotation.
        ValueAnimator rotate = ValueAnimator.ofFloat(0, 360);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(600);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setRepeatMode(ValueAnimator.RESTART);
        rotate.addUpdateListener(animation -> updateRotation(animation));
        rotateAnimator = rotate;
        AppMethodBeat.o(20021);
    }

    private void updateRotation(ValueAnimator animator) {
        AppMethodBeat.i(20024);
        if (PatchProxy.proxy(new Object[]{animator}, this, changeRedirect, false, 7951, new Class[]{ValueAnimator.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20024);
            return;
        }
        // ofFloat produces Float animated values, so this cast matches.
        setRotation((Float) animator.getAnimatedValue());
        AppMethodBeat.o(20024);
    }

    public void onRefreshPull(MaterialRefreshLayout view) {

    }

    public void onRefreshComplete(MaterialRefreshLayout view) {
        AppMethodBeat.i(20022);
        if (PatchProxy.proxy(new Object[]{view}, this, changeRedirect, false, 7949, new Class[]{MaterialRefreshLayout.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20022);
            return;
        }
        stop();
        AppMethodBeat.o(20022);
    }

    /**
     * The refresh hooks map onto the Animatable calls: begin starts the spin, and complete stops
     * it and shows the first frame.
     */
    public void onRefreshBegin(MaterialRefreshLayout view) {
        AppMethodBeat.i(20023);
        if (PatchProxy.proxy(new Object[]{view}, this, changeRedirect, false, 7950, new Class[]{MaterialRefreshLayout.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20023);
            return;
        }
        start();
        AppMethodBeat.o(20023);
    }
}
