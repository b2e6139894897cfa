/*
 * Hosts a web page in a WebViewContainer whose behaviour is set by intent extras, either built by
 * the static start helpers or supplied by other callers. initView inflates the layout, wires up
 * the title, file-chooser and long-press handling, reads the extras into fields and loads the URL.
 * initExtra then lays out for full screen or normal mode from those same fields. A file-chooser
 * request from the page is kept in filePathCallback, goes through a storage permission request and
 * an image picker, and is answered in onActivityResult or when the permission fails. Most methods
 * first ask PatchProxy whether a replacement handles the call, and skip their own body if it does.
 */
package com.galbelix.webview.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.base.CheckBackActivity;
import com.galbelix.commonbase.swipeback.SwipeBackHelper2;
import com.galbelix.commonbase.util.GlideImageUtils;
import com.galbelix.commonbase.util.ImageUtils;
import com.galbelix.commonbase.util.ShareHelper;
import com.galbelix.webview.WebViewContainer;
import com.galbelix.webview.WebViewEx;
import com.galbelix.webview.WebViewLayoutUtils;
import com.galbelix.webview.WebViewListener;
import com.galbelix.webview.R;
import com.miui.webkit_api.ValueCallback;
import com.miui.webkit_api.WebChromeClient;
import com.miui.webkit_api.WebView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.aop.AopAutoTrackHelper;
import com.xiaomi.bn.utils.coreutils.PermissionUtils;
import com.xiaomi.bn.utils.coreutils.StatusBarUtils;
import com.xiaomi.bn.utils.logger.Logger;

import java.util.List;

public class CommonWebViewActivity extends CheckBackActivity {
    /**
     * Passed to every PatchProxy.proxy check in this class.
     */
    public static ChangeQuickRedirect changeRedirect;
    /**
     * Owns the WebViewEx; the lifecycle callbacks below forward resume, pause and destroy to it.
     */
    protected WebViewContainer webViewContainer;
    private boolean showTitle;
    private String pageTitle;
    /**
     * Latest title reported by the page, falling back to pageTitle when the page reports an empty
     * one.
     */
    private String currentTitle;
    private boolean fullScreen;
    private String url;
    /**
     * Defaults to true, so back presses step through web history unless a non-empty "back_history"
     * extra says otherwise.
     */
    private boolean backHistory = true;
    private QMUITopBar topBar;
    private LinearLayout contentLayout;
    /**
     * Pending answer channel for the page's file chooser; set in onShowFileChooser, answered and
     * cleared in onActivityResult, or answered with null when permission fails.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public String getPageName() {
        return "CommonWebViewActivity";
    }

    /**
     * Convenience entry point with no menu; it delegates to startWithMenu with menu null, so no
     * right-hand button is added.
     */
    public static void start(Context context, CharSequence title, String url, boolean showTitle) {
        if (PatchProxy.proxy(new Object[]{context, title, url, new Byte(showTitle ? (byte)1 : (byte)0)}, (Object)null, changeRedirect, true, 8426, new Class[]{Context.class, CharSequence.class, String.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        startWithMenu(context, title, url, showTitle, (String)null);
    }

    /**
     * Starts the activity from any Context; buildIntent adds the new-task flag when the context is
     * not an Activity.
     */
    public static void startWithMenu(Context context, CharSequence title, String url, boolean showTitle, String menu) {
        if (PatchProxy.proxy(new Object[]{context, title, url, new Byte(showTitle ? (byte)1 : (byte)0), menu}, (Object)null, changeRedirect, true, 8427, new Class[]{Context.class, CharSequence.class, String.class, Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        context.startActivity(buildDefaultIntent(context, title, url, showTitle, menu));
    }

    /**
     * Packs the arguments under the extra keys that applyIntentExtras reads back: "page_title",
     * "url", "show_title", "menu" and "from_page".
     */
    private static Intent buildIntent(Context context, CharSequence title, String url, boolean showTitle, String menu, int fromPage) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, title, url, new Byte(showTitle ? (byte)1 : (byte)0), menu, fromPage}, (Object)null, changeRedirect, true, 8429, new Class[]{Context.class, CharSequence.class, String.class, Boolean.TYPE, String.class, Integer.TYPE}, Intent.class);
        if (result.isSupported) {
            return (Intent)result.result;
        } else {
            Intent intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("page_title", title);
            intent.putExtra("url", url);
            intent.putExtra("show_title", showTitle);
            intent.putExtra("menu", menu);
            intent.putExtra("from_page", fromPage);
            if (!(context instanceof Activity)) {
                // FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(268435456);
            }

            return intent;
        }
    }

    /**
     * Fills in fromPage as -1 for callers that don't supply an origin page.
     */
    private static Intent buildDefaultIntent(Context context, CharSequence title, String url, boolean showTitle, String menu) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, title, url, new Byte(showTitle ? (byte)1 : (byte)0), menu}, (Object)null, changeRedirect, true, 8430, new Class[]{Context.class, CharSequence.class, String.class, Boolean.TYPE, String.class}, Intent.class);
        return result.isSupported ? (Intent)result.result : buildIntent(context, title, url, showTitle, menu, -1);
    }

    @Override
    public void applyTheme() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8431, new Class[0], Void.TYPE).isSupported) {
            super.applyTheme();
            // Registers WebViewEx's class name with SwipeBackHelper2's ignore list after the base
            // theme is applied.
            SwipeBackHelper2.ignoreViewClass(WebViewEx.class.getName());
        }
    }

    @Override
    public void initView() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8432, new Class[0], Void.TYPE).isSupported) {
            this.setContentView(R.layout.activity_common_web_view);
            this.topBar = (QMUITopBar)this.findViewById(R.id.general_action_bar);
            this.contentLayout = (LinearLayout)this.findViewById(R.id.content_layout);
            this.webViewContainer = (WebViewContainer)this.findViewById(R.id.web_view_container);
            this.webViewContainer.setWebViewListener(new WebViewListener() {
                public static ChangeQuickRedirect changeRedirect;

                @Override
                public void onPageFinished(String url) {
                }

                @Override
                public void onReceivedTitle(String title) {
                    if (!PatchProxy.proxy(new Object[]{title}, this, changeRedirect, false, 8446, new Class[]{String.class}, Void.TYPE).isSupported) {
                        // A title from the page fills the top bar only when titles are enabled and
                        // the caller gave none. After that pageTitle is non-empty, so later titles
                        // no longer change the bar.
                        if (CommonWebViewActivity.this.showTitle && TextUtils.isEmpty(CommonWebViewActivity.this.pageTitle)) {
                            CommonWebViewActivity.this.pageTitle = title;
                            CommonWebViewActivity.this.topBar.setVisibility(View.VISIBLE);
                            CommonWebViewActivity.this.topBar.setTitle(CommonWebViewActivity.this.pageTitle);
                        }

                        CommonWebViewActivity.this.currentTitle = title;
                        if (TextUtils.isEmpty(CommonWebViewActivity.this.currentTitle)) {
                            CommonWebViewActivity.this.currentTitle = CommonWebViewActivity.this.pageTitle;
                        }
                    }

                }

                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{view, filePathCallback, params}, this, changeRedirect, false, 8447, new Class[]{WebView.class, ValueCallback.class, WebChromeClient.FileChooserParams.class}, Boolean.TYPE);
                    if (result.isSupported) {
                        return (Boolean)result.result;
                    } else {
                        CommonWebViewActivity.this.filePathCallback = filePathCallback;
                        CommonWebViewActivity.this.requestStoragePermissionAndPickImage();
                        return true;
                    }
                }
            });
            // Long presses on the web view go to onWebViewLongClick, which offers share and save
            // for images.
            this.webViewContainer.getWebViewEx().setOnLongClickListener(view -> {
                return this.onWebViewLongClick(view);
            });
            this.applyIntentExtras();
            // applyIntentExtras must run before this line because it reads url, showTitle and
            // pageTitle from the intent. This load and onReceivedTitle both depend on those
            // values.
            this.webViewContainer.loadUrl(this.url);
        }
    }

    /**
     * Reads the WebView's hit test for the pressed point and opens a share-or-save menu only for
     * an image with a non-empty URL. It returns true in every unpatched case, so the long press is
     * consumed even when no menu appears.
     */
    private boolean onWebViewLongClick(View view) {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{view}, this, changeRedirect, false, 8444, new Class[]{View.class}, Boolean.TYPE);
        if (patchResult.isSupported) {
            return (Boolean)patchResult.result;
        } else {
            WebView.HitTestResult result = this.webViewContainer.getWebViewEx().getHitTestResult();
            if (result != null) {
                int type = result.getType();
                final String extra = result.getExtra();
                // 5 is the hit test type of an image
                if (type == 5 && !TextUtils.isEmpty(extra)) {
                    final String[] pictureItems = new String[]{this.getString(R.string.pic_share_wechat), this.getString(R.string.dialog_message_save)};
                    (new QMUIDialog.MenuDialogBuilder(this)).addItems((String[])pictureItems, new DialogInterface.OnClickListener() {
                        public static ChangeQuickRedirect changeRedirect;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PatchProxy.proxy(new Object[]{dialog, new Integer(which)}, this, changeRedirect, false, 8448, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
                                AopAutoTrackHelper.trackDialog(dialog, which);
                            } else {
                                // Item 0 is the share entry and passes the image URL to
                                // ShareHelper with type 2. Item 1, the save entry, hands the same
                                // URL to GlideImageUtils.saveImage.
                                if (which == 0) {
                                    ShareHelper.shareItemDirect(2, extra, null, null);
                                } else {
                                    GlideImageUtils.saveImage(CommonWebViewActivity.this, extra);
                                }

                                dialog.dismiss();
                                AopAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }
                    }).addAction(this.getString(R.string.dialog_negative_button), (QMUIDialogAction.ActionListener) (dialog, index) -> {
                        dismissDialog(dialog, index);
                    }).create().show();
                }
            }

            return true;
        }
    }

    /**
     * Handler for the menu's cancel action; it only closes the dialog.
     */
    private static void dismissDialog(QMUIDialog dialog, int index) {
        if (!PatchProxy.proxy(new Object[]{dialog, new Integer(index)}, (Object)null, changeRedirect, true, 8445, new Class[]{QMUIDialog.class, Integer.TYPE}, Void.TYPE).isSupported) {
            dialog.dismiss();
        }
    }

    /**
     * Copies the intent extras into fields and builds the top bar. It reads getExtras() without a
     * null check, so the intent must carry extras.
     */
    private void applyIntentExtras() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8433, new Class[0], Void.TYPE).isSupported) {
            Bundle extras = this.getIntent().getExtras();
            // Converting through String.valueOf accepts both a boolean extra and a string one. For
            // example, true or "true" gives true, and a missing key gives "null", which is false.
            this.showTitle = Boolean.valueOf(String.valueOf(extras.get("show_title")));
            String menu = extras.getString("menu");
            this.pageTitle = extras.getString("page_title");
            // Falls back to a "title" extra for callers that use that key instead of "page_title".
            if (TextUtils.isEmpty(this.pageTitle)) {
                this.pageTitle = extras.getString("title");
            }

            this.fullScreen = Boolean.valueOf(String.valueOf(extras.get("full_screen")));
            // Only a non-empty string extra overrides the default. When the result is true, the
            // base class's back check is turned off so back presses can walk the web history.
            if (extras.containsKey("back_history") && !TextUtils.isEmpty(extras.getString("back_history"))) {
                this.backHistory = Boolean.valueOf(extras.getString("back_history"));
                if (this.backHistory) {
                    this.setCheckBackEnabled(false);
                }
            }

            this.url = extras.getString("url");
            // The bar starts hidden and is shown only when there is a title to show and the page
            // is not full screen. onReceivedTitle can still reveal it later.
            this.topBar.setVisibility(View.GONE);
            if (!this.fullScreen && this.showTitle && !TextUtils.isEmpty(this.pageTitle)) {
                this.topBar.setVisibility(View.VISIBLE);
                this.topBar.setTitle(this.pageTitle);
                this.topBar.setTitleGravity(19);
                this.topBar.addLeftBackImageButton().setOnClickListener(view -> {
                    this.onBackClick(view);
                });
            }

            // A "share" menu adds a share button whose click is only recorded by
            // AopAutoTrackHelper. A "more" menu adds nothing and only logs.
            if ("share".equals(menu)) {
                this.topBar.addRightImageButton(R.drawable.icon_action_bar_share, -1).setOnClickListener(view -> {
                    onShareClick(view);
                });
            } else if ("more".equals(menu)) {
                Logger.debug("now not support more menu");
            }

        }
    }

    /**
     * Closes the activity from the top bar's back button, skipping web history.
     */
    private void onBackClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeRedirect, false, 8443, new Class[]{View.class}, Void.TYPE).isSupported) {
            AopAutoTrackHelper.trackViewOnClick(view);
        } else {
            this.finish();
            AopAutoTrackHelper.trackViewOnClick(view);
        }
    }

    private static void onShareClick(View view) {
        AopAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void initExtra() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8434, new Class[0], Void.TYPE).isSupported) {
            super.initExtra();
            WebViewLayoutUtils.applyFullScreen(this.contentLayout, this.fullScreen);
            if (!this.fullScreen) {
                StatusBarUtils.setStatusBarColor(this, 0, 0);
                StatusBarUtils.addMarginTopEqualStatusBarHeight(this.contentLayout);
                StatusBarUtils.setStatusBarLightMode(this, true);
            } else {
                StatusBarUtils.setStatusBarColor(this, 0, 0);
                this.contentLayout.requestLayout();
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8435, new Class[0], Void.TYPE).isSupported) {
            // Because && binds tighter than ||, the container handles back either when history
            // navigation is on and it can go back, or whenever it asks to handle back itself.
            // Otherwise the activity's normal back runs.
            if (this.backHistory && this.webViewContainer.canGoBack() || this.webViewContainer.shouldHandleBack()) {
                this.webViewContainer.handleBack();
            } else {
                super.onBackPressed();
            }

        }
    }

    @Override
    public void onResume() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8436, new Class[0], Void.TYPE).isSupported) {
            super.onResume();
            this.webViewContainer.onResume();
        }
    }

    @Override
    public void onPause() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8437, new Class[0], Void.TYPE).isSupported) {
            super.onPause();
            this.webViewContainer.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{requestCode, resultCode, data}, this, changeRedirect, false, 8439, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code of the image chooser
        if (requestCode == 102) {
            if (this.filePathCallback == null) {
                return;
            }

            Uri[] results = null;
            // -1 is Activity.RESULT_OK. A cancelled pick or missing data leaves results null,
            // which tells the page that nothing was chosen.
            if (resultCode == -1 && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];

                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string replaces any clip-data URIs. For example, three clip items plus a
                // data string end up as a one-element array holding only the parsed data string.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            this.filePathCallback.onReceiveValue(results);
            this.filePathCallback = null;
        }

    }

    @Override
    public void onDestroy() {
        // The container is torn down before the base class finishes destruction.
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8440, new Class[0], Void.TYPE).isSupported) {
            this.webViewContainer.onDestroy();
            super.onDestroy();
        }
    }

    /**
     * Requests read access to storage and, once it is granted, opens an image picker. Every
     * failure path sends null to the pending callback so the page's chooser is not left waiting.
     */
    private void requestStoragePermissionAndPickImage() {
        if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8441, new Class[0], Void.TYPE).isSupported) {
            // The rationale step always proceeds straight to the system request, without
            // explaining anything to the user first.
            PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE").rationale((decision) -> {
                allowPermissionRequest(decision);
            }).callback(new PermissionUtils.PermissionResultCallback() {
                public static ChangeQuickRedirect changeRedirect;

                @Override
                public void onCancelled() {
                    if (!PatchProxy.proxy(new Object[0], this, changeRedirect, false, 8451, new Class[0], Void.TYPE).isSupported) {
                        CommonWebViewActivity.this.filePathCallback.onReceiveValue(null);
                        ImageUtils.showStoragePermissionDialog(CommonWebViewActivity.this);
                    }
                }

                @Override
                public void onGranted(List<String> permissionsGranted) {
                    if (!PatchProxy.proxy(new Object[]{permissionsGranted}, this, changeRedirect, false, 8449, new Class[]{List.class}, Void.TYPE).isSupported) {
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("image/*");
                        // Uses request code 102, which is the code onActivityResult matches to
                        // find this result.
                        CommonWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 102);
                    }
                }

                @Override
                public void onDenied(List<String> permissionsGranted, List<String> permissionsPermanentlyDenied, List<String> permissionsDeniedNeverAskAgain) {
                    if (!PatchProxy.proxy(new Object[]{permissionsGranted, permissionsPermanentlyDenied, permissionsDeniedNeverAskAgain}, this, changeRedirect, false, 8450, new Class[]{List.class, List.class, List.class}, Void.TYPE).isSupported) {
                        CommonWebViewActivity.this.filePathCallback.onReceiveValue(null);
                        // The explanation dialog is shown only when the first list passed to
                        // onDenied contains the storage permission. The null answer to the page is
                        // sent either way.
                        if (permissionsGranted != null && permissionsGranted.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                            ImageUtils.showStoragePermissionDialog(CommonWebViewActivity.this);
                        }

                    }
                }
            }).request();
        }
    }

    /**
     * Lets the permission request continue by calling proceed(true) on the decision.
     */
    private static void allowPermissionRequest(PermissionUtils.OnRationaleListener.PermissionDecision decision) {
        if (!PatchProxy.proxy(new Object[]{decision}, (Object)null, changeRedirect, true, 8442, new Class[]{PermissionUtils.OnRationaleListener.PermissionDecision.class}, Void.TYPE).isSupported) {
            decision.proceed(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // After the base handling, the focus change is reported to AppMethodBeat.
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this, hasFocus);
    }
}
