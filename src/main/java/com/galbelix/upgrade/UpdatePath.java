/*
 * Builds the update folder path once, at class initialization, under the app's external cache
 * directory, ending in a separator, and exposes it under two names; nothing here creates the
 * folder.
 */
package com.galbelix.upgrade;

import com.xiaomi.bn.utils.coreutils.AppContext;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;

public final class UpdatePath {
  public static final String updateDir;
  /** Where update packages are downloaded: the update folder. */
  public static final String DOWNLOAD_DIR;

  static {
    AppMethodBeat.i(20393);
    updateDir = AppContext.getApp().getExternalCacheDir() + File.separator + "update" + File.separator;
    DOWNLOAD_DIR = updateDir;
    AppMethodBeat.o(20393);
  }
}
