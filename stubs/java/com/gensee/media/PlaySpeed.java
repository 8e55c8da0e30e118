/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.media;

/** Replay speeds, as a percentage of normal. */
public enum PlaySpeed {
    SPEED_NORMAL(100), SPEED_125(125), SPEED_150(150), SPEED_175(175), SPEED_200(200),
    SPEED_250(250), SPEED_300(300), SPEED_350(350), SPEED_400(400);

    final int percent;

    PlaySpeed(int percent) {
        this.percent = percent;
    }
}
