/*
 * Subclasses Glide's RequestBuilder for one transcode type and overrides both into methods, the
 * ImageView form and the generic Target form.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.content.Context;
import android.widget.ImageView;

public class GlideRequestBuilder<TransT> extends com.bumptech.glide.RequestBuilder<TransT> {
    /**
     * Passes all four arguments unchanged to the RequestBuilder constructor.
     */
    public GlideRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TransT> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.request.target.ViewTarget<ImageView, TransT> into(ImageView view) {
        return null;
    }


    @Override
    public <Y extends com.bumptech.glide.request.target.Target<TransT>> Y into(Y target) {
        return null;
    }
}
