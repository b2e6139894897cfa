package com.galbelix.commonres.widget;

import android.content.Context;

/**
 * The name some callers use for CustomHeaderBuilder.
 */
public class CustomQmuiDialogBuilder extends CustomHeaderBuilder {

    public CustomQmuiDialogBuilder(Context context, boolean customHeader, boolean singleActions) {
        super(context, customHeader, singleActions);
    }
}
