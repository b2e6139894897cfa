package com.galbelix.commonbase.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens QQ's QR-code scanner; false when QQ can't take the link (not installed).
 */
public class QqScannerOpener {
    public static boolean openQqScanner(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://qrcode/scan_qrcode?version=1&src_type=app"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
