/*
 * Relays each ViewPager page callback unchanged to a MagicIndicator, so the indicator follows the
 * scrolling, selection and scroll-state changes of the pager this listener is registered on. Every
 * callback first hands its boxed arguments to PatchProxy and returns early when the proxy reports
 * the call as supported. Both exits call AppMethodBeat.o to close the trace that AppMethodBeat.i
 * opened.
 */
package com.galbelix.commonres.widget.indicator;

import androidx.viewpager.widget.ViewPager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Holds only the page listener, PageChangeForwarder.
 */
public class IndicatorBridge {
    // Forwards ViewPager page events to the indicator.
    public static final class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        public static ChangeQuickRedirect patchRedirect;
        /**
         * Receives every forwarded event. It must be set before the listener is added to a pager,
         * since the callbacks dereference it without a check.
         */
        MagicIndicator magicIndicator ;


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            AppMethodBeat.i(19309);
            // Primitive arguments are boxed to match the Class array, which tells the proxy the
            // parameter types and a void return.
            if (PatchProxy.proxy(new Object[]{new Integer(position), new Float(positionOffset), new Integer(positionOffsetPixels)}, this, patchRedirect, false, 7092,
                    new Class[]{Integer.TYPE, Float.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19309);
                return;
            }
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            AppMethodBeat.o(19309);
        }

        @Override
        public void onPageSelected(int position) {
            AppMethodBeat.i(19310);
            if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, patchRedirect, false, 7093, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19310);
                return;
            }
            magicIndicator.onPageSelected(position);
            AppMethodBeat.o(19310);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppMethodBeat.i(19311);
            if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, patchRedirect, false, 7094, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19311);
                return;
            }
            magicIndicator.onPageScrollStateChanged(state);
            AppMethodBeat.o(19311);
        }
    }
}
