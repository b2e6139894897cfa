/*
 * Backend contract for requests: init with a Context, then submit a request or download it as a
 * Future<File>.
 */
package com.galbelix.commonbase.imageloader.loader;

import android.content.Context;

import com.galbelix.commonbase.imageloader.shape.ImageRequest;

import java.io.File;
import java.util.concurrent.Future;

public interface ImageDispatcher {
    void init(Context context);

    void submit(ImageRequest request);

    Future<File> downloadAsync(ImageRequest request);
}
