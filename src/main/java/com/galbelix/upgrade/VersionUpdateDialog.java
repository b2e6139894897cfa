/*
 * Shows an app-update prompt whose message, forced mode and callbacks come from a Builder. build
 * passes the builder to the constructor, which copies its values, inflates the layout, looks up
 * the views and wires the handlers, in that order. Forced mode makes the dialog non-cancelable,
 * keeps it open after the update tap, and turns the close icon into a plain onClose report;
 * otherwise the close icon and the update tap both dismiss it. The update button handler and the
 * dismiss callback are set only when a listener was given.
 */
package com.galbelix.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.widget.BaseDialog;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.aop.AopAutoTrackHelper;

public class VersionUpdateDialog extends BaseDialog {
  public static ChangeQuickRedirect changeQuickRedirect;
  private TextView titleView;
  private ImageView closeView;
  private TextView contentTextView;
  private TextView updateView;
  private boolean forceUpdate;
  /**
   * May be null; then the update button gets no click handler and no dismiss listener is set,
   * which is what lets onUpdateClick and onDismiss call it without a check.
   */
  private UpdateListener listener;
  private String content;

  public VersionUpdateDialog(Context context, Builder builder) {
    super(context);
    AppMethodBeat.i(20394);
    // applyBuilder must run first because initViews reads content and listener, and bindListeners
    // must follow initViews because it uses closeView.
    applyBuilder(builder);
    setContentLayout(R.layout.dialog_version_update);
    initViews();
    bindListeners();
    AppMethodBeat.o(20394);
  }

  private void applyBuilder(Builder builder) {
    AppMethodBeat.i(20395);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{builder}, this, changeQuickRedirect, false, 8273, new Class[]{Builder.class}, Void.TYPE);
    if (proxy.isSupported) {
      AppMethodBeat.o(20395);
    } else {

      // A null builder leaves the defaults: not forced, no content and no listener.
      if(builder == null) {
        AppMethodBeat.o(20395);
      } else {
        forceUpdate = builder.forceUpdate;
        listener = builder.listener;
        content = builder.content;
        AppMethodBeat.o(20395);
      }
    }
  }

  private void initViews() {
    AppMethodBeat.i(20396);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8274, new Class[0], Void.TYPE);
    if (proxy.isSupported) {
      AppMethodBeat.o(20396);
    } else {

      // Color 0 is fully transparent, so only the inflated layout is visible.
      setBackground(new ColorDrawable(0));
      titleView = (TextView) findViewById(R.id.titleTv);
      titleView.getPaint().setFakeBoldText(true);
      closeView = (ImageView) findViewById(R.id.closeIv);
      contentTextView = (TextView) findViewById(R.id.contentTv);
      contentTextView.setText(content);
      updateView = (TextView) findViewById(R.id.updateSingleTv);
      // Raises the close icon above its siblings so it draws on top where they overlap.
      closeView.bringToFront();
      if(listener == null) {
        AppMethodBeat.o(20396);
      } else {
        updateView.setOnClickListener(view -> onUpdateClick(view));
        setDismissListener(dialogInterface -> onDismiss(dialogInterface));
        AppMethodBeat.o(20396);
      }
    }
  }

  private void onUpdateClick(View view) {
    AppMethodBeat.i(20401);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8279, new Class[]{View.class}, Void.TYPE);
    if (proxy.isSupported) {
      // Click tracking runs on the patched path too, so taps are recorded either way.
      AopAutoTrackHelper.trackViewOnClick(view);
      AppMethodBeat.o(20401);
    } else {

      // The listener runs before any dismiss(), while the dialog is still showing. A forced
      // dialog stays open.
      listener.onUpdate();
      if(!forceUpdate) {
        dismiss();
      }
      AopAutoTrackHelper.trackViewOnClick(view);
      AppMethodBeat.o(20401);
    }
  }

  private void onDismiss(DialogInterface dialogInterface) {
    AppMethodBeat.i(20400);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dialogInterface}, this, changeQuickRedirect, false, 8278, new Class[]{DialogInterface.class}, Void.TYPE);
    if (proxy.isSupported) {
      AppMethodBeat.o(20400);
    } else {

      listener.onDismiss();
      AppMethodBeat.o(20400);
    }
  }

  private void bindListeners() {
    AppMethodBeat.i(20397);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8275, new Class[0], Void.TYPE);
    if (proxy.isSupported) {
      AppMethodBeat.o(20397);
    } else {

      if(forceUpdate) {
        // dialog comes from BaseDialog; with cancel turned off, the back key can't close a forced
        // prompt.
        dialog.setCancelable(false);
        closeView.setOnClickListener(view -> onListenerCloseClick(view));
      } else {
        // A non-forced close dismisses even without a listener; onClose is reserved for forced
        // mode.
        closeView.setOnClickListener(view -> onCloseClick(view));
      }
      AppMethodBeat.o(20397);
    }
  }

  private void onListenerCloseClick(View view) {
    AppMethodBeat.i(20399);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8277, new Class[]{View.class}, Void.TYPE);
    if (proxy.isSupported) {
      AopAutoTrackHelper.trackViewOnClick(view);
      AppMethodBeat.o(20399);
    } else {

      // Unlike the update and dismiss handlers, this one is wired whatever the listener, so it
      // must check for null.
      if(listener != null) {
        listener.onClose();
      }
      AopAutoTrackHelper.trackViewOnClick(view);
      AppMethodBeat.o(20399);
    }
  }

  private void onCloseClick(View view) {
    AppMethodBeat.i(20398);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 8276, new Class[]{View.class}, Void.TYPE);
    if (proxy.isSupported) {
      AopAutoTrackHelper.trackViewOnClick(view);
      AppMethodBeat.o(20398);
    } else {

      dismiss();
      AopAutoTrackHelper.trackViewOnClick(view);
      AppMethodBeat.o(20398);
    }
  }

  /**
   * onUpdate follows an update tap, onClose follows a close tap in forced mode only, and onDismiss
   * comes from the dialog's dismiss listener.
   */
  public interface UpdateListener {
    void onUpdate();

    void onClose();

    void onDismiss();
  }

  /**
   * Setters return the builder for chaining; unset values stay false or null.
   */
  public static class Builder {
    public static ChangeQuickRedirect changeQuickRedirect;
    private boolean forceUpdate;
    private String content;
    private UpdateListener listener;

    public Builder() {
    }

    public Builder setForceUpdate(boolean forceUpdate) {
      this.forceUpdate = forceUpdate;
      return this;
    }

    public Builder setContent(String content) {
      this.content = content;
      return this;
    }

    public Builder setListener(UpdateListener listener) {
      this.listener = listener;
      return this;
    }

    public VersionUpdateDialog build(Context context) {
      AppMethodBeat.i(20402);
      PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 8280, new Class[]{Context.class}, VersionUpdateDialog.class);
      if (proxy.isSupported) {
        VersionUpdateDialog versionUpdateDialog = (VersionUpdateDialog) proxy.result;
        AppMethodBeat.o(20402);
        return versionUpdateDialog;
      } else {

        // The dialog copies the three values now, so later builder changes don't affect it.
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(context, this);
        AppMethodBeat.o(20402);
        return versionUpdateDialog;
      }
    }
  }
}
