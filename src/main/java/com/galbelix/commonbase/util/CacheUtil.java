/*
 * Finds the app's internal and external cache directories, adds up or deletes their contents, and
 * turns byte counts into text. getCacheSizeText and clearCache handle both directories through the
 * same two helpers: getFolderSize walks the tree and formatSize formats the total, while
 * deleteRecursively empties it. The external directory is only touched while Environment reports
 * MEDIA_MOUNTED. Every method first hands its arguments to PatchProxy with the shared
 * changeQuickRedirect field. If the result is marked supported, that value is returned instead of
 * running the body. AppMethodBeat.i and .o bracket each method with the same id on every return
 * path.
 */
package com.galbelix.commonbase.util;

import android.content.Context;
import android.os.Environment;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.logger.Logger;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 外部缓存目录，外部存储未挂载时返回 null
     * 相应外部缓存方法： getExternalCacheDir()
     */
    public static File getExternalCache() {
        AppMethodBeat.i(18345);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5845,
                new Class[0], File.class);
        if (proxyResult.isSupported) {
            File patched = (File) proxyResult.result;
            AppMethodBeat.o(18345);
            return patched;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Reads through the global AppContext rather than a passed Context, so it depends on
            // AppContext having been set up.
            File externalCacheDir = AppContext.getContext().getExternalCacheDir();
            AppMethodBeat.o(18345);
            return externalCacheDir;
        }
        AppMethodBeat.o(18345);
        return null;
    }

    /**
     * 内部缓存目录
     * 相应缓存方法： getCacheDir()
     */
    public static File getInternalCache() {
        AppMethodBeat.i(18346);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5846,
                new Class[0], File.class);
        if (proxyResult.isSupported) {
            File patched = (File) proxyResult.result;
            AppMethodBeat.o(18346);
            return patched;
        }
        // The internal cache is used without any storage-state check.
        File cacheDir = AppContext.getContext().getCacheDir();
        AppMethodBeat.o(18346);
        return cacheDir;
    }

    public static String getCacheSizeText(Context context) {
        AppMethodBeat.i(18347);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 5847,
                new Class[]{Context.class}, String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18347);
            return patched;
        }
        // 所有缓存文件的总大小
        String text;
        try {
            // A null external directory adds 0, because getFolderSize catches the failure on the
            // null file and returns its running total of 0.
            long size = getFolderSize(context.getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                size += getFolderSize(context.getExternalCacheDir());
            }
            // The long total is widened to double for formatSize. For example, 1,536 bytes becomes
            // "1.5KB".
            text = formatSize(size);
        } catch (Exception e) {
            Logger.error("CacheUtil", "Exception", e);
            AppMethodBeat.o(18347);
            return null;
        }
        AppMethodBeat.o(18347);
        return text;
    }

    public static void clearCache(Context context) {
        AppMethodBeat.i(18348);
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 5849,
                new Class[]{Context.class}, void.class).isSupported) {
            AppMethodBeat.o(18348);
            return;
        }
        // Only the directories' contents go. deleteRecursively empties the top directory but
        // leaves it in place, so the cache directories still exist afterwards.
        deleteRecursively(context.getCacheDir());
        // The result of each deleteRecursively call is ignored, so a partial failure is silent to
        // the caller.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
        AppMethodBeat.o(18348);
    }

    /**
     * 删除文件
     * @param file：文件或文件夹
     * @return true：删除成功；false：删除失败
     */
    public static boolean deleteRecursively(File file) {
        AppMethodBeat.i(18349);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{file}, null, changeQuickRedirect, true, 5851,
                new Class[]{File.class}, boolean.class);
        if (proxyResult.isSupported) {
            boolean patched = (Boolean) proxyResult.result;
            AppMethodBeat.o(18349);
            return patched;
        }
        // The directory passed in is emptied but not deleted itself; its subdirectories are removed
        // once emptied. Deletion stops at the first child that
        // fails, so later children are left. A null file counts as success.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children == null) {
                AppMethodBeat.o(18349);
                return true;
            }
            for (int i = 0; i < children.length; i++) {
                // The recursive call only empties a child directory, so the directory itself is
                // removed by the delete() below. A plain file is already deleted inside the
                // recursive call.
                File child = new File(file, children[i]);
                boolean success = deleteRecursively(child);
                if (success && child.isDirectory()) {
                    success = child.delete();
                }
                if (!success) {
                    AppMethodBeat.o(18349);
                    return false;
                }
            }
            AppMethodBeat.o(18349);
            return true;
        } else if (file != null && !file.isDirectory()) {
            boolean deleted = file.delete();
            AppMethodBeat.o(18349);
            return deleted;
        } else {
            AppMethodBeat.o(18349);
            return true;
        }
    }

    /**
     * 获取文件夹内所有文件的总大小
     */
    public static long getFolderSize(File file) throws Exception{
        AppMethodBeat.i(18350);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{file}, null, changeQuickRedirect, true, 5852,
                new Class[]{File.class}, long.class);
        if (proxyResult.isSupported) {
            long patched = (Long) proxyResult.result;
            AppMethodBeat.o(18350);
            return patched;
        }
        // Sizes are summed as file lengths, the bytes each file reports. Directory entries add
        // nothing of their own.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            // listFiles returns null when the path is not a readable directory, so that case
            // counts as an empty folder.
            if (fileList == null) {
                AppMethodBeat.o(18350);
                return 0L;
            }
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(18350);
        return size;
    }

    public static String formatSize(double size) {
        AppMethodBeat.i(18351);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Double(size)}, null, changeQuickRedirect,
                true, 5853, new Class[]{double.class}, String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18351);
            return patched;
        }
        //注意，通常换算标准有两种：1KB=1000B 和 1KB=1024B，这里使用 1KB=1024B。
        double kiloByte = size / 1024;
        // Anything under 1024 bytes, including 0 and negative values, reports as "0 KB". This is
        // the one result with a space before the unit.
        if (kiloByte < 1) {
            AppMethodBeat.o(18351);
            return "0 KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString keeps the decimal digits as printed. ROUND_HALF_UP
            // then keeps one place, so 1.25 KB becomes "1.3KB".
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            String text = result1.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            AppMethodBeat.o(18351);
            return text;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            String text = result2.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            AppMethodBeat.o(18351);
            return text;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            String text = result3.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
            AppMethodBeat.o(18351);
            return text;
        }
        // Values of 1 TB and up stay in TB with no larger unit, for example "2048.0TB".
        BigDecimal result4 = BigDecimal.valueOf(teraBytes);
        String text = result4.setScale(1, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
        AppMethodBeat.o(18351);
        return text;
    }
}
