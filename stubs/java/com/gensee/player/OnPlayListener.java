/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.player;

/** What a live room tells its viewer. */
public interface OnPlayListener {
    void onJoin(boolean success);
}
