// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.extractor.ExtractorsFactory), which is
// not served: the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
