// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.TransferListener), which is not
// served: only the type the data source factories take; the stand-ins report no transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
