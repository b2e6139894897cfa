package com.xiaomi.bn.utils.coreutils;

import java.io.IOException;

/**
 * Reads bundled assets.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The UTF-8 text of the asset at path, or null when it cannot be read. */
    public static String readAssets(String path) {
        try {
            return ConvertUtils.inputStreamToString(AppContext.getContext().getAssets().open(path), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
