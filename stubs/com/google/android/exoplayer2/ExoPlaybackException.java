// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlaybackException), which is not
// served: the error a player reports; the stand-in player raises TYPE_SOURCE for a missing local
// file.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;
    /** Null for a source error. */
    public final String rendererName;
    public final int rendererIndex;

    private ExoPlaybackException(int type, Throwable cause, String rendererName, int rendererIndex) {
        super(cause);
        this.type = type;
        this.rendererName = rendererName;
        this.rendererIndex = rendererIndex;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause, null, C.INDEX_UNSET);
    }
}
