/*
 * Helpers for an image picker: grouping images into named folders, decoding a bitmap scaled down
 * to the screen, compressing a bitmap to a file, and starting the system crop and gallery pick
 * activities behind a storage permission request. buildFolderList uses getOrCreateFolder and
 * getParentFolderName to register each image in the shared ImageCache under two folder names.
 * pickImage requests the permission, then either opens the gallery or calls
 * showStoragePermissionDialog, whose buttons route to openAppSettings and dismissDialog. Most
 * methods first offer the call to the patch proxy and return its result when supported, and each
 * trace enter call is paired with an exit call on every return.
 */
package com.galbelix.commonbase.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.R;
import com.galbelix.commonbase.model.Folder;
import com.galbelix.commonbase.model.ImageModel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.BitmapUtils;
import com.xiaomi.bn.utils.coreutils.CloseUtils;
import com.xiaomi.bn.utils.coreutils.PermissionUtils;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;
import com.xiaomi.bn.utils.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {
    /**
     * Passed to the proxy call of every method of the outer class; the anonymous callback in
     * pickImage has its own field of the same name.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Adds every image to folderList and returns that list, or a new one when null. With an empty
     * list, folderName "All" and one image at /s/DCIM/a.jpg, the list grows to [All, DCIM] and the
     * video folder is then inserted to give [All, video, DCIM].
     */
    public static ArrayList<Folder> buildFolderList(ArrayList<Folder> folderList, ArrayList<ImageModel> imageList, String folderName) {
        AppMethodBeat.i(18415);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{folderList, imageList, folderName}, null, patchRedirect, true, 5937, new Class[]{ArrayList.class, ArrayList.class, String.class}, ArrayList.class);
        if (proxyResult.isSupported) {
            ArrayList<Folder> patchedList = (ArrayList) proxyResult.result;
            AppMethodBeat.o(18415);
            return patchedList;
        }
        if (folderList == null) {
            folderList = new ArrayList<>();
        }
        // Looked up without adding, so a missing video folder ends up at index 1 below rather than
        // appended at the end.
        Folder videoFolder = getOrCreateFolder(AppContext.getContext().getString(R.string.folder_video), folderList, false);
        if (imageList != null && !imageList.isEmpty()) {
            int size = imageList.size();
            for (int i = 0; i < size; i++) {
                ImageModel imageModel = imageList.get(i);
                // Each image goes into the given folder and into the folder named after its parent directory
                ImageCache.INSTANCE.addImage(getOrCreateFolder(folderName, folderList, true).getName(), imageModel);
                // A path with fewer than two segments gives an empty parent name, so such images
                // are filed under a folder with an empty name.
                ImageCache.INSTANCE.addImage(getOrCreateFolder(getParentFolderName(imageModel.getPath()), folderList, true).getName(), imageModel);
            }
        }
        // The size check keeps add(1, ...) from throwing IndexOutOfBoundsException on an empty
        // list; with no images and no folders, the method returns an empty list.
        if (folderList.size() >= 1 && !folderList.contains(videoFolder)) {
            folderList.add(1, videoFolder);
        }
        AppMethodBeat.o(18415);
        return folderList;
    }

    private static String getParentFolderName(String path) {
        AppMethodBeat.i(18416);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{path}, null, patchRedirect, true, 5938, new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            String patchedName = (String) proxyResult.result;
            AppMethodBeat.o(18416);
            return patchedName;
        }
        if (!TextUtils.isEmpty(path)) {
            // split takes a regex, so a backslash separator has to be escaped, while a forward
            // slash is used as given.
            String separatorRegex = File.separatorChar == '\\' ? "\\\\" : File.separator;
            // For "/s/DCIM/a.jpg" this gives ["", "s", "DCIM", "a.jpg"], and the second-to-last
            // entry "DCIM" is returned; for "/x/y/" the trailing empty string is dropped, giving
            // "x".
            String[] parts = path.split(separatorRegex);
            if (parts.length >= 2) {
                String parentName = parts[parts.length - 2];
                AppMethodBeat.o(18416);
                return parentName;
            }
        }
        AppMethodBeat.o(18416);
        return "";
    }

    /**
     * Returns the first folder whose name equals name, searching in list order; name must not be
     * null, because name.equals is called on it.
     */
    public static Folder getOrCreateFolder(String name, List<Folder> list, boolean addIfMissing) {
        AppMethodBeat.i(18417);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{name, list, new Byte(addIfMissing ? (byte) 1 : (byte) 0)}, null, patchRedirect, true, 5939, new Class[]{String.class, List.class, Boolean.TYPE}, Folder.class);
        if (proxyResult.isSupported) {
            Folder folder = (Folder) proxyResult.result;
            AppMethodBeat.o(18417);
            return folder;
        }
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Folder existingFolder = list.get(i);
                if (name.equals(existingFolder.getName())) {
                    AppMethodBeat.o(18417);
                    return existingFolder;
                }
            }
        }
        // With no match, a new Folder is created each call, and it joins the list only when the
        // list exists and addIfMissing is true, so with false repeated calls give separate
        // detached instances.
        Folder newFolder = new Folder(name);
        if (list != null && addIfMissing) {
            list.add(newFolder);
        }
        AppMethodBeat.o(18417);
        return newFolder;
    }

    public static Bitmap decodeSampledBitmap(String path) {
        AppMethodBeat.i(18418);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{path}, null, patchRedirect, true, 5940, new Class[]{String.class}, Bitmap.class);
        if (proxyResult.isSupported) {
            Bitmap bitmap = (Bitmap) proxyResult.result;
            AppMethodBeat.o(18418);
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int heightSample = 1;
        int widthSample = 1;
        // Doubles the factor until the scaled width fits the screen: width 4000 on a 1080 screen
        // goes 4000, 2000, 1000, giving 4.
        while (width / widthSample > screenWidth) {
            widthSample *= 2;
        }
        // The height is only looked at when the width already needs downsampling
        if (widthSample > 1) {
            while (height / heightSample > screenHeight) {
                heightSample *= 2;
            }
        }
        // The smaller factor wins, so height can only lower the sample: height 3000 on a 2340
        // screen gives 2, and min(4, 2) decodes at half size. When the width already fits, the
        // factor stays 1 whatever the height.
        options.inSampleSize = Math.min(widthSample, heightSample);
        options.inJustDecodeBounds = false;
        Bitmap decodeFile = BitmapFactory.decodeFile(path, options);
        AppMethodBeat.o(18418);
        return decodeFile;
    }

    /**
     * Writes the compressed bitmap to outputPath; falls back to the file at fallbackPath when nothing was written.
     */
    public static File compressImage(Bitmap bitmap, String fallbackPath, String outputPath, int i) {
        AppMethodBeat.i(18419);
        FileOutputStream fileOutputStream = null;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bitmap, fallbackPath, outputPath, new Integer(i)}, null, patchRedirect, true, 5941, new Class[]{Bitmap.class, String.class, String.class, Integer.TYPE}, File.class);
        if (proxyResult.isSupported) {
            File file = (File) proxyResult.result;
            AppMethodBeat.o(18419);
            return file;
        }
        // Stays null unless the bytes are written; the fallback below then applies, and null is
        // returned when fallbackPath is empty as well.
        File compressedFile = null;
        if (bitmap != null) {
            File outputFile = new File(outputPath);
            try {
                try {
                    // A failed createNewFile is only logged; opening the FileOutputStream next
                    // either creates the file or throws an IOException, which the catch below
                    // handles.
                    if (!outputFile.exists() && !outputFile.createNewFile()) {
                        Logger.log("ImageUploadUtils", "compressImage createNewFile fail.");
                    }
                    fileOutputStream = new FileOutputStream(outputFile);
                    // i is passed straight to BitmapUtils.compressToBytes; this method does
                    // nothing else with it.
                    byte[] bytes = BitmapUtils.compressToBytes(bitmap, i);
                    if (bytes != null) {
                        fileOutputStream.write(bytes);
                        // Set only after the write returns; a write that throws leaves it null, so
                        // a partly written output file is not returned.
                        compressedFile = outputFile;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                CloseUtils.closeQuietly(fileOutputStream);
                AppMethodBeat.o(18419);
                throw t;
            }
            CloseUtils.closeQuietly(fileOutputStream);
        }
        if (compressedFile == null && !TextUtils.isEmpty(fallbackPath)) {
            compressedFile = new File(fallbackPath);
        }
        AppMethodBeat.o(18419);
        return compressedFile;
    }

    /**
     * Starts the system crop activity for a square 240 by 240 crop that is written to file instead
     * of being returned in the result intent; the result arrives in the activity under request
     * code i.
     */
    public static void startCrop(Activity activity, Uri uri, File file, int i) {
        Uri outputUri;
        AppMethodBeat.i(18420);
        if (PatchProxy.proxy(new Object[]{activity, uri, file, new Integer(i)}, null, patchRedirect, true, 5943, new Class[]{Activity.class, Uri.class, File.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18420);
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", false);
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 a file URI may not be handed to another app, so a content URI from
            // FileProvider is used; its authority, the package name plus ".fileprovider", must
            // match a provider declared in the manifest or getUriForFile throws.
            outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(3);
            // Grants URI access to every activity that can handle the crop intent, so whichever
            // app runs the crop can write to outputUri.
            for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, 65536)) {
                activity.grantUriPermission(resolveInfo.activityInfo.packageName, outputUri, 3);
            }
        }
        activity.startActivityForResult(intent, i);
        AppMethodBeat.o(18420);
    }

    public static void showStoragePermissionDialog(final Activity activity) {
        AppMethodBeat.i(18421);
        if (PatchProxy.proxy(new Object[]{activity}, null, patchRedirect, true, 5944, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18421);
            return;
        }
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        // The settings action opens the app settings page through openAppSettings, and the cancel
        // action closes the dialog through dismissDialog.
        builder.setTitle(R.string.open_storage_permission).setMessage(R.string.open_image_failed_hint).addAction(0, R.string.go_to_setting, 0, (dialog, index) -> openAppSettings(dialog, index)).addAction(0, R.string.cancel, 2, (dialog, index) -> dismissDialog(dialog, index)).create().show();
        AppMethodBeat.o(18421);
    }

    private static void openAppSettings(QMUIDialog dialog, int index) {
        AppMethodBeat.i(18425);
        if (PatchProxy.proxy(new Object[]{dialog, new Integer(index)}, null, patchRedirect, true, 5948, new Class[]{QMUIDialog.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18425);
            return;
        }
        PermissionUtils.launchAppSettings();
        AppMethodBeat.o(18425);
    }

    private static void dismissDialog(QMUIDialog dialog, int index) {
        AppMethodBeat.i(18424);
        if (PatchProxy.proxy(new Object[]{dialog, new Integer(index)}, null, patchRedirect, true, 5947, new Class[]{QMUIDialog.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18424);
            return;
        }
        dialog.dismiss();
        AppMethodBeat.o(18424);
    }

    public static void pickImage(final Activity activity, final int requestCode) {
        AppMethodBeat.i(18422);
        if (PatchProxy.proxy(new Object[]{activity, new Integer(requestCode)}, null, patchRedirect, true, 5945, new Class[]{Activity.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18422);
            return;
        }
        // The rationale handler always continues the request through continueRequest, and the
        // callbacks below decide what follows from the user's answer.
        PermissionUtils.permission("android.permission.WRITE_EXTERNAL_STORAGE").rationale(decision -> continueRequest(decision)).callback(new PermissionUtils.PermissionResultCallback() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onGranted(List<String> granted) {
                AppMethodBeat.i(18426);
                if (PatchProxy.proxy(new Object[]{granted}, this, patchRedirect, false, 5949, new Class[]{List.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(18426);
                    return;
                }
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    // Launch failures, such as no app handling the pick intent, are only printed,
                    // and no result reaches the activity.
                    activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppMethodBeat.o(18426);
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied, List<String> remaining) {
                AppMethodBeat.i(18427);
                if (PatchProxy.proxy(new Object[]{deniedForever, denied, remaining}, this, patchRedirect, false, 5950, new Class[]{List.class, List.class, List.class}, Void.TYPE).isSupported) {
                    AppMethodBeat.o(18427);
                    return;
                }
                // The dialog is shown only for a permanent denial; an ordinary denial returns with
                // no feedback.
                if (deniedForever != null && deniedForever.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ImageUtils.showStoragePermissionDialog(activity);
                }
                AppMethodBeat.o(18427);
            }

            @Override
            public void onRequestFailed() {
                AppMethodBeat.i(18428);
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 5951, new Class[0], Void.TYPE).isSupported) {
                    AppMethodBeat.o(18428);
                    return;
                }
                // A failed request shows the same settings dialog as a permanent denial.
                ImageUtils.showStoragePermissionDialog(activity);
                AppMethodBeat.o(18428);
            }
        }).request();
        AppMethodBeat.o(18422);
    }

    private static void continueRequest(PermissionUtils.PermissionRequest.PermissionDecision permissionDecision) {
        AppMethodBeat.i(18423);
        if (PatchProxy.proxy(new Object[]{permissionDecision}, null, patchRedirect, true, 5946, new Class[]{PermissionUtils.PermissionRequest.PermissionDecision.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18423);
            return;
        }
        // Continues the permission request at once, with no rationale UI of its own.
        permissionDecision.proceed(true);
        AppMethodBeat.o(18423);
    }

    // The names the settings screen uses for pickImage, startCrop, decodeSampledBitmap and
    // compressImage.
    public static void pickFromAlbum(Activity activity, int requestCode) {
        pickImage(activity, requestCode);
    }

    public static void cropImage(Activity activity, Uri uri, File file, int requestCode) {
        startCrop(activity, uri, file, requestCode);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeSampledBitmap(path);
    }

    public static File compressToFile(Bitmap bitmap, String fallbackPath, String outputPath, int maxSize) {
        // maxSize reaches compressImage as its last argument, i.
        return compressImage(bitmap, fallbackPath, outputPath, maxSize);
    }
}
