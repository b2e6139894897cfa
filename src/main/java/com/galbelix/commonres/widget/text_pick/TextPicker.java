/*
 * Shows two linked wheels: a main list, and a sub list whose items depend on the main selection.
 * setItems fills the main wheel and loads row 0 of the sub data. When the main wheel's selection
 * changes, onItemSelected refills the sub wheel from the matching row and reports the change to
 * the callback. The wheels are only looked up in initViews, so initViews must run before setItems,
 * setTextZoomFactor, getItemHeight or either getter.
 */
package com.galbelix.commonres.widget.text_pick;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.R;
import com.galbelix.commonres.callback.TwoArgCallback;
import com.galbelix.commonres.widget.date_picker.BaseWheelPick;
import com.galbelix.commonres.widget.date_picker.view.WheelView;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 选项
 *
 * @see BaseWheelPick
 * @see WheelView
 */
public class TextPicker extends BaseWheelPick {
    public static ChangeQuickRedirect patchRedirect;

    private WheelView mainWheel;
    private WheelView subWheel;
    private String[] mainData;
    /**
     * Row i holds the sub options for mainData[i]; a row may be null, and rows may differ in
     * length.
     */
    private String[][] subData;
    /**
     * The first argument is true when the main wheel changed; the second is the newly selected
     * text from that wheel.
     */
    private TwoArgCallback<Boolean, String> changedCallback;

    public TextPicker(Context context) {
        super(context);
    }

    /**
     * Both selections are reset to index 0. Null or empty arguments leave the corresponding wheel
     * unchanged, even though the fields still take the new arrays.
     */
    public void setItems(String[] mainData, String[][] subData) throws ArrayIndexOutOfBoundsException {
        AppMethodBeat.i(19487);
        if (PatchProxy.proxy(new Object[]{mainData, subData}, this, patchRedirect, false, 7331, new Class[]{String[].class, String[][].class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19487);
            return;
        }
        this.mainData = mainData;
        this.subData = subData;

        if (mainData != null && mainData.length > 0) {
            setWheelItems(mainWheel, mainData, false);
            mainWheel.setCurrentItem(0);
        }
        if (subData != null && subData.length > 0) {
            setSubData(subData[0]);
        }
        AppMethodBeat.o(19487);
    }

    /**
     * A null or empty row leaves the sub wheel showing its previous items and selection.
     */
    private void setSubData(String[] subStrings) {
        AppMethodBeat.i(19488);
        if (PatchProxy.proxy(new Object[]{subStrings}, this, patchRedirect, false, 7332, new Class[]{String[].class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19488);
            return;
        }
        if (subStrings != null && subStrings.length > 0) {
            setWheelItems(subWheel, subStrings, false);
            subWheel.setCurrentItem(0);
        }
        AppMethodBeat.o(19488);
    }

    public void initViews() {
        AppMethodBeat.i(19489);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7333, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19489);
            return;
        }
        // These are the only assignments of the wheel fields.
        mainWheel = (WheelView) findViewById(R.id.wl_main);
        subWheel = (WheelView) findViewById(R.id.wl_sub);
        AppMethodBeat.o(19489);
    }

    @Override
    public int getLayout() {
        return R.layout.text_picker;
    }

    @Override
    public int getItemHeight() {
        AppMethodBeat.i(19491);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7335, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            int itemHeight = (Integer) result.result;
            AppMethodBeat.o(19491);
            return itemHeight;
        } else {
            // The main wheel's item height is the value reported for the whole picker.
            int itemHeight = mainWheel.getItemHeight();
            AppMethodBeat.o(19491);
            return itemHeight;
        }
    }

    /**
     * This does nothing; items are supplied only through setItems.
     */
    @Override
    public void setData(Object[] data) {
    }

    /**
     * 设置字号缩放系数
     *
     * @param textZoomFactor
     */
    public void setTextZoomFactor(float textZoomFactor) {
        AppMethodBeat.i(19490);
        if (PatchProxy.proxy(new Object[]{new Float(textZoomFactor)}, this, patchRedirect, false, 7334, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19490);
            return;
        }

        // Both wheels get the same factor, so their text sizes match.
        mainWheel.setTextZoomFactor(textZoomFactor);
        subWheel.setTextZoomFactor(textZoomFactor);
        AppMethodBeat.o(19490);
    }

    /**
     * The raw type is stored unchecked into the typed field, so the callback must accept a Boolean
     * and a String, or accept will fail at runtime.
     */
    public void setChangedCallback(TwoArgCallback callback) {
        changedCallback = callback;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }

    @Override
    public void onItemSelected(WheelView wheel, int oldValue, int newValue) {
        AppMethodBeat.i(19492);
        if (PatchProxy.proxy(new Object[]{wheel, new Integer(oldValue), new Integer(newValue)}, this, patchRedirect, false, 7336, new Class[]{WheelView.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19492);
            return;
        }
        // Only a main-wheel change refills the sub wheel; a sub-wheel change just falls through to
        // the callback.
        if (wheel == mainWheel) {
            int mainValue = mainWheel.getCurrentItem();
            // For example, with 3 rows and main index 3 the check fails and the sub wheel keeps
            // its old items.
            if (subData != null && subData.length > mainValue) {
                String[] currentSubDate = subData[mainValue];
                setSubData(currentSubDate);
            }
        }
        if(changedCallback !=null){
            // This runs after the sub refresh. For example, moving the main wheel to index 1 gives
            // accept(true, mainData[1]), and moving the sub wheel gives accept(false, the current
            // sub string).
            changedCallback.accept(wheel == mainWheel,wheel == mainWheel?getMainSelectData():getSubSelectData());
        }
        AppMethodBeat.o(19492);
    }

    /**
     * Returns "" when mainData is null or the current index is past its end.
     */
    public String getMainSelectData(){
        AppMethodBeat.i(19493);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7337, new Class[0], String.class);
        if (result.isSupported) {
            String data = (String) result.result;
            AppMethodBeat.o(19493);
            return data;
        } else {
            String s = "";
            int mainValue = mainWheel.getCurrentItem();
            if (mainData != null && mainData.length > mainValue) {
                s=mainData[mainValue];
            }
            AppMethodBeat.o(19493);
            return s;
        }

    }
    /**
     * Indexes into the row chosen by the current main selection; a missing array, row or index at
     * any level yields "".
     */
    public String getSubSelectData(){
        AppMethodBeat.i(19494);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7338, new Class[0], String.class);
        if (result.isSupported) {
            String data = (String) result.result;
            AppMethodBeat.o(19494);
            return data;
        } else {
            String s = "";
            int mainValue = mainWheel.getCurrentItem();
            int subValue = subWheel.getCurrentItem();
            if (subData != null && subData.length > mainValue && subData[mainValue]!=null && subData[mainValue].length>subValue) {
                s=subData[mainValue][subValue];
            }
            AppMethodBeat.o(19494);
            return s;
        }

    }
}
