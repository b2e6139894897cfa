/*
 * Dispatches taps on ClickableSpan text itself and keeps them from also running the view's own
 * click and long-click handling. onTouchEvent maps a DOWN or UP to a character offset, consumes
 * the event when a ClickableSpan covers that offset, and otherwise passes the event to the base
 * class. The view's tag is state shared by onTouchEvent, performClick and performLongClick,
 * holding "click_span", "not_click_span" or null, so callers must not store their own data in this
 * view's tag. Each overridden method first offers the call to PatchProxy and returns its result
 * when supported.
 */
package com.galbelix.commonres.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * @title textView处理touch事件,能够防止父控件的onClick事件被点击
 */
public class InterceptClickSpanTextView extends AppCompatTextView {
    /**
     * Static, so it is shared by all instances; it is passed to every PatchProxy.proxy call here.
     */
    public static ChangeQuickRedirect quickRedirect;

    public InterceptClickSpanTextView(Context context) {
        super(context);
    }

    public InterceptClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppMethodBeat.i(18692);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{event}, this, quickRedirect, false,
                6234, new Class[]{MotionEvent.class}, boolean.class);
        if (patchProxyResult.isSupported) {
            boolean booleanValue = (Boolean) patchProxyResult.result;
            AppMethodBeat.o(18692);
            return booleanValue;
        }
        CharSequence text = getText();
        if (text instanceof Spanned) {
            // Spanned text that is not Spannable is copied into a SpannableString, so getSpans and
            // Selection have a Spannable to work on.
            Spannable s = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the touch point into layout coordinates by removing padding and adding
                // scroll, so a scrolled view still resolves the right line and offset.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // An empty array means no ClickableSpan covers the offset; when several do, only
                // the first one returned is used.
                ClickableSpan[] link = s.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // On an UP over a span, a "not_click_span" tag (left when the DOWN landed
                    // outside any span) is just cleared and nothing fires. Otherwise the span
                    // runs, and "click_span" is left for performClick and performLongClick to see.
                    if (action == MotionEvent.ACTION_UP) {
                        Object tagObj = getTag();
                        //存在点击事件tag为not_click_span: 不执行点击事件
                        if (tagObj instanceof String && TextUtils.equals((String) tagObj, "not_click_span")) {
                            setTag(null);
                        } else {
                            //tag == click_span 或者 tag==null : 执行.
                            link[0].onClick(this);
                            setTag("click_span");
                        }
                    } else {
                        // A DOWN over a span highlights its range and clears the tag, so the
                        // matching UP will run the span.
                        Selection.setSelection(s, s.getSpanStart(link[0]), s.getSpanEnd(link[0]));
                        setTag(null);
                    }
                    AppMethodBeat.o(18692);
                    // Returning true without calling super keeps the base class from handling this
                    // event.
                    return true;
                } else {
                    //不存在点击事件
                    setTag("not_click_span");
                }
            }
        }
        // Touches outside spans, other actions and text without spans reach the base class, which
        // does the view's normal click and long-click detection.
        boolean onTouchEvent = super.onTouchEvent(event);
        AppMethodBeat.o(18692);
        return onTouchEvent;
    }

    @Override
    public boolean performClick() {
        AppMethodBeat.i(18693);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{}, this, quickRedirect, false,
                6235, new Class[]{}, boolean.class);
        if (patchProxyResult.isSupported) {
            boolean booleanValue = (Boolean) patchProxyResult.result;
            AppMethodBeat.o(18693);
            return booleanValue;
        }
        // A "click_span" tag means a span already handled the tap, so the tag is cleared and false
        // is returned without running the view's listener. Otherwise "not_click_span" is set
        // before the base call.
        Object obj = getTag();
        //已执行span的点击事件: 不再执行自身的点击事件
        if (obj instanceof String && TextUtils.equals((String) obj, "click_span")) {
            setTag(null);
            AppMethodBeat.o(18693);
            return false;
        } else {
            setTag("not_click_span");
            boolean performClick = super.performClick();
            AppMethodBeat.o(18693);
            return performClick;
        }
    }

    @Override
    public boolean performLongClick() {
        AppMethodBeat.i(18694);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{}, this, quickRedirect, false,
                6236, new Class[]{}, boolean.class);
        if (patchProxyResult.isSupported) {
            boolean booleanValue = (Boolean) patchProxyResult.result;
            AppMethodBeat.o(18694);
            return booleanValue;
        }
        // Uses the same tag check as performClick, but a tap already handled by a span reports the
        // long click as consumed by returning true.
        Object obj = getTag();
        if (obj instanceof String && TextUtils.equals((String) obj, "click_span")) {
            setTag(null);
            AppMethodBeat.o(18694);
            return true;
        } else {
            setTag("not_click_span");
            boolean performLongClick = super.performLongClick();
            AppMethodBeat.o(18694);
            return performLongClick;
        }
    }
}
