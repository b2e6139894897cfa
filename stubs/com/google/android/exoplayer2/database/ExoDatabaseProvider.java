// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.database.ExoDatabaseProvider), which is
// not served: the stand-in SimpleCache keeps no database.
package com.google.android.exoplayer2.database;

import android.content.Context;

public final class ExoDatabaseProvider implements DatabaseProvider {
    public ExoDatabaseProvider(Context context) {
    }
}
