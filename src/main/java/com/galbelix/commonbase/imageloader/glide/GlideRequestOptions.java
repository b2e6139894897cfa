package com.galbelix.commonbase.imageloader.glide;

import android.graphics.Bitmap;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * Every typed setter returns this class, so chained calls keep reaching the methods below and not
 * the inherited ones. Each typed method first offers the call to the Robust patch hook. It runs
 * the inherited method only when no patch claims the call.
 */
public final class GlideRequestOptions extends com.bumptech.glide.d.h implements Cloneable {
  /**
   * Static, so one assignment applies to every instance. Nothing in this class assigns it.
   */
  public static ChangeQuickRedirect changeQuickRedirect;

  // Overrides of the base options API that forward to the typed methods below.
  @Override
  public com.bumptech.glide.d.a_2 a(int resourceId) {
    // Calls made through the base type land in these overrides, so they still pass through the
    // patch hook in the typed method. Each override has its own id pair, opened before and closed
    // after the typed method's pair.
    AppMethodBeat.i(17504);
    GlideRequestOptions options = placeholder(resourceId);
    AppMethodBeat.o(17504);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 a(com.bumptech.glide.g priority) {
    AppMethodBeat.i(17505);
    GlideRequestOptions options = priority(priority);
    AppMethodBeat.o(17505);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 a(com.bumptech.glide.load.b.j strategy) {
    AppMethodBeat.i(17506);
    GlideRequestOptions options = diskCacheStrategy(strategy);
    AppMethodBeat.o(17506);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 a(com.bumptech.glide.load.g option) {
    AppMethodBeat.i(17500);
    GlideRequestOptions options = setOption(option);
    AppMethodBeat.o(17500);
    return options;
  }

  /**
   * The raw option and value reach the generic set unchecked, so nothing here ties the value's
   * type to the option.
   */
  @Override
  public com.bumptech.glide.d.a_2 a(com.bumptech.glide.load.i option, Object value) {
    AppMethodBeat.i(17498);
    GlideRequestOptions options = set(option, value);
    AppMethodBeat.o(17498);
    return options;
  }

  /**
   * a(n) maps to transform and b(n) maps to optionalTransform. Both typed methods take an n of
   * Bitmap, but this raw override passes any n through unchecked.
   */
  @Override
  public com.bumptech.glide.d.a_2 a(com.bumptech.glide.load.n transformation) {
    AppMethodBeat.i(17491);
    GlideRequestOptions options = transform(transformation);
    AppMethodBeat.o(17491);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 a(com.bumptech.glide.load.resource.a.m downsampleStrategy) {
    AppMethodBeat.i(17496);
    GlideRequestOptions options = downsample(downsampleStrategy);
    AppMethodBeat.o(17496);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 a(Class resourceClass) {
    AppMethodBeat.i(17497);
    GlideRequestOptions options = setResourceClass(resourceClass);
    AppMethodBeat.o(17497);
    return options;
  }

  /**
   * The boolean overrides are easy to swap: a(boolean) goes to skipMemoryCache, while b(boolean)
   * goes to useAnimationPool.
   */
  @Override
  public com.bumptech.glide.d.a_2 a(boolean skip) {
    AppMethodBeat.i(17507);
    GlideRequestOptions options = skipMemoryCache(skip);
    AppMethodBeat.o(17507);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 b(float sizeMultiplier) {
    AppMethodBeat.i(17508);
    GlideRequestOptions options = sizeMultiplier(sizeMultiplier);
    AppMethodBeat.o(17508);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 b(int resourceId) {
    AppMethodBeat.i(17503);
    GlideRequestOptions options = error(resourceId);
    AppMethodBeat.o(17503);
    return options;
  }

  /**
   * b with another options object maps to apply; the argument is not checked for null here.
   */
  @Override
  public com.bumptech.glide.d.a_2 b(com.bumptech.glide.d.a_2 other) {
    AppMethodBeat.i(17489);
    GlideRequestOptions options = apply(other);
    AppMethodBeat.o(17489);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 b(com.bumptech.glide.load.n transformation) {
    AppMethodBeat.i(17490);
    GlideRequestOptions options = optionalTransform(transformation);
    AppMethodBeat.o(17490);
    return options;
  }

  /**
   * b(boolean) maps to useAnimationPool, not skipMemoryCache; the letter and the parameter type
   * together pick the target.
   */
  @Override
  public com.bumptech.glide.d.a_2 b(boolean flag) {
    AppMethodBeat.i(17502);
    GlideRequestOptions options = useAnimationPool(flag);
    AppMethodBeat.o(17502);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 c(int width, int height) {
    AppMethodBeat.i(17501);
    GlideRequestOptions options = override(width, height);
    AppMethodBeat.o(17501);
    return options;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    AppMethodBeat.i(17509);
    GlideRequestOptions options = copy();
    AppMethodBeat.o(17509);
    return options;
  }

  /**
   * Both clone and this override route through copy, so a patch on copy changes both results.
   */
  @Override
  public com.bumptech.glide.d.a_2 d() {
    AppMethodBeat.i(17499);
    GlideRequestOptions options = copy();
    AppMethodBeat.o(17499);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 g() {
    AppMethodBeat.i(17495);
    GlideRequestOptions options = centerCrop();
    AppMethodBeat.o(17495);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 h() {
    AppMethodBeat.i(17494);
    GlideRequestOptions options = fitCenter();
    AppMethodBeat.o(17494);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 i() {
    AppMethodBeat.i(17493);
    GlideRequestOptions options = centerInside();
    AppMethodBeat.o(17493);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 j() {
    AppMethodBeat.i(17492);
    GlideRequestOptions options = circleCrop();
    AppMethodBeat.o(17492);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 k() {
    AppMethodBeat.i(17488);
    GlideRequestOptions options = dontTransform();
    AppMethodBeat.o(17488);
    return options;
  }

  @Override
  public com.bumptech.glide.d.a_2 l() {
    AppMethodBeat.i(17487);
    GlideRequestOptions options = dontAnimate();
    AppMethodBeat.o(17487);
    return options;
  }

  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    // Every exit path closes with AppMethodBeat.o using the same id that AppMethodBeat.i opened.
    // Any new return path needs its own matching call.
    AppMethodBeat.i(17465);
    // Robust hot-patch hook: a patch may replace the result.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[] {new Float(sizeMultiplier)}, this, changeQuickRedirect, false, 4934, new Class[] {Float.TYPE}, GlideRequestOptions.class);
    // When a patch claims the call, the inherited method never runs, so the patch alone decides
    // what changes and what is returned. Its result is cast, so a patch must return a
    // GlideRequestOptions or null, or the cast throws ClassCastException.
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17465);
      return patched;
    } else {
      // This cast assumes the inherited method returns a GlideRequestOptions; any other type
      // throws ClassCastException here.
      GlideRequestOptions options = (GlideRequestOptions)super.b(sizeMultiplier);
      AppMethodBeat.o(17465);
      return options;
    }
  }

  public GlideRequestOptions skipMemoryCache(boolean skip) {
    AppMethodBeat.i(17466);
    // The flag goes into the argument array boxed as a Byte, 1 for true and 0 for false, while the
    // type array still declares Boolean.TYPE.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{skip ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 4936, new Class[]{Boolean.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17466);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.a(skip);
      AppMethodBeat.o(17466);
      return options;
    }
  }

  public GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.b.j strategy) {
    AppMethodBeat.i(17467);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{strategy}, this, changeQuickRedirect, false, 4938, new Class[]{com.bumptech.glide.load.b.j.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17467);
      return patched;
    }
    GlideRequestOptions options = (GlideRequestOptions)super.a(strategy);
    AppMethodBeat.o(17467);
    return options;
  }

  public GlideRequestOptions priority(com.bumptech.glide.g priority) {
    AppMethodBeat.i(17468);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{priority}, this, changeQuickRedirect, false, 4939, new Class[]{com.bumptech.glide.g.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17468);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.a(priority);
      AppMethodBeat.o(17468);
      return options;
    }
  }

  public GlideRequestOptions placeholder(int resourceId) {
    AppMethodBeat.i(17469);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{resourceId}, this, changeQuickRedirect, false, 4941, new Class[]{Integer.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17469);
      return patched;
    }
    GlideRequestOptions options = (GlideRequestOptions)super.a(resourceId);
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
      GlideRequestOptions options = (GlideRequestOptions)super.b(resourceId);
      AppMethodBeat.o(17470);
      return options;
    }
  }

  public GlideRequestOptions useAnimationPool(boolean flag) {
    AppMethodBeat.i(17471);
    // Same packing as skipMemoryCache: true travels as Byte 1, false as Byte 0, declared as
    // Boolean.TYPE.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{flag ? (byte)1 : (byte)0}, this, changeQuickRedirect, false, 4947, new Class[]{Boolean.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17471);
      return patched;
    }
    GlideRequestOptions options = (GlideRequestOptions)super.b(flag);
    AppMethodBeat.o(17471);
    return options;
  }

  public GlideRequestOptions override(int width, int height) {
    AppMethodBeat.i(17472);
    // Width and height are autoboxed to Integer for the hook. No range check happens here, so zero
    // or negative sizes reach the inherited method as given.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{width, height}, this, changeQuickRedirect, false, 4948, new Class[]{Integer.TYPE, Integer.TYPE}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17472);
      return patched;
    }
    GlideRequestOptions options =(GlideRequestOptions) super.c(width, height);
    AppMethodBeat.o(17472);
    return options;
  }

  public GlideRequestOptions setOption(com.bumptech.glide.load.g option) {
    AppMethodBeat.i(17473);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{option}, this, changeQuickRedirect, false, 4950, new Class[]{com.bumptech.glide.load.g.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17473);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.a(option);
      AppMethodBeat.o(17473);
      return options;
    }
  }

  /**
   * The patched and unpatched paths both return a GlideRequestOptions. Callers of clone and d
   * depend on that through their casts and return types.
   */
  public GlideRequestOptions copy() {
    AppMethodBeat.i(17474);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4951, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17474);
      return patched;
    }
    GlideRequestOptions options = (GlideRequestOptions)super.d();
    AppMethodBeat.o(17474);
    return options;
  }

  /**
   * The type array declares Object.class for the value because Y is erased. A null value is passed
   * on as it is.
   */
  public <Y> GlideRequestOptions set(com.bumptech.glide.load.i<Y> option, Y value) {
    AppMethodBeat.i(17475);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{option, value}, this, changeQuickRedirect, false, 4952, new Class[] {com.bumptech.glide.load.i.class,  Object.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17475);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.a(option, value);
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
      GlideRequestOptions options = (GlideRequestOptions)super.a(resourceClass);
      AppMethodBeat.o(17476);
      return options;
    }
  }

  public GlideRequestOptions downsample(com.bumptech.glide.load.resource.a.m downsampleStrategy) {
    AppMethodBeat.i(17477);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{downsampleStrategy}, this, changeQuickRedirect, false, 4959, new Class[] {com.bumptech.glide.load.resource.a.m.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17477);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.a(downsampleStrategy);
      AppMethodBeat.o(17477);
      return options;
    }
  }

  public GlideRequestOptions centerCrop() {
    AppMethodBeat.i(17478);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4961, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17478);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.g();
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
      GlideRequestOptions options = (GlideRequestOptions)super.h();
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
      GlideRequestOptions options = (GlideRequestOptions)super.i();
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
    GlideRequestOptions options = (GlideRequestOptions)super.j();
    AppMethodBeat.o(17481);
    return options;
  }

  /**
   * Only a Bitmap transformation is accepted here, but the raw override above can still reach this
   * method with any n.
   */
  public GlideRequestOptions transform(com.bumptech.glide.load.n<Bitmap> transformation) {
    AppMethodBeat.i(17482);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{transformation}, this, changeQuickRedirect, false, 4969, new Class[]{com.bumptech.glide.load.n.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17482);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.a(transformation);
      AppMethodBeat.o(17482);
      return options;
    }
  }

  /**
   * Same argument handling as transform, but it forwards to the inherited b instead of a.
   */
  public GlideRequestOptions optionalTransform(com.bumptech.glide.load.n<Bitmap> transformation) {
    AppMethodBeat.i(17483);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{transformation}, this, changeQuickRedirect, false, 4971, new Class[]{com.bumptech.glide.load.n.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17483);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.b(transformation);
      AppMethodBeat.o(17483);
      return options;
    }
  }

  /**
   * The other options object is handed to the hook and the inherited method as it is, including
   * null.
   */
  public GlideRequestOptions apply(com.bumptech.glide.d.a_2<?> other) {
    AppMethodBeat.i(17484);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{other}, this, changeQuickRedirect, false, 4976, new Class[]{com.bumptech.glide.d.a_2.class}, GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17484);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.b(other);
      AppMethodBeat.o(17484);
      return options;
    }
  }

  public GlideRequestOptions dontTransform() {
    AppMethodBeat.i(17485);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4977, new Class[0], GlideRequestOptions.class);
    if (proxy.isSupported) {
      GlideRequestOptions patched = (GlideRequestOptions)proxy.result;
      AppMethodBeat.o(17485);
      return patched;
    } else {
      GlideRequestOptions options = (GlideRequestOptions)super.k();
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
      GlideRequestOptions options = (GlideRequestOptions)super.l();
      AppMethodBeat.o(17486);
      return options;
    }
  }
}
