/*
 * Reads and writes the clipboard as plain text, always through the system clipboard service of the
 * application context.
 */
package com.xiaomi.bn.utils.coreutils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain-text clipboard access.
 */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    private static ClipboardManager manager() {
        return (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyText(CharSequence text) {
        // A null text is stored as an empty string. Every copy gets the label "text".
        manager().setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    /** The first clip item as text, or "" when the clipboard is empty. */
    public static CharSequence getText() {
        ClipData clip = manager().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns non-text items, such as a URI or an intent, into text, so the
        // caller gets a string back for those too.
        CharSequence text = clip.getItemAt(0).coerceToText(AppContext.getContext());
        return text == null ? "" : text;
    }
}
