/*
 * Builds a QMUI message dialog whose title row and theme can be replaced. When customHeader is
 * false onCreateTitle hands back the parent's title view. When it is true and a title exists, it
 * returns a full-width FrameLayout holding the styled title text, with a close icon pinned to its
 * top end corner. create picks the theme: a nonzero themeResId wins, otherwise singleActions
 * chooses between the single-actions style and the parent's default.
 */
package com.galbelix.commonres.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.R;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.DensityUtils;

/**
 * 弹窗通用header
 */
public class CustomHeaderBuilder extends QMUIDialog.MessageDialogBuilder {
    public static ChangeQuickRedirect changeQuickRedirect;
    private boolean customHeader;
    /**
     * Read only by create, and only while themeResId is 0.
     */
    private boolean singleActions;

    /**
     * themeResId is not assigned here, so it stays 0 and create() falls back to singleActions.
     */
    public CustomHeaderBuilder(Context context,boolean customHeader,boolean singleActions) {
        super(context);
        this.customHeader = customHeader;
        this.singleActions = singleActions;
    }

    public CustomHeaderBuilder(Context context, int themeResId, boolean customHeader,boolean singleActions) {
        super(context);
        this.customHeader = customHeader;
        this.singleActions = singleActions;
        this.themeResId = themeResId;
    }

    /**
     * Zero means unset, so passing 0 to the four-argument constructor behaves like the
     * three-argument one.
     */
    private int themeResId;

    @Override
    protected View onCreateTitle(QMUIDialog dialog, QMUIDialogView parent, Context context) {
        AppMethodBeat.i(18763);
        if(PatchProxy.proxy(new Object[]{dialog,parent,context},this,changeQuickRedirect,false,6383,new Class[]{QMUIDialog.class,ViewGroup.class,Context.class},Void.TYPE).isSupported){
            AppMethodBeat.o(18763);
            return null;
        }
        // The builder adds the returned view to the dialog as its title row.
        View header = null;
        if (!customHeader) {
            header = super.onCreateTitle(dialog, parent, context);
        } else {
            // With customHeader set but no title, header stays null and no title view is returned.
            if (this.hasTitle()) {
                // Title with a close button in the top end corner
                FrameLayout frameLayout =  new FrameLayout(context);
                TextView titleView = new TextView(context);
                titleView.setText(this.mTitle);
                // Styled from the qmui_dialog_title_style theme attribute and then given the
                // builder's skin settings, so it follows the dialog theme.
                QMUIResHelper.assignTextViewWithAttr(titleView, com.qmuiteam.qmui.R.attr.qmui_dialog_title_style);
                this.skinConfigTitleView(titleView);
                // Full width, with the height of the text.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(lp);
                frameLayout.addView(titleView);

                // Set as a background drawable, so under WRAP_CONTENT the icon takes the
                // drawable's own size.
                AppCompatImageView appCompatImageView = new AppCompatImageView(context);
                appCompatImageView.setBackgroundResource(R.drawable.ic_dialog_close);
                FrameLayout.LayoutParams ivClose = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // END gravity and setMarginEnd follow layout direction: the icon sits 17 dp from
                // the top and from the right edge in left-to-right layouts, and from the left edge
                // in right-to-left ones.
                ivClose.gravity = Gravity.TOP | Gravity.END;
                ivClose.topMargin = DensityUtils.dpToPx(17f);
                ivClose.setMarginEnd(DensityUtils.dpToPx(17f));
                // The lambda captures the dialog passed in, so each header closes the dialog it
                // was built for.
                appCompatImageView.setOnClickListener(v-> dismissDialog(dialog,v));
                frameLayout.addView(appCompatImageView,ivClose);

                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                header = frameLayout;
            }
        }
        AppMethodBeat.o(18763);
        return header;
    }
    /**
     * Static, so the click lambda captures only the dialog and holds no reference to the builder.
     */
    private static void dismissDialog(QMUIDialog dialog,View view){
        AppMethodBeat.i(18765);
        if(PatchProxy.proxy(new Object[]{dialog,view},null,changeQuickRedirect,true,6385,new Class[]{QMUIDialog.class,View.class},Void.TYPE).isSupported){
            AppMethodBeat.o(18765);
            return;
        }
        dialog.dismiss();
        AppMethodBeat.o(18765);
    }

    @Override
    public QMUIDialog create() {
        AppMethodBeat.i(18764);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,6384,new Class[0],QMUIDialog.class);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18764);
            return (QMUIDialog) patchProxyResult.result;
        }
        // For example, new CustomHeaderBuilder(context, true, true) leaves themeResId 0 and gets
        // Theme_SingleActionsDialog here, while passing false as the last argument gets the
        // parent's create().
        if(themeResId != 0){
            QMUIDialog dialog = super.create(themeResId);
            AppMethodBeat.o(18764);
            return dialog;
        }
        QMUIDialog dialog = singleActions ? super.create(R.style.Theme_SingleActionsDialog) : super.create();
        AppMethodBeat.o(18764);
        return dialog;
    }
}
