/*
 * Shows a login prompt that offers WeChat login, plus phone login in debug builds, and accepts
 * either only while the agreement box is ticked. setCallback shows the dialog, posts true on the
 * "page_cell_play" event bus channel and records the show. Closing or cancelling posts false on
 * the same channel. A chosen login type goes to the presenter with a wrapper callback. On success,
 * the wrapper dismisses the dialog; it forwards every outcome to the caller's stored callback.
 */
package com.galbelix.account.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galbelix.account.AccountStatistics;
import com.galbelix.account.R;
import com.galbelix.account.mvp.LoginPresenter;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.util.AppEnvUtil;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.ToastUtils;

public class LoginDialog2 extends LoginDialog {
  private TextView titleView;
  private TextView subTitleView;
  private TextView wechatLoginView;
  private TextView phoneLoginView;
  private CheckBox agreementCheckBox;
  private LoginPresenter presenter;
  private LoginPresenter.LoginCallback callback;
  private String source = "";


  /**
   * Views and listeners are bound before the presenter is stored; this works because the presenter
   * is read only later, when a login button is clicked.
   */
  public LoginDialog2(Context context, LoginPresenter presenter) {
    super(context);
    initViews();
    this.presenter = presenter;
  }

  private void initViews() {
    titleView = (TextView) findViewById(R.id.tv_title);
    subTitleView = (TextView) findViewById(R.id.tv_sub_title);
    wechatLoginView = (TextView) findViewById(R.id.tv_wechat_login);
    phoneLoginView = (TextView) findViewById(R.id.tv_phone_login);
    agreementCheckBox = (CheckBox) findViewById(R.id.tv_agreement);

    wechatLoginView.setText(AppContext.getContext().getString(R.string.text_wechat_login));

    // Only debug mode forces the phone button visible; otherwise its visibility is whatever the
    // layout declares.
    if(AppEnvUtil.isDebugMode()){
      phoneLoginView.setVisibility(View.VISIBLE);
    }
    bindClickListeners();
  }

  public LoginDialog2 setContent(String title, String subTitle, String popupType) {
    titleView.setText(title);
    // A null or empty subtitle hides the view. popupType is not read here.
    if (TextUtils.isEmpty(subTitle)) {
      subTitleView.setVisibility(View.GONE);
    } else {
      subTitleView.setText(subTitle);
    }
    return this;
  }

  public LoginDialog2 setSource(String source) {
    this.source = source;
    return this;
  }

  /**
   * Besides storing the callback, this shows the dialog and reports the show using the current
   * source, so setContent and setSource must be called before it in a chain.
   */
  public LoginDialog2 setCallback(LoginPresenter.LoginCallback callback) {
    LiveEventBus.get("page_cell_play").post(true);


    show();
    trackPageShow();
    this.callback = callback;
    return this;
  }

  @Override
  public void dismiss() {
    // Posts false to balance the true posted when the dialog was shown.
    LiveEventBus.get("page_cell_play").post(false);
    super.dismiss();
  }

  /**
   * Outside-touch cancel is enabled, and the cancel listener also posts false so a cancel still
   * releases the event bus flag.
   */
  public LoginDialog2 bindProtocolLinks() {
    setCanceledOnTouchOutside(true);
    setCancelListener(dialog -> onCancel(dialog));
    return this;
  }

  private static void onCancel(DialogInterface dialog) {
    LiveEventBus.get("page_cell_play").post(false);
  }

  private void bindClickListeners() {
    findViewById(R.id.tv_wechat_login).setOnClickListener(this::onWechatLoginClick);
    phoneLoginView.setOnClickListener(this::onPhoneLoginClick);
    findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
  }

  /**
   * Reports the cancel choice before dismissing.
   */
  private void onCloseClick(View v) {
    reportDialogChoice(false);
    dismiss();
  }

  /**
   * Unlike WeChat login, the dialog stays open here until the presenter reports success and the
   * wrapper callback dismisses it.
   */
  private void onPhoneLoginClick(View v) {
    if (!(agreementCheckBox.isChecked())) {
      ToastUtils.showRes(R.string.login_check_agreement);
      return;
    }
    login(2);
    reportDialogChoice(true);
  }


  private void onWechatLoginClick(View v) {
    if (!(agreementCheckBox.isChecked())) {
      ToastUtils.showRes(R.string.login_check_agreement);
      return;
    }
    // When AppPrefs.alwaysFalse() returns true, this button starts type 2 instead of type 1.
    if(AppPrefs.alwaysFalse()){
      login(2);
    }else {
      login(1);
    }
    reportDialogChoice(true);
    dismiss();
  }

  // loginType: 1 for WeChat login, 2 for phone login
  private void login(int loginType) {
    // The wrapper keeps the dialog in control of dismissal on success, and the null checks let
    // callers omit a callback and still log in.
    presenter.setLoginType(loginType).setCallback(new LoginPresenter.LoginCallback() {
      @Override
      public void onSuccess() {
        dismiss();
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override
      public void onFailure() {
        if (callback != null) {
          callback.onFailure();
        }
      }
    });
  }

  private void trackPageShow() {
    AccountStatistics.INSTANCE.reportRegisterShow("登录弹窗页", source);
  }

  /**
   * A true choice logs the text of the confirm string resource, and false logs the cancel string.
   */
  private void reportDialogChoice(boolean choice) {
    AccountStatistics.INSTANCE.reportRegisterClick("登录弹窗页", choice ? AppContext.getContext().getString(
            (R.string.confirm)) : AppContext.getContext().getString(R.string.cancel));
  }
}
