/*
 * Shows and hides the soft keyboard through the InputMethodManager of a view's context. Hiding
 * needs a window token, and showing needs a focused view.
 */
package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /**
     * The manager is looked up from the caller's context on every call; nothing is cached.
     */
    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of the focused view, or of the window when nothing has focus. */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // The decor view stands in when nothing has focus, so there is still a window token to
        // hide the keyboard from.
        hideSoftInput(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            // The input method shows the keyboard for the focused view, so focus is requested
            // first. SHOW_IMPLICIT marks the request as not made directly by the user.
            view.requestFocus();
            imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
