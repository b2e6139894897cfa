package com.galbelix.upgrade;

import com.xiaomi.bn.utils.coreutils.AppContext;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;

public final class UpdatePath {
  public static final String updateDir;

  static {
    AppMethodBeat.i(20393);
    // Built once at class load with a trailing separator, so file names can be appended directly.
    updateDir = AppContext.getApp().getExternalCacheDir() + File.separator + "update" + File.separator;
    AppMethodBeat.o(20393);
  }
}
