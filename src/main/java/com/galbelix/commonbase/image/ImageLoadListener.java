/*
 * Callbacks a media scan uses to deliver its item list, report a failure and signal completion.
 */
package com.galbelix.commonbase.image;

import com.galbelix.commonbase.model.ImageModel;

import java.util.ArrayList;

public interface ImageLoadListener {
    void onComplete();

    void onError(Throwable th);

    void onImagesLoaded(ArrayList<ImageModel> arrayList);
}
