/*
 * Saves remote images to the shared Pictures folder and loads images with Glide. saveImage
 * requests the storage permission, then on the callback's onGranted downloads the image, moves it
 * into Pictures/news with a suffix chosen from its detected type, asks the media scanner to index
 * it and shows a toast. The helpers nested in that callback are chained by an RxJava pipeline, and
 * any throw goes to onSaveError. displayImage delegates to displayImageWithOptions, which builds
 * Glide RequestOptions from the cache flag, crop offsets and size. loadImageSized submits a sized
 * bitmap request without a view.
 */
package com.galbelix.commonbase.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.galbelix.commonbase.R;
import com.galbelix.commonbase.imageloader.loader.ImageLoader;
import com.galbelix.commonbase.imageloader.glide.RequestManagerFactory;
import com.galbelix.commonbase.util.transform.CenterCropWithOffset;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.FileUtils;
import com.xiaomi.bn.utils.coreutils.PermissionUtils;
import com.xiaomi.bn.utils.coreutils.ToastUtils;
import com.xiaomi.bn.utils.logger.Logger;

import java.io.File;
import java.util.List;

/**
 * Helpers for saving and displaying images.
 */
public class GlideImageUtils {
    /**
     * Consulted by every PatchProxy.proxy call in this class. When a call reports isSupported, the
     * method returns the proxy's result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void saveImage(Context context, String url) {
        // AppMethodBeat.i and AppMethodBeat.o bracket each method with the same id. Every exit
        // path, including early returns and throws, calls o first, so any new return must do the
        // same to keep the pair matched.
        AppMethodBeat.i(18429);
        if (PatchProxy.proxy(new Object[]{context, url}, null, changeQuickRedirect, true, 5952, new Class[]{Context.class, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18429);
            return;
        }
        // For example, if the public pictures directory is /storage/emulated/0/Pictures, images
        // end up in /storage/emulated/0/Pictures/news.
        String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "news";
        // The decision handler always allows the request through grantPermission. Only the
        // callback's three methods decide what happens next, and nothing runs until start() is
        // called at the end of this chain.
        PermissionUtils.request("android.permission.WRITE_EXTERNAL_STORAGE").withDecision(decision -> grantPermission(decision)).withCallback(new PermissionUtils.PermissionResultCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Blocks on get() until the download finishes, so it must only run off the main
            // thread, as the io scheduler in onGranted ensures.
            private static File downloadImage(String url2, String tag) throws Exception {
                AppMethodBeat.i(18440);
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{url2, tag}, null, changeQuickRedirect, true, 5963, new Class[]{String.class, String.class}, File.class);
                if (proxy.isSupported) {
                    File file = (File) proxy.result;
                    AppMethodBeat.o(18440);
                    return file;
                }
                File file2 = (File) ImageLoader.newRequest(AppContext.getContext()).setUrl(url2).download().get();
                AppMethodBeat.o(18440);
                return file2;
            }

            private static File moveToDir(String str2, File imageFile) throws Exception {
                AppMethodBeat.i(18439);
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str2, imageFile}, null, changeQuickRedirect, true, 5962, new Class[]{String.class, File.class}, File.class);
                if (proxy.isSupported) {
                    File file = (File) proxy.result;
                    AppMethodBeat.o(18439);
                    return file;
                }
                // Type 1 from ImageTypeDetector gives ".gif" and every other value gives ".jpg". A
                // downloaded file named abc therefore becomes abc.gif or abc.jpg inside the target
                // directory.
                String imageSuffix = ImageTypeDetector.getImageType(imageFile) == 1 ? ".gif" : ".jpg";
                String fileName = imageFile.getName() + imageSuffix;
                File targetFile = new File(str2, fileName);
                // The cancel check is shouldCancel, which returns false, so the move is never
                // cancelled. A false result from moveFile becomes a RuntimeException, which the
                // pipeline routes to onSaveError.
                if (FileUtils.moveFile(imageFile, targetFile, () -> shouldCancel())) {
                    AppMethodBeat.o(18439);
                    return targetFile;
                }
                RuntimeException runtimeException = new RuntimeException("saveImage moveFile error");
                AppMethodBeat.o(18439);
                throw runtimeException;
            }

            private static void scanAndNotify(Context context2, File saveFile) throws Exception {
                AppMethodBeat.i(18438);
                if (PatchProxy.proxy(new Object[]{context2, saveFile}, null, changeQuickRedirect, true, 5961, new Class[]{Context.class, File.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(18438);
                    return;
                }
                // Runs on the main thread because of observeOn in onGranted, which the toast
                // needs. The scan broadcast lets the gallery index the new file.
                context2.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(saveFile)));
                ToastUtils.showRes(R.string.save_image_success_hint);
                AppMethodBeat.o(18438);
            }

            private static void onSaveError(Throwable e) throws Exception {
                AppMethodBeat.i(18437);
                if (PatchProxy.proxy(new Object[]{e}, null, changeQuickRedirect, true, 5960, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(18437);
                    return;
                }
                // The same failure toast is used for download, move, denial and request errors, so
                // users can't tell them apart. Only the stack trace shows the cause.
                ToastUtils.showRes(R.string.save_image_failed_hint);
                e.printStackTrace();
                AppMethodBeat.o(18437);
            }

            // Passed to FileUtils.moveFile as its cancel check. The constant false lets every move
            // run to the end.
            private static boolean shouldCancel() {
                return false;
            }

            @Override // com.xiaomi.bn.utils.coreutils.PermissionUtils.PermissionResultCallback
            public void onGranted(List<String> list) {
                // subscribeOn(io) keeps the blocking download and the file move off the caller's
                // thread. observeOn(mainThread) moves both the success and the error handlers back
                // onto the UI thread.
                AppMethodBeat.i(18434);
                if (PatchProxy.proxy(new Object[]{list}, this, changeQuickRedirect, false, 5957, new Class[]{List.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(18434);
                    return;
                }
                // Steps run in order: download, move into saveDir, then scan and notify. A throw in
                // either of the first two skips the rest and goes to onSaveError.
                io.reactivex.Observable.just(url).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .map((io.reactivex.functions.Function<String, File>) tag -> downloadImage(url, tag))
                        .map((io.reactivex.functions.Function<File, File>) file -> moveToDir(saveDir, file))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((io.reactivex.functions.Consumer<File>) file -> scanAndNotify(context, file),
                                (io.reactivex.functions.Consumer<Throwable>) e -> onSaveError(e));
                // The subscription is neither stored nor disposed, so the save keeps running after
                // this method returns, even if the caller goes away.
                AppMethodBeat.o(18434);
            }

            @Override // com.xiaomi.bn.utils.coreutils.PermissionUtils.PermissionResultCallback
            public void onDenied(List<String> list, List<String> list2, List<String> list3) {
                AppMethodBeat.i(18435);
                if (PatchProxy.proxy(new Object[]{list, list2, list3}, this, changeQuickRedirect, false, 5958, new Class[]{List.class, List.class, List.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(18435);
                    return;
                }
                // The denial is logged under the "SaveImageUtils" tag and the user sees the
                // generic failure toast.
                ToastUtils.showRes(R.string.save_image_failed_hint);
                Logger.logError("SaveImageUtils", "onDenied: saveImage failed. permission denied");
                AppMethodBeat.o(18435);
            }

            @Override // com.xiaomi.bn.utils.coreutils.PermissionUtils.PermissionResultCallback
            public void onRequestError() {
                AppMethodBeat.i(18436);
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5959, new Class[0], Void.TYPE).isSupported) {
                    AppMethodBeat.o(18436);
                    return;
                }
                ToastUtils.showRes(R.string.save_image_failed_hint);
                Logger.logError("SaveImageUtils", "onDenied: saveImage failed. permission request error");
                AppMethodBeat.o(18436);
            }
        }).start();
        AppMethodBeat.o(18429);
    }

    private static void grantPermission(PermissionUtils.PermissionRequest.PermissionDecision decision) {
        AppMethodBeat.i(18433);
        if (PatchProxy.proxy(new Object[]{decision}, null, changeQuickRedirect, true, 5956, new Class[]{PermissionUtils.PermissionRequest.PermissionDecision.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18433);
            return;
        }
        // Passing true lets the permission request go ahead without any extra prompt from this
        // code.
        decision.allow(true);
        AppMethodBeat.o(18433);
    }

    /**
     * Fetches url as a bitmap at width by height and caches its source data on disk (DATA). The
     * returned future is not kept, so the only lasting effect is on Glide's caches.
     */
    public static void loadImageSized(String url, int width, int height) {
        AppMethodBeat.i(18430);
        if (PatchProxy.proxy(new Object[]{url, Integer.valueOf(width), Integer.valueOf(height)}, null, changeQuickRedirect, true, 5953, new Class[]{String.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18430);
            return;
        }
        ((com.bumptech.glide.RequestBuilder) RequestManagerFactory.getRequestManager(AppContext.getContext())
                .asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).load(url).submit(width, height);
        AppMethodBeat.o(18430);
    }

    /**
     * Same as displayImageWithOptions with both crop offsets set to 0.
     */
    public static void displayImage(ImageView imageView, String url, boolean cacheable,
                                    int placeholder, int width, int height) {
        AppMethodBeat.i(18431);
        if (PatchProxy.proxy(new Object[]{imageView, url, Byte.valueOf(cacheable ? (byte) 1 : (byte) 0),
                Integer.valueOf(placeholder), Integer.valueOf(width), Integer.valueOf(height)}, null,
                changeQuickRedirect, true, 5954, new Class[]{ImageView.class, String.class, Boolean.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE},
                Void.TYPE).isSupported) {
            AppMethodBeat.o(18431);
            return;
        }
        displayImageWithOptions(imageView, url, cacheable, placeholder, width, height, 0.0f, 0.0f);
        AppMethodBeat.o(18431);
    }

    public static void displayImageWithOptions(ImageView imageView, String url,
                                               boolean cacheable, int placeholder, int width, int height,
                                               float offsetX, float offsetY) {
        AppMethodBeat.i(18432);
        if (PatchProxy.proxy(new Object[]{imageView, url, Byte.valueOf(cacheable ? (byte) 1 : (byte) 0),
                Integer.valueOf(placeholder), Integer.valueOf(width), Integer.valueOf(height),
                Float.valueOf(offsetX), Float.valueOf(offsetY)}, null, changeQuickRedirect, true,
                5955, new Class[]{ImageView.class, String.class, Boolean.TYPE, Integer.TYPE,
                        Integer.TYPE, Integer.TYPE, Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18432);
            return;
        }
        // Cacheable requests keep the source data on disk and use the default executor.
        // Non-cacheable ones skip the disk cache and run on Glide's animation pool.
        com.bumptech.glide.request.RequestOptions hVar = (com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(cacheable ? com.bumptech.glide.load.engine.DiskCacheStrategy.DATA : com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .useAnimationPool(!cacheable);
        // optionalTransform applies the offset center crop only where a bitmap transform applies.
        // The placeholder resource shows until the load completes.
        com.bumptech.glide.request.RequestOptions hVarB = hVar.optionalTransform(new CenterCropWithOffset(offsetY, offsetX)).placeholder(placeholder);
        // Override only when both sizes are positive. For example, 0 by 200 keeps Glide's default
        // sizing, which is taken from the view.
        if (width > 0 && height > 0) {
            hVarB = hVarB.override(width, height);
        }
        // clearOnDetach clears the request when imageView leaves the window, so a recycled or
        // removed view does not receive a late bitmap.
        RequestManagerFactory.getRequestManager(imageView.getContext()).asBitmap().load(url)
                .apply(hVarB)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView).clearOnDetach());
        AppMethodBeat.o(18432);
    }
}
