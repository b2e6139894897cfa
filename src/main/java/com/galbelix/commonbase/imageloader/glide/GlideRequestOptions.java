/*
 * Narrows Glide's RequestOptions builder so that each chained setter shown returns
 * GlideRequestOptions, letting callers keep chaining on this type. Each overriding method follows
 * one shape: it marks entry with AppMethodBeat.i, asks Robust's PatchProxy whether a hot patch
 * handles the call, and then either returns the patched result or delegates to the matching
 * superclass method and casts its result. Each exit path calls AppMethodBeat.o with the same id as
 * the entry. clone and copy are linked: clone calls copy, and copy reaches the superclass clone
 * directly.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.graphics.Bitmap;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
  /**
   * Robust assigns this static field when a patch is loaded, so one value is shared by all
   * instances, and PatchProxy.proxy consults it on each call before any superclass logic runs.
   */
  public static ChangeQuickRedirect changeQuickRedirect;

  /**
   * Routes through copy, so a patch on copy changes the result.
   */
  @Override
  public GlideRequestOptions clone() {
    // This is a Matrix trace entry marker, and the matching AppMethodBeat.o below uses the same
    // id; an added return path without that call would leave the method's trace unclosed.
    AppMethodBeat.i(17509);
    GlideRequestOptions options = copy();
    AppMethodBeat.o(17509);
    return options;
  }

  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    AppMethodBeat.i(17465);
    // Robust hot-patch hook: a patch may replace the result.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[] {new Float(sizeMultiplier)}, this, changeQuickRedirect, false, 4934, new Class[] {Float.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      // On this path the superclass setter is never called, so the returned options are whatever
      // the patch produced.
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17465);
      return patched;
    } else {
      // The superclass returns RequestOptions, so the cast is needed to keep the narrower type for
      // chaining; it succeeds as long as the returned object's runtime class is
      // GlideRequestOptions, as when the superclass hands back this instance or a clone of it.
      GlideRequestOptions options = (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
      AppMethodBeat.o(17465);
      return options;
    }
  }

  public GlideRequestOptions skipMemoryCache(boolean skip) {
    AppMethodBeat.i(17466);
    // The boolean is handed to the patch as a byte, 1 for true and 0 for false, while the declared
    // parameter type stays Boolean.TYPE.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{skip ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 4936, new Class[]{Boolean.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17466);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.skipMemoryCache(skip);
      AppMethodBeat.o(17466);
      return options;
    }
  }

  public GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    AppMethodBeat.i(17467);
    // Object parameters such as the strategy go into the array as they are; only primitives need
    // boxing or conversion.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{strategy}, this, changeQuickRedirect, false, 4938, new Class[]{com.bumptech.glide.load.engine.DiskCacheStrategy.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17467);
      return patched;
    }
    // Without an else branch, control reaches here only when no patch handled the call, which
    // gives the same behaviour as the if-else form used elsewhere.
    GlideRequestOptions options = (GlideRequestOptions)super.diskCacheStrategy(strategy);
    AppMethodBeat.o(17467);
    return options;
  }

  public GlideRequestOptions priority(com.bumptech.glide.Priority priority) {
    AppMethodBeat.i(17468);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{priority}, this, changeQuickRedirect, false, 4939, new Class[]{com.bumptech.glide.Priority.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17468);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.priority(priority);
      AppMethodBeat.o(17468);
      return options;
    }
  }

  public GlideRequestOptions placeholder(int resourceId) {
    AppMethodBeat.i(17469);
    // The int resource id is autoboxed to Integer for the argument array, while Integer.TYPE in
    // the type array describes the original primitive.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{resourceId}, this, changeQuickRedirect, false, 4941, new Class[]{Integer.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17469);
      return patched;
    }
    GlideRequestOptions options = (GlideRequestOptions)super.placeholder(resourceId);
    AppMethodBeat.o(17469);
    return options;
  }

  public GlideRequestOptions error(int resourceId) {
    AppMethodBeat.i(17470);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{resourceId}, this, changeQuickRedirect, false, 4945, new Class[]{Integer.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17470);
      return patched;
    } else {
      // The resource id is passed through unchanged, zero included, since no check is made here.
      GlideRequestOptions options = (GlideRequestOptions)super.error(resourceId);
      AppMethodBeat.o(17470);
      return options;
    }
  }

  public GlideRequestOptions useAnimationPool(boolean flag) {
    AppMethodBeat.i(17471);
    // The flag uses the same byte encoding as in skipMemoryCache.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{flag ? (byte)1 : (byte)0}, this, changeQuickRedirect, false, 4947, new Class[]{Boolean.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17471);
      return patched;
    }
    GlideRequestOptions options = (GlideRequestOptions)super.useAnimationPool(flag);
    AppMethodBeat.o(17471);
    return options;
  }

  public GlideRequestOptions override(int width, int height) {
    AppMethodBeat.i(17472);
    // Both ints are autoboxed in order, width then height, and the type array lists Integer.TYPE
    // twice to match that order.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{width, height}, this, changeQuickRedirect, false, 4948, new Class[]{Integer.TYPE, Integer.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17472);
      return patched;
    }
    // Width and height reach the superclass unchanged; this class adds no range check.
    GlideRequestOptions options =(GlideRequestOptions) super.override(width, height);
    AppMethodBeat.o(17472);
    return options;
  }

  public GlideRequestOptions setOption(com.bumptech.glide.load.Key option) {
    AppMethodBeat.i(17473);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{option}, this, changeQuickRedirect, false, 4950, new Class[]{com.bumptech.glide.load.Key.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17473);
      return patched;
    } else {
      // The key is stored through the superclass signature setter, so calling this method has the
      // same effect as calling signature with the key.
      GlideRequestOptions options = (GlideRequestOptions)super.signature(option);
      AppMethodBeat.o(17473);
      return options;
    }
  }

  public GlideRequestOptions copy() {
    AppMethodBeat.i(17474);
    // Empty argument and type arrays describe a method with no parameters; the no-argument methods
    // below use the same pattern.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4951, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17474);
      return patched;
    }
    // The superclass clone is called directly rather than this class's clone: since clone
    // delegates to copy, calling clone here would recurse without end.
    GlideRequestOptions options = (GlideRequestOptions)super.clone();
    AppMethodBeat.o(17474);
    return options;
  }

  public <Y> GlideRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
    AppMethodBeat.i(17475);
    // Generic type parameters are erased at runtime, so the type array lists Option.class and
    // Object.class whatever Y is.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{option, value}, this, changeQuickRedirect, false, 4952, new Class[] {com.bumptech.glide.load.Option.class,  Object.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17475);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.set(option, value);
      AppMethodBeat.o(17475);
      return options;
    }
  }

  public GlideRequestOptions setResourceClass(Class<?> resourceClass) {
    AppMethodBeat.i(17476);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{resourceClass}, this, changeQuickRedirect, false, 4953, new Class[] {Class.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17476);
      return patched;
    } else {
      // The resource class is applied through the superclass decode method.
      GlideRequestOptions options = (GlideRequestOptions)super.decode(resourceClass);
      AppMethodBeat.o(17476);
      return options;
    }
  }

  public GlideRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
    AppMethodBeat.i(17477);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{downsampleStrategy}, this, changeQuickRedirect, false, 4959, new Class[] {com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17477);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.downsample(downsampleStrategy);
      AppMethodBeat.o(17477);
      return options;
    }
  }

  /**
   * centerCrop, fitCenter, centerInside and circleCrop are identical no-argument delegates; only
   * the trace id, the patch method number and the superclass method called differ between them.
   */
  public GlideRequestOptions centerCrop() {
    AppMethodBeat.i(17478);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4961, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17478);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.centerCrop();
      AppMethodBeat.o(17478);
      return options;
    }
  }

  public GlideRequestOptions fitCenter() {
    AppMethodBeat.i(17479);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4962, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17479);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.fitCenter();
      AppMethodBeat.o(17479);
      return options;
    }
  }

  public GlideRequestOptions centerInside() {
    AppMethodBeat.i(17480);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4963, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17480);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.centerInside();
      AppMethodBeat.o(17480);
      return options;
    }
  }

  public GlideRequestOptions circleCrop() {
    AppMethodBeat.i(17481);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4965, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17481);
      return patched;
    }
    GlideRequestOptions options = (GlideRequestOptions)super.circleCrop();
    AppMethodBeat.o(17481);
    return options;
  }

  public GlideRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    AppMethodBeat.i(17482);
    // Transformation<Bitmap> is erased to Transformation.class, so transform and optionalTransform
    // have the same parameter type description and are told apart by their method numbers.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{transformation}, this, changeQuickRedirect, false, 4969, new Class[]{com.bumptech.glide.load.Transformation.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17482);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.transform(transformation);
      AppMethodBeat.o(17482);
      return options;
    }
  }

  public GlideRequestOptions optionalTransform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    AppMethodBeat.i(17483);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{transformation}, this, changeQuickRedirect, false, 4971, new Class[]{com.bumptech.glide.load.Transformation.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17483);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.optionalTransform(transformation);
      AppMethodBeat.o(17483);
      return options;
    }
  }

  public GlideRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> other) {
    AppMethodBeat.i(17484);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{other}, this, changeQuickRedirect, false, 4976, new Class[]{com.bumptech.glide.request.BaseRequestOptions.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17484);
      return patched;
    } else {
      // Any BaseRequestOptions may be merged in, but the cast depends on the receiver, not on the
      // type of other, so merging a plain RequestOptions still yields GlideRequestOptions if the
      // superclass returns this instance.
      GlideRequestOptions options = (GlideRequestOptions)super.apply(other);
      AppMethodBeat.o(17484);
      return options;
    }
  }

  public GlideRequestOptions dontTransform() {
    AppMethodBeat.i(17485);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4977, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      // Because a patch may return a different object, callers should use the returned options
      // rather than assume this instance was changed in place.
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17485);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.dontTransform();
      AppMethodBeat.o(17485);
      return options;
    }
  }

  public GlideRequestOptions dontAnimate() {
    AppMethodBeat.i(17486);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4978, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17486);
      return patched;
    } else {
      // Any new override should keep the same sequence as this method: entry marker, proxy check,
      // cast, and an exit marker with a matching id on both branches.
      GlideRequestOptions options = (GlideRequestOptions)super.dontAnimate();
      AppMethodBeat.o(17486);
      return options;
    }
  }
}
