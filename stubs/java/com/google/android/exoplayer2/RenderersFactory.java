// Stand-in for a modified ExoPlayer 2.9 (not served): says which renderers a player has, in index order.
package com.google.android.exoplayer2;

public interface RenderersFactory {
    /** Track type (C.TRACK_TYPE_*) of each renderer; the array index is the renderer index. */
    int[] getRendererTypes();
}
