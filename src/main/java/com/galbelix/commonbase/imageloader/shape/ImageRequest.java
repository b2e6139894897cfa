/*
 * Describes one image load as a flat set of options. Callers fill a Builder, whose chain of
 * setters and aliases only records values. into(View), into(Target) or download then copies the
 * builder's state into a new ImageRequest and passes it, through submit or downloadAsync, to the
 * dispatcher from ImageLoader.getInstance. After construction the request only exposes getters.
 * submit, downloadAsync, setUrl, both into methods and download first ask PatchProxy and return
 * its result when isSupported is set.
 */
package com.galbelix.commonbase.imageloader.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.imageloader.loader.ImageLoader;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;
import java.util.concurrent.Future;

public class ImageRequest {
    public static ChangeQuickRedirect patchRedirect;
    private Context context;
    private int borderWidth;
    private int overrideWidth;
    private int overrideHeight;
    private int placeholderRes;
    private Animation animation;
    private ViewPropertyTransition.Animator transitionOptions;
    private ScaleType scaleType;
    private int errorRes;
    private int retryCount;
    private boolean crossFade;
    private int placeholderDrawableRes;
    /**
     * Set by Builder.setUrl when the URL ends with "gif".
     */
    private boolean gif;
    private boolean fadeIn;
    private int resourceId;
    private String tag;
    private String url;
    private CornerType cornerType;
    /**
     * The constructor copies the builder's array reference, so the request and the builder share
     * one array.
     */
    private int[] margins;
    private boolean border;
    private int borderColor;
    private String cacheKey;
    private String fileName;
    private File file;
    /**
     * Separate from roundCornerRadius; the builder's cornerRadius(int) alias sets
     * roundCornerRadius, not this field.
     */
    private int cornerRadius;
    private int roundRadius;
    private float ratio;
    private boolean preload;
    private boolean sharpen;
    private boolean blur;
    private boolean grayscale;
    private String label;
    private boolean circleCrop;
    private boolean asBitmap;
    private boolean roundCorner;
    private int roundCornerRadius;
    private View targetView;
    private Target requestTarget;
    private Transformation<Bitmap> transformation;

    /**
     * Copies every builder field once, so later builder calls do not change this request. Objects
     * held by reference, such as margins, the target View, the Target and the Transformation, stay
     * shared.
     */
    public ImageRequest(Builder builder) {
        AppMethodBeat.i(17418);
        this.context = builder.context;
        this.url = builder.url;
        this.ratio = builder.ratio;
        this.cacheKey = builder.cacheKey;
        this.file = builder.file;
        this.resourceId = builder.resourceId;
        this.tag = builder.tag;
        this.label = builder.label;
        this.fileName = builder.fileName;
        this.targetView = builder.targetView;
        this.requestTarget = builder.requestTarget;
        this.scaleType = builder.scaleType;
        this.overrideWidth = builder.overrideWidth;
        this.overrideHeight = builder.overrideHeight;
        this.placeholderRes = builder.placeholderRes;
        this.transitionOptions = builder.transitionOptions;
        this.animation = builder.animation;
        this.crossFade = builder.crossFade;
        this.errorRes = builder.errorRes;
        this.fadeIn = builder.fadeIn;
        this.cornerRadius = builder.cornerRadius;
        this.sharpen = builder.sharpen;
        this.placeholderDrawableRes = builder.placeholderDrawableRes;
        this.asBitmap = builder.asBitmap;
        this.gif = builder.gif;
        this.roundRadius = builder.roundRadius;
        this.retryCount = builder.retryCount;
        this.circleCrop = builder.circleCrop;
        this.roundCorner = builder.roundCorner;
        this.roundCornerRadius = builder.roundCornerRadius;
        this.cornerType = builder.cornerType;
        this.margins = builder.margins;
        this.border = builder.border;
        this.borderColor = builder.borderColor;
        this.borderWidth = builder.borderWidth;
        this.preload = builder.preload;
        this.blur = builder.blur;
        this.grayscale = builder.grayscale;
        this.transformation = builder.transformation;
        AppMethodBeat.o(17418);
    }


    /**
     * Hands this request to the dispatcher from ImageLoader.getInstance, which creates that
     * dispatcher on first use; ImageLoader.init is not called on the way.
     */
    public void submit() {
        AppMethodBeat.i(17419);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4850, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17419);
        } else {
            ImageLoader.getInstance().submit(this);
            AppMethodBeat.o(17419);
        }
    }


    /**
     * Returns the dispatcher's Future unchanged; completion and failure are up to the dispatcher.
     */
    public Future<File> downloadAsync() {
        AppMethodBeat.i(17420);
        PatchProxyResult proxy =  PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4851, new Class[0], Future.class);
        if (proxy.isSupported) {
            Future<File> result = (Future) proxy.result;
            AppMethodBeat.o(17420);
            return result;
        } else {
            Future<File> future = ImageLoader.getInstance().downloadAsync(this);
            AppMethodBeat.o(17420);
            return future;
        }
    }


    /**
     * The Context given to ImageLoader.newRequest or the Builder constructor; the request keeps a
     * reference to it.
     */
    public Context getContext() {
        return context;
    }


    public boolean isAsBitmap() {
        return asBitmap;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public File getFile() {
        return file;
    }

    public int getPlaceholderDrawableRes() {
        return placeholderDrawableRes;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Null unless into(View) was called on the builder, either for this request or on an earlier
     * reuse.
     */
    public View getTargetView() {
        return targetView;
    }

    /**
     * Null unless into(Target) was called on the builder this request came from.
     */
    public Target getRequestTarget() {
        return requestTarget;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * The string exactly as last passed to setUrl or its aliases, possibly null.
     */
    public String getUrl() {
        return url;
    }


    /**
     * 0 after size() or when no override size was set.
     */
    public int getOverrideWidth() {
        return overrideWidth;
    }


    public int getOverrideHeight() {
        return overrideHeight;
    }


    /**
     * Separate from getPlaceholderDrawableRes; the placeholder aliases set only the other one.
     */
    public int getPlaceholderRes() {
        return placeholderRes;
    }


    public Animation getAnimation() {
        return animation;
    }


    public ViewPropertyTransition.Animator getTransitionOptions() {
        return transitionOptions;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public boolean isSharpen() {
        return sharpen;
    }


    public float getRatio() {
        return ratio;
    }


    /**
     * True once any setUrl call, direct or through an alias, got a URL ending in "gif".
     */
    public boolean isGif() {
        return gif;
    }


    public int getRoundRadius() {
        return roundRadius;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }


    /**
     * Set by setCircleCrop and by its aliases circle, circleCrop and asCircle.
     */
    public boolean isCircleCrop() {
        return circleCrop;
    }


    /**
     * cornerRadius, corner, radius and roundedCorners turn this on as well as setting the radius.
     */
    public boolean isRoundCorner() {
        return roundCorner;
    }

    public CornerType getCornerType() {
        return cornerType;
    }


    /**
     * Set by setRoundCornerRadius and by the cornerRadius aliases.
     */
    public int getRoundCornerRadius() {
        return roundCornerRadius;
    }


    /**
     * Returns the shared array itself, not a copy.
     */
    public int[] getMargins() {
        return margins;
    }


    public boolean isBorder() {
        return border;
    }


    /**
     * Used together with isBorder; setting the color alone does not turn isBorder on.
     */
    public int getBorderColor() {
        return borderColor;
    }


    public int getBorderWidth() {
        return borderWidth;
    }


    /**
     * Set by the builder's preline method.
     */
    public boolean isPreload() {
        return preload;
    }

    public boolean isBlur() {
        return blur;
    }


    public boolean isGrayscale() {
        return grayscale;
    }


    /**
     * The same Transformation object that was given to transform or setTransformation.
     */
    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    /**
     * Collects options through chained calls; option methods return the builder so calls can be
     * chained. Its fields mirror those of ImageRequest and are copied into it by the ImageRequest
     * constructor.
     */
    public static class Builder {
        private Context context;
        private String url;
        private String cacheKey;
        private File file;
        private int resourceId;
        private String tag;
        private View targetView;
        private Target requestTarget;
        private int overrideWidth;
        public static ChangeQuickRedirect patchRedirect;
        private int overrideHeight;
        private int placeholderRes;
        private String label;
        private Animation animation;
        private ViewPropertyTransition.Animator transitionOptions;
        private boolean crossFade;
        private int errorRes;
        private boolean fadeIn;
        private int cornerRadius;
        private boolean sharpen;
        private int placeholderDrawableRes;
        private boolean asBitmap;
        private String fileName;
        private ScaleType scaleType;
        private int roundRadius;
        private float ratio;
        private boolean gif;
        private int retryCount;
        private boolean circleCrop;
        private boolean roundCorner;
        private int roundCornerRadius;
        private CornerType cornerType;
        private boolean border;
        private int borderColor;
        private int borderWidth;
        private boolean preload;
        private int[] margins;
        private boolean blur;
        private boolean grayscale;
        private Transformation<Bitmap> transformation;

        /**
         * scaleType starts as CENTER_CROP.
         */
        public Builder(Context context) {
            this.scaleType = ScaleType.CENTER_CROP;
            this.context = context;
        }

        /**
         * Example: "a/b.gif" sets gif to true; "a/b.GIF" does not, since endsWith is
         * case-sensitive, and neither does "a.gif?x=1". gif is never cleared here, so setting a
         * non-gif URL after a gif one leaves it true.
         */
        public ImageRequest.Builder setUrl(String url) {
            AppMethodBeat.i(17421);
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url}, this, patchRedirect, false, 4852, new Class[]{String.class}, ImageRequest.Builder.class);
            if (proxyResult.isSupported) {
                ImageRequest.Builder result = (Builder) proxyResult.result;
                AppMethodBeat.o(17421);
                return result;
            } else {
                this.url = url;
                // The null check lets setUrl(null) clear url without throwing.
                if (url != null && url.endsWith("gif")) {
                    this.gif = true;
                }
                AppMethodBeat.o(17421);
                return this;
            }
        }


        public ImageRequest.Builder setOverrideSize(int overrideWidth, int overrideHeight) {
            this.overrideWidth = overrideWidth;
            this.overrideHeight = overrideHeight;
            return this;
        }

        /**
         * Every placeholder alias ends here, so all of them set placeholderDrawableRes and leave
         * placeholderRes as it was.
         */
        public ImageRequest.Builder setPlaceholderDrawableRes(int placeholderDrawableRes) {
            this.placeholderDrawableRes = placeholderDrawableRes;
            return this;
        }


        /**
         * Flags like this one can only be turned on; no method here turns them off, so a reused
         * builder keeps them for later requests.
         */
        public ImageRequest.Builder enableCrossFade() {
            this.crossFade = true;
            return this;
        }


        public ImageRequest.Builder setAsBitmap() {
            this.asBitmap = true;
            return this;
        }


        public ImageRequest.Builder setCircleCrop() {
            this.circleCrop = true;
            return this;
        }

        public ImageRequest.Builder setRoundCorner() {
            this.roundCorner = true;
            return this;
        }


        /**
         * Only stores the radius; cornerRadius(int) also turns roundCorner on.
         */
        public ImageRequest.Builder setRoundCornerRadius(int roundCornerRadius) {
            this.roundCornerRadius = roundCornerRadius;
            return this;
        }

        public ImageRequest.Builder setCornerType(CornerType cornerType) {
            this.cornerType = cornerType;
            return this;
        }


        /**
         * Only turns the flag on; width and color come from setBorderWidth and setBorderColor.
         */
        public ImageRequest.Builder setBorder() {
            this.border = true;
            return this;
        }


        public ImageRequest.Builder setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }


        public ImageRequest.Builder setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }


        public ImageRequest.Builder setBlur() {
            this.blur = true;
            return this;
        }


        public ImageRequest.Builder setGrayscale() {
            this.grayscale = true;
            return this;
        }

        /**
         * Keeps the reference, so the same Transformation object goes into every request built
         * afterwards.
         */
        public ImageRequest.Builder setTransformation(Transformation<Bitmap> transformation) {
            this.transformation = transformation;
            return this;
        }

        // The forms the feed, user, home, publish and account screens call.
        public ImageRequest.Builder load(String url) { return setUrl(url); }

        /**
         * Like load(String), goes through setUrl, so the gif check applies.
         */
        public ImageRequest.Builder url(String url) { return setUrl(url); }

        public ImageRequest.Builder from(String url) { return setUrl(url); }

        /** The source is already set by from, so this only continues the chain. */
        public ImageRequest.Builder load() { return this; }

        /**
         * Returns the builder, not an ImageRequest; a request is only made by into or download.
         */
        public ImageRequest.Builder build() { return this; }

        public ImageRequest.Builder placeholder(int resId) { return setPlaceholderDrawableRes(resId); }

        public ImageRequest.Builder setPlaceholder(int resId) { return setPlaceholderDrawableRes(resId); }

        public ImageRequest.Builder placeHolder(int resId) { return setPlaceholderDrawableRes(resId); }

        public ImageRequest.Builder centerCrop() {
            this.scaleType = ScaleType.CENTER_CROP;
            return this;
        }

        public ImageRequest.Builder circle() { return setCircleCrop(); }

        public ImageRequest.Builder circleCrop() { return setCircleCrop(); }

        public ImageRequest.Builder asCircle() { return setCircleCrop(); }

        public ImageRequest.Builder roundCorner() { return setRoundCorner(); }

        /**
         * Example: cornerRadius(8) sets roundCorner to true and roundCornerRadius to 8; corner,
         * radius and roundedCorners all end here.
         */
        public ImageRequest.Builder cornerRadius(int radius) { return setRoundCorner().setRoundCornerRadius(radius); }

        public ImageRequest.Builder corner(int radius) { return cornerRadius(radius); }

        public ImageRequest.Builder radius(int radius) { return cornerRadius(radius); }

        public ImageRequest.Builder roundedCorners(int radius) { return cornerRadius(radius); }

        public ImageRequest.Builder cornerType(CornerType type) { return setCornerType(type); }

        public ImageRequest.Builder corners(CornerType type) { return setCornerType(type); }

        public ImageRequest.Builder override(int width, int height) { return setOverrideSize(width, height); }

        public ImageRequest.Builder resize(int width, int height) { return setOverrideSize(width, height); }

        /** No override: the image is sized to its target view. */
        public ImageRequest.Builder size() { return setOverrideSize(0, 0); }

        public ImageRequest.Builder withBorder() { return setBorder(); }

        public ImageRequest.Builder borderWidth(int width) { return setBorderWidth(width); }

        public ImageRequest.Builder borderColor(int color) { return setBorderColor(color); }

        public ImageRequest.Builder asBitmap() { return setAsBitmap(); }

        public ImageRequest.Builder transform(Transformation<Bitmap> transformation) { return setTransformation(transformation); }

        /** Also preloads the image into Glide's caches. */
        public ImageRequest.Builder preline() {
            this.preload = true;
            return this;
        }

        /**
         * The builder can be reused: each into or download call makes a new request from its
         * current state. A target stored here stays on the builder, so a later into(Target) yields a
         * request with both targets set.
         */
        public void into(View targetView) {
            AppMethodBeat.i(17422);
            if (PatchProxy.proxy(new Object[]{targetView}, this, patchRedirect, false, 4858, new Class[]{View.class}, Void.TYPE).isSupported) {
                AppMethodBeat.o(17422);
            } else {
                // Stored on the builder before the request is made, since the ImageRequest
                // constructor reads it from there.
                this.targetView = targetView;
                (new ImageRequest(this)).submit();
                AppMethodBeat.o(17422);
            }
        }


        /**
         * Mirrors into(View), storing the Target instead of the View.
         */
        public void into(Target requestTarget) {
            AppMethodBeat.i(17423);
            if (PatchProxy.proxy(new Object[]{requestTarget}, this, patchRedirect, false, 4859, new Class[]{Target.class}, Void.TYPE).isSupported) {
                AppMethodBeat.o(17423);
            } else {
                this.requestTarget = requestTarget;
                (new ImageRequest(this)).submit();
                AppMethodBeat.o(17423);
            }
        }


        /**
         * Builds a request from the current state, including any View or Target left by earlier
         * into calls, and returns the dispatcher's Future without calling submit.
         */
        public Future<File> download() {
            AppMethodBeat.i(17424);
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4860, new Class[0], Future.class);
            if (proxyResult.isSupported) {
                Future<File> result = (Future) proxyResult.result;
                AppMethodBeat.o(17424);
                return result;
            } else {
                Future<File> future = (new ImageRequest(this)).downloadAsync();
                AppMethodBeat.o(17424);
                return future;
            }
        }
    }
}
