package com.galbelix.commonbase.imageloader.glide;

import android.content.Context;
import android.widget.ImageView;

/**
 * Keeps the superclass constructor signature and passes all four arguments through unchanged.
 */
public class GlideRequestBuilder<TransT> extends com.bumptech.glide.j<TransT> {
    public GlideRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.k requestManager, Class<TransT> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.d.a.k<ImageView, TransT> a(ImageView view) {
        return null;
    }


    @Override
    public <Y extends com.bumptech.glide.d.a.j<TransT>> Y a(Y target) {
        return null;
    }
}
