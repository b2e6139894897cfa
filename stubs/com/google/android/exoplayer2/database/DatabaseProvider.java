// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.database.DatabaseProvider), which is not
// served: the stand-in SimpleCache keeps no database.
package com.google.android.exoplayer2.database;

public interface DatabaseProvider {
}
