package com.galbelix.commonres.widget.date_picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galbelix.commonres.widget.date_picker.view.WheelView;

/**
 * Base of the wheel pickers: inflates the subclass's layout into itself and receives the scroll
 * and selection events of the wheels given to setWheelItems.
 */
public abstract class BaseWheelPick extends FrameLayout implements WheelView.OnWheelListener {

    public BaseWheelPick(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayout(), this);
    }

    public abstract int getLayout();

    public abstract int getItemHeight();

    public abstract void setData(Object[] data);

    /**
     * Shows items on the wheel (wrapping around past the ends when cyclic) and reports its events
     * to this picker.
     */
    protected void setWheelItems(WheelView wheel, String[] items, boolean cyclic) {
        wheel.setItems(items);
        wheel.setCyclic(cyclic);
        wheel.setOnWheelListener(this);
    }
}
