/*
 * Stand-in for the Robust hot-patch runtime (com.meituan.robust), which is not served.
 * The build hash the patch server keys patches by: the text of the asset "robust.apkhash" that
 * Robust's build step writes, or "" when the package has none (as here).
 */
package com.meituan.robust;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RobustApkHashUtils {

    public static String readRobustApkHash(Context context) {
        try (InputStream in = context.getAssets().open("robust.apkhash")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }
}
