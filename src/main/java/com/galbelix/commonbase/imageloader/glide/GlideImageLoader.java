/*
 * Turns an ImageRequest into a Glide load. submit builds request options, a typed RequestBuilder
 * with its source, an ordered list of transformations and a transition, then sends the load into
 * the request's target or ImageView. init hands ApplicationGlideModule a registrar that routes
 * String models through StringLoader and GlideUrl fetches through the shared OkHttp client.
 * downloadAsync works apart from submit and fetches only the URL as a File. Each method first
 * offers the call to PatchProxy, returning its result when it is supported, and pairs
 * AppMethodBeat.i with AppMethodBeat.o on every exit path.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.imageloader.loader.ImageDispatcher;
import com.galbelix.commonbase.imageloader.loader.ImageLoader;
import com.galbelix.commonbase.imageloader.shape.CornerType;
import com.galbelix.commonbase.imageloader.shape.ImageRequest;
import com.galbelix.commonbase.imageloader.shape.ImageShape;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Holds no instance fields, so one loader can serve any number of requests; all per-load state
 * lives in the ImageRequest and the Glide builders.
 */
public class GlideImageLoader implements ImageDispatcher {
    public static ChangeQuickRedirect patchRedirect;

    @Override
    public void init(Context context) {
        AppMethodBeat.i(17453);
        if (PatchProxy.proxy(new Object[]{context}, this, patchRedirect, false, 4892, new Class[]{Context.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17453);
            return;
        }
        // init does not touch any Registry itself; it only hands ApplicationGlideModule a
        // registrar that forwards to registerComponents.
        ApplicationGlideModule.setRegistrar((applicationContext, glide, registry) ->
                registerComponents(applicationContext, glide, registry));
        AppMethodBeat.o(17453);
    }

    private static void registerComponents(Context applicationContext, Glide glide, Registry registry) {
        AppMethodBeat.i(17461);
        if (PatchProxy.proxy(new Object[]{applicationContext, glide, registry}, null, patchRedirect, true, 4905, new Class[]{Context.class, Glide.class, Registry.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17461);
            return;
        }
        // prepend puts StringLoader ahead of Glide's built-in String loaders, so String models try
        // it first, including the url, cache key, label, tag and empty-string sources from
        // buildRequestBuilder.
        registry.prepend(String.class, InputStream.class, new StringLoader.Factory());
        // replace drops the existing GlideUrl-to-InputStream loaders, so network fetches use the
        // single client from OkHttpClientProvider with its timeouts, interceptors and DNS.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory(OkHttpClientProvider.getOkHttpClient()));
        AppMethodBeat.o(17461);
    }

    @Override
    public void submit(ImageRequest imageRequest) {
        AppMethodBeat.i(17454);
        if (PatchProxy.proxy(new Object[]{imageRequest}, this, patchRedirect, false, 4893, new Class[]{ImageRequest.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17454);
            return;
        }

        // A request whose context is destroyed returns here, before Glide.with in
        // buildRequestBuilder is ever reached.
        if (ImageLoader.isContextDestroyed(imageRequest.getContext())) {
            AppMethodBeat.o(17454);
            return;
        }

        // Order of assembly: options are built first, then the typed and sourced builder, then the
        // transformations are attached, then the options are applied, then the thumbnail and
        // transition are set.
        RequestOptions requestOptions = buildRequestOptions(imageRequest);
        RequestBuilder requestBuilder = buildRequestBuilder(imageRequest);
        List<Transformation> transformations = buildTransformations(imageRequest);
        if (!transformations.isEmpty()) {
            requestBuilder.transform(new MultiTransformation(transformations));
        }
        requestBuilder.apply(requestOptions);

        // getRatio is used as a thumbnail size multiplier, so 0.25 also requests a quarter-size
        // copy; zero or a negative value adds no thumbnail.
        if (imageRequest.getRatio() > 0) {
            requestBuilder.thumbnail(imageRequest.getRatio());
        }

        applyThumbnailOrTransform(imageRequest, requestBuilder);
        // A bitmap request with its own target is sent to that target. Otherwise only an
        // ImageView target view receives the image; any other view with no target gets nothing
        // here.
        if (imageRequest.isAsBitmap() && imageRequest.getRequestTarget() != null) {
            requestBuilder.into(imageRequest.getRequestTarget());
        } else if (imageRequest.getTargetView() instanceof ImageView) {
            requestBuilder.into((ImageView) imageRequest.getTargetView());
        }

        // isPreload only adds a preload call on the same builder; it does not stop the into calls
        // above.
        if (imageRequest.isPreload()) {
            requestBuilder.preload();
        }
        AppMethodBeat.o(17454);
    }

    @Override
    public Future<File> downloadAsync(ImageRequest imageRequest) {
        AppMethodBeat.i(17455);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imageRequest}, this, patchRedirect, false, 4894, new Class[]{ImageRequest.class}, Future.class);
        if (result.isSupported) {
            Future future = (Future) result.result;
            AppMethodBeat.o(17455);
            return future;
        }
        // Uses the application context through RequestManagerFactory rather than the request's
        // context, and takes only the URL from the request; its shape, scale and option fields
        // play no part. The FutureTarget itself is handed back as the Future.
        com.bumptech.glide.request.FutureTarget<File> futureTarget = RequestManagerFactory.getRequestManager(AppContext.getContext())
                .asFile()
                .load(imageRequest.getUrl())
                .submit();
        AppMethodBeat.o(17455);
        return futureTarget;
    }


    //构建requestOptions支持的一些属性
    private RequestOptions buildRequestOptions(ImageRequest imageRequest) {
        AppMethodBeat.i(17456);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imageRequest}, this, patchRedirect, false, 4895, new Class[]{ImageRequest.class}, RequestOptions.class);
        if (result.isSupported) {
            RequestOptions requestOptions = (RequestOptions) result.result;
            AppMethodBeat.o(17456);
            return requestOptions;
        }

        // Starts from fresh options and reassigns the value each option call returns, so every
        // setting below builds on the one before.
        RequestOptions requestOptions = new RequestOptions();
        // The grayscale flag only turns on the animation pool, and the blur flag only turns off
        // the disk cache; neither adds a transformation here.
        if (imageRequest.isGrayscale()) requestOptions = requestOptions.useAnimationPool(true);
        if (imageRequest.isBlur())
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        // The placeholder and retry count take effect only when above zero.
        if (imageRequest.getPlaceholderDrawableRes() > 0)
            requestOptions = requestOptions.placeholder(imageRequest.getPlaceholderDrawableRes());
        if (imageRequest.getRetryCount() > 0)
            requestOptions = requestOptions.error(imageRequest.getRetryCount());
        // Override applies only when both sizes are nonzero, so 200 x 0 keeps the source size.
        if (imageRequest.getOverrideWidth() != 0 && imageRequest.getOverrideHeight() != 0)
            requestOptions = requestOptions.override(imageRequest.getOverrideWidth(), imageRequest.getOverrideHeight());
        // A request-level transformation set on the request goes into the options, in addition to
        // the list built in buildTransformations.
        if (imageRequest.getTransformation() != null)
            requestOptions = requestOptions.transform(imageRequest.getTransformation());

        applyPriority(imageRequest, requestOptions);
        AppMethodBeat.o(17456);
        return requestOptions;
    }


    private void applyPriority(ImageRequest imageRequest, RequestOptions requestOptions) {
        AppMethodBeat.i(17457);
        if (PatchProxy.proxy(new Object[]{imageRequest, requestOptions}, this, patchRedirect, false, 4896, new Class[]{ImageRequest.class, RequestOptions.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17457);
            return;
        }

        // getErrorRes selects the priority: 1 gives LOW, 2 NORMAL and 3 HIGH, and any other value,
        // 0 included, gives IMMEDIATE.
        switch (imageRequest.getErrorRes()) {
            case 1:
                requestOptions.priority(Priority.LOW);
                break;
            case 2:
                requestOptions.priority(Priority.NORMAL);
                break;
            case 3:
                requestOptions.priority(Priority.HIGH);
                break;
            default:
                requestOptions.priority(Priority.IMMEDIATE);
        }
        AppMethodBeat.o(17457);
    }


    private void applyThumbnailOrTransform(ImageRequest imageRequest, RequestBuilder requestBuilder) {
        AppMethodBeat.i(17458);
        if (PatchProxy.proxy(new Object[]{imageRequest, requestBuilder}, this, patchRedirect, false, 4897, new Class[]{ImageRequest.class, RequestBuilder.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17458);
            return;
        }

        // Only the first matching choice sets a transition: a positive getPlaceholderRes used as
        // an animation resource, then transition options, then a view animation, then cross-fade.
        // With none of these, no transition is set.
        if (imageRequest.getPlaceholderRes() > 0) {
            requestBuilder.transition(com.bumptech.glide.GenericTransitionOptions.with(imageRequest.getPlaceholderRes()));
        } else if (imageRequest.getTransitionOptions() != null) {
            requestBuilder.transition(com.bumptech.glide.GenericTransitionOptions.with(imageRequest.getTransitionOptions()));
        } else if (imageRequest.getAnimation() != null) {
            requestBuilder.transition(com.bumptech.glide.GenericTransitionOptions.with(new com.bumptech.glide.request.transition.ViewAnimationFactory(imageRequest.getAnimation())));
        } else if (imageRequest.isCrossFade()) { //设置淡入淡出
            // Cross-fade uses a different transition for a bitmap request, matching the
            // builder type chosen in buildRequestBuilder.
            if (imageRequest.isAsBitmap()) {
                requestBuilder.transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade());
            } else {
                requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            }
        }
        AppMethodBeat.o(17458);
    }

    //获取请求建造器并设置加载源
    private RequestBuilder buildRequestBuilder(ImageRequest imageRequest) {
        AppMethodBeat.i(17459);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imageRequest}, this, patchRedirect, false, 4898, new Class[]{ImageRequest.class}, RequestBuilder.class);
        if (result.isSupported) {
            RequestBuilder requestBuilder = (RequestBuilder) result.result;
            AppMethodBeat.o(17459);
            return requestBuilder;
        }

        // Glide.with on the request's own context ties the load to that context's lifecycle.
        RequestManager requestManager = Glide.with(imageRequest.getContext());
        RequestBuilder requestBuilder;
        // asBitmap is checked before isGif, so a request with both flags gets the first
        // builder.
        if (imageRequest.isAsBitmap()) {
            requestBuilder = requestManager.asBitmap();
        } else if (imageRequest.isGif()) {
            requestBuilder = requestManager.asGif();
        } else {
            requestBuilder = requestManager.asDrawable();
        }

        // The first non-empty source wins, in the order url, cache key, file name parsed as a Uri,
        // positive resource id, File, label, tag. A request with both a url and a File loads the
        // url.
        if (!TextUtils.isEmpty(imageRequest.getUrl())) {
            requestBuilder.load(imageRequest.getUrl());
        } else if (!TextUtils.isEmpty(imageRequest.getCacheKey())) {
            requestBuilder.load(imageRequest.getCacheKey());
        } else if (!TextUtils.isEmpty(imageRequest.getFileName())) {
            requestBuilder.load(Uri.parse(imageRequest.getFileName()));
        } else if (imageRequest.getResourceId() > 0) {
            requestBuilder.load(Integer.valueOf(imageRequest.getResourceId()));
        } else if (imageRequest.getFile() != null) {
            requestBuilder.load(imageRequest.getFile());
        } else if (!TextUtils.isEmpty(imageRequest.getLabel())) {
            requestBuilder.load(imageRequest.getLabel());
        } else if (!TextUtils.isEmpty(imageRequest.getTag())) {
            requestBuilder.load(imageRequest.getTag());
        } else {
            // With no source at all, an empty String is loaded, which goes through the String
            // loaders registered above.
            requestBuilder.load("");
        }
        AppMethodBeat.o(17459);
        return requestBuilder;
    }

    private List<Transformation> buildTransformations(ImageRequest imageRequest) {
        AppMethodBeat.i(17460);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imageRequest}, this, patchRedirect, false, 4899, new Class[]{ImageRequest.class}, List.class);
        if (result.isSupported) {
            List<Transformation> list = (List) result.result;
            AppMethodBeat.o(17460);
            return list;
        }

        // List order is the order MultiTransformation applies them: scaling first, then shape,
        // then border, then blur last.
        List<Transformation> transformations = new ArrayList<>();
        //设置imageView指定的ScaleType
        switch (imageRequest.getScaleType()) {
            case FIT_CENTER:
                transformations.add(new com.bumptech.glide.load.resource.bitmap.FitCenter());
                break;
            case CENTER_INSIDE:
                transformations.add(new com.bumptech.glide.load.resource.bitmap.CenterInside());
                break;
            case NONE:
                //不需要处理
                break;
            default:
                // Any scale type other than FIT_CENTER, CENTER_INSIDE or NONE gets CenterCrop.
                transformations.add(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
                break;
        }

        if (imageRequest.isFadeIn()) {
            // The fade-in flag adds a circle crop from the wasabeef library, and the sharpen flag
            // adds a colour filter whose colour is getCornerRadius.
            transformations.add(new jp.wasabeef.glide.transformations.CropCircleTransformation());
        }

        if (imageRequest.isSharpen()) {
            transformations.add(new jp.wasabeef.glide.transformations.ColorFilterTransformation(imageRequest.getCornerRadius()));
        }

        if (imageRequest.isCircleCrop()) {
            // This package's CircleCrop, which turns the output into a square circle image.
            transformations.add(new CircleCrop());
        }

        if (imageRequest.isRoundCorner()) {
            int[] cornerRaidus = imageRequest.getMargins();
            // Without per-corner margins, one radius from getRoundCornerRadius is used for the
            // corners of the given type, or for all four when the type is null.
            if (cornerRaidus == null) {
                CornerType type = imageRequest.getCornerType();     //类型为空默认全部圆角
                int roundCornerRadius = imageRequest.getRoundCornerRadius();
                if (type == null) {
                    transformations.add(new RoundedCornersTransformation(roundCornerRadius, CornerType.ALL));
                } else {
                    transformations.add(new RoundedCornersTransformation(roundCornerRadius, type));
                }
            } else {
                // Per-corner margins must hold exactly four values, passed in index order; for
                // example {8, 8, 0, 0} goes in as 8, 8, 0, 0. The exception is thrown only after
                // AppMethodBeat.o, so the trace pair stays closed.
                if (cornerRaidus.length != 4) {
                    AppMethodBeat.o(17460);
                    throw new IllegalArgumentException("corner radius array size must be 4");
                }
                //设置不同的圆角
                transformations.add(new CustomCornersTransformation(cornerRaidus[0], cornerRaidus[1], cornerRaidus[2], cornerRaidus[3]));
            }
        }

        if (imageRequest.isBorder()) {
            // Circle crop wins over round corner when both are set. All three strokes get the same
            // round-corner radius, border width and colour.
            if (imageRequest.isCircleCrop()) {
                //描边圆形
                transformations.add(new GlideStrokeTransformation(ImageShape.CIRCLE, imageRequest.getRoundCornerRadius(), imageRequest.getBorderWidth(), imageRequest.getBorderColor()));
            } else if (imageRequest.isRoundCorner()) {
                //描边圆角
                transformations.add(new GlideStrokeTransformation(ImageShape.ROUND_CORNER, imageRequest.getRoundCornerRadius(), imageRequest.getBorderWidth(), imageRequest.getBorderColor()));
            } else {
                //描边矩形
                transformations.add(new GlideStrokeTransformation(ImageShape.RECTANGLE, imageRequest.getRoundCornerRadius(), imageRequest.getBorderWidth(), imageRequest.getBorderColor()));
            }
        }

        // A positive getRoundRadius adds a blur with that value as its radius, applied last.
        if (imageRequest.getRoundRadius() > 0) {
            transformations.add(new jp.wasabeef.glide.transformations.BlurTransformation(imageRequest.getRoundRadius()));
        }
        AppMethodBeat.o(17460);
        return transformations;
    }
}
