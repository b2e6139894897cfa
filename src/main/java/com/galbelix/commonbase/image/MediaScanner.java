/*
 * Queries external storage through MediaStore for either images or videos and hands the result to
 * registered listeners. scan records the media type and builds an RxJava stream whose query runs
 * on the io scheduler and is observed on the main thread. Success calls onImagesLoaded and then
 * onComplete on every listener, while failure calls onError only. The media type is copied when
 * the stream is built and reaches queryImages through a ThreadLocal, so a later scan cannot change
 * a query already under way. restartScan disposes the previous subscription before starting anew,
 * and queryVideoDuration is a separate synchronous lookup on the caller's thread.
 */
package com.galbelix.commonbase.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.model.ImageModel;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaScanner {
    /**
     * Matches a row by its file path; queryVideoDuration pairs it with DURATION_PROJECTION to read
     * one column.
     */
    private static String DATA_SELECTION = "_data=?";
    private static String[] DURATION_PROJECTION = {"duration"};
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Subscription of the latest scan. scan overwrites it without disposing, so only restartScan
     * cancels an earlier one.
     */
    public Disposable disposable;
    /**
     * Copy-on-write, so each notify loop iterates a snapshot, and a listener that adds or removes
     * listeners inside its callback does not break the loop. Duplicates are kept, and each copy
     * gets every callback.
     */
    private CopyOnWriteArrayList<ImageLoadListener> listeners;
    /**
     * 0 selects images and any other value selects videos. Set by scan() and captured when that
     * scan's query is built.
     */
    private int mediaType = 0;
    /** Media type of the scan whose query is running on the current thread. */
    private final ThreadLocal<Integer> queryMediaType = new ThreadLocal<>();
    private String tag = "";

    public MediaScanner() {
        AppMethodBeat.i(17719);
        this.listeners = new CopyOnWriteArrayList<>();
        AppMethodBeat.o(17719);
    }

    /**
     * Same lazy holder pattern: the JVM builds the instance once, when InstanceHolder is first
     * used.
     */
    public static MediaScanner getInstance() {
        AppMethodBeat.i(17720);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 5187, new Class[0], MediaScanner.class);
        if (proxy.isSupported) {
            MediaScanner mediaScanner = (MediaScanner) proxy.result;
            AppMethodBeat.o(17720);
            return mediaScanner;
        }
        MediaScanner mediaScanner2 = InstanceHolder.instance;
        AppMethodBeat.o(17720);
        return mediaScanner2;
    }

    public void addListener(ImageLoadListener imageLoadListener) {
        AppMethodBeat.i(17721);
        if (PatchProxy.proxy(new Object[]{imageLoadListener}, this, patchRedirect, false, 5188, new Class[]{ImageLoadListener.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17721);
            return;
        }
        // Null listeners are ignored rather than stored, so the notify loops never meet one.
        if (imageLoadListener != null) {
            this.listeners.add(imageLoadListener);
        }
        AppMethodBeat.o(17721);
    }

    public void removeListener(ImageLoadListener imageLoadListener) {
        AppMethodBeat.i(17722);
        if (PatchProxy.proxy(new Object[]{imageLoadListener}, this, patchRedirect, false, 5189, new Class[]{ImageLoadListener.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17722);
            return;
        }
        if (imageLoadListener != null) {
            this.listeners.remove(imageLoadListener);
        }
        AppMethodBeat.o(17722);
    }

    /**
     * Every listener receives the same list object, so changes one listener makes to it are seen
     * by the listeners after it.
     */
    private void notifySuccess(ArrayList<ImageModel> arrayList) {
        AppMethodBeat.i(17723);
        if (PatchProxy.proxy(new Object[]{arrayList}, this, patchRedirect, false, 5190, new Class[]{ArrayList.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17723);
            return;
        }
        Iterator<ImageLoadListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onImagesLoaded(arrayList);
        }
        AppMethodBeat.o(17723);
    }

    private void notifyError(Throwable th) {
        AppMethodBeat.i(17724);
        if (PatchProxy.proxy(new Object[]{th}, this, patchRedirect, false, 5191, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17724);
            return;
        }
        // The trace is printed once before listeners are told, and no onComplete follows an error.
        th.printStackTrace();
        Iterator<ImageLoadListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onError(th);
        }
        AppMethodBeat.o(17724);
    }

    private void notifyComplete() {
        AppMethodBeat.i(17725);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 5192, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17725);
            return;
        }
        Iterator<ImageLoadListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onComplete();
        }
        AppMethodBeat.o(17725);
    }

    public void restartScan(int i, String str) {
        AppMethodBeat.i(17726);
        if (PatchProxy.proxy(new Object[]{new Integer(i), str}, this, patchRedirect, false, 5193, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17726);
            return;
        }
        // Disposing first stops the old subscription from delivering to listeners once scan
        // replaces the disposable field; without it both scans could report. An absent or already
        // disposed subscription is left alone.
        Disposable current = this.disposable;
        if (!(current == null || current.isDisposed())) {
            this.disposable.dispose();
        }
        scan(i, str);
        AppMethodBeat.o(17726);
    }

    public void scan(int i, String str) {
        AppMethodBeat.i(17727);
        if (PatchProxy.proxy(new Object[]{new Integer(i), str}, this, patchRedirect, false, 5194, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17727);
            return;
        }
        // The start time travels with the result through handleResult to dispatchResults.
        long currentTimeMillis = System.currentTimeMillis();
        // mediaType must be set before loadImagesObservable runs, because that method copies it
        // into the stream.
        this.mediaType = i;
        this.tag = str;
        // observeOn moves both callbacks to the main thread, so listeners run there while the
        // query stays on the io thread. Errors, including exceptions thrown inside queryImages,
        // reach notifyError.
        this.disposable = loadImagesObservable(AppContext.getContext()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (Consumer<ArrayList<ImageModel>>) arrayList -> handleResult(currentTimeMillis, arrayList),
                (Consumer<Throwable>) th -> notifyError(th));
        AppMethodBeat.o(17727);
    }

    /**
     * Wraps dispatchResults so the success lambda has a single call to make.
     */
    private void handleResult(long j, ArrayList<ImageModel> arrayList) throws Exception {
        AppMethodBeat.i(17732);
        if (PatchProxy.proxy(new Object[]{new Long(j), arrayList}, this, patchRedirect, false, 5199, new Class[]{Long.TYPE, ArrayList.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17732);
            return;
        }
        dispatchResults(j, arrayList);
        AppMethodBeat.o(17732);
    }

    private void dispatchResults(long j, ArrayList<ImageModel> arrayList) {
        AppMethodBeat.i(17728);
        if (PatchProxy.proxy(new Object[]{new Long(j), arrayList}, this, patchRedirect, false, 5195, new Class[]{Long.TYPE, ArrayList.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17728);
            return;
        }
        // All listeners get onImagesLoaded before any of them gets onComplete.
        notifySuccess(arrayList);
        notifyComplete();
        AppMethodBeat.o(17728);
    }

    private Observable<ArrayList<ImageModel>> loadImagesObservable(Context context) {
        AppMethodBeat.i(17729);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 5196, new Class[]{Context.class}, Observable.class);
        if (proxy.isSupported) {
            Observable<ArrayList<ImageModel>> jVar = (Observable) proxy.result;
            AppMethodBeat.o(17729);
            return jVar;
        }
        // A one-item stream of the external Files collection URI, mapped through queryImages after
        // the Schedulers.io() step.
        int type = this.mediaType;
        // type was read from mediaType before this stream was built, so a scan started while this
        // query waits on the io scheduler does not switch its media type.
        Observable<ArrayList<ImageModel>> observable = Observable.just(MediaStore.Files.getContentUri("external")).subscribeOn(Schedulers.io())
                .map((Function<Uri, ArrayList<ImageModel>>) uri -> {
                    // The ThreadLocal carries the captured type into queryImages on the io thread.
                    // Removing it in finally keeps a pooled thread from carrying the value into
                    // later work, where queryImages falls back to mediaType.
                    queryMediaType.set(type);
                    try {
                        return queryImages(context, uri);
                    } finally {
                        queryMediaType.remove();
                    }
                });
        AppMethodBeat.o(17729);
        return observable;
    }

    /**
     * Runs on the caller's thread. It returns 0 for an empty or null path, when the provider
     * returns no cursor, or when no row matches. Otherwise it returns the first matching row's
     * duration, read with getInt and widened to long, so 65000 comes back as 65000L.
     */
    public long queryVideoDuration(Context context, String str) {
        AppMethodBeat.i(17730);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, str}, this, patchRedirect, false, 5197, new Class[]{Context.class, String.class}, Long.TYPE);
        if (proxy.isSupported) {
            long longValue = ((Long) proxy.result).longValue();
            AppMethodBeat.o(17730);
            return longValue;
        }
        long duration = 0;
        if (TextUtils.isEmpty(str)) {
            AppMethodBeat.o(17730);
            return 0;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DURATION_PROJECTION, DATA_SELECTION, new String[]{str}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
            }
            cursor.close();
        }
        AppMethodBeat.o(17730);
        return duration;
    }

    /** Lists images (media type 0) or videos (any other type) from external storage, newest first. */
    private ArrayList<ImageModel> queryImages(Context context, Uri uri) throws Exception {
        String[] selectionArgs;
        AppMethodBeat.i(17731);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, uri}, this, patchRedirect, false, 5198, new Class[]{Context.class, Uri.class}, ArrayList.class);
        if (proxy.isSupported) {
            ArrayList<ImageModel> arrayList = (ArrayList) proxy.result;
            AppMethodBeat.o(17731);
            return arrayList;
        }
        // During a scan the ThreadLocal holds the captured type, and any other caller gets the
        // current mediaType. A scan with type 0 asks for MEDIA_TYPE_IMAGE rows, and one with type
        // 1 asks for MEDIA_TYPE_VIDEO rows.
        Integer type = this.queryMediaType.get();
        if ((type != null ? type : this.mediaType) == 0) {
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else {
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        }
        // One media type per scan, empty files left out; date_added DESC puts the newest items first.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"date_added", "_display_name", "_id", "_data", "media_type"}, "media_type=? AND _size>0", selectionArgs, "date_added DESC");
        ArrayList<ImageModel> images = new ArrayList<>();
        // A null cursor yields an empty list rather than an error.
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            // Rows without a path are skipped, so every model has one.
            if (!TextUtils.isEmpty(path)) {
                String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                int rowMediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                ImageModel imageModel = new ImageModel(path, dateAdded, displayName);
                // The video flag comes from the row's own media_type column, not from the
                // requested type.
                imageModel.setIsVideo(rowMediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                images.add(imageModel);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        AppMethodBeat.o(17731);
        return images;
    }

    /**
     * Holder whose static initializer builds the single shared instance on first access.
     */
    public static class InstanceHolder {
        private static MediaScanner instance;

        static {
            AppMethodBeat.i(17733);
            instance = new MediaScanner();
            AppMethodBeat.o(17733);
        }
    }
}
