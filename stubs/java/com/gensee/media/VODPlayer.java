/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 * There is no recording to decode here: the player keeps the replay's clock (a fixed length,
 * advanced once a second at the chosen speed) and reports it as the SDK does, on the main thread.
 */
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;

import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;

import java.util.Collections;

/** Plays a recording opened by {@link com.gensee.vod.VodSite}. */
public class VODPlayer extends GSOLPlayer {
    /** Every stand-in recording lasts 30 minutes. */
    public static final int DURATION = 30 * 60 * 1000;
    private static final int TICK = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnOLPlayListener listener;
    private PlaySpeed speed = PlaySpeed.SPEED_NORMAL;
    private int position;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || listener == null) return;
            position = Math.min(DURATION, position + TICK * speed.percent / 100);
            listener.onPosition(position);
            if (position >= DURATION) stop();
            else handler.postDelayed(this, TICK);
        }
    };

    public void setGSDocViewGx(GSDocViewGx docView) {
    }

    public void play(String vodId, OnOLPlayListener listener, String unused, boolean isDownload) {
        this.listener = listener;
        position = 0;
        listener.onInit(vodId == null || vodId.isEmpty() ? 7 : 0, true, DURATION, Collections.emptyList());
        if (vodId != null && !vodId.isEmpty()) start();
    }

    public void pause() {
        if (!playing || listener == null) return;
        playing = false;
        handler.removeCallbacks(tick);
        listener.onPlayPause();
    }

    public void resume() {
        if (playing || listener == null || position >= DURATION) return;
        start();
        listener.onPlayResume();
    }

    public void seekTo(int position) {
        if (listener == null) return;
        this.position = Math.max(0, Math.min(DURATION, position));
        listener.onSeek(this.position);
    }

    public void setSpeed(PlaySpeed speed, OnTaskRet ret) {
        if (speed != null) this.speed = speed;
        if (ret != null) ret.onTaskRet(true, 0, "");
    }

    public void stop() {
        if (listener == null) return;
        playing = false;
        handler.removeCallbacks(tick);
        listener.onPlayStop();
    }

    public void release() {
        playing = false;
        handler.removeCallbacks(tick);
        listener = null;
    }

    private void start() {
        playing = true;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK);
    }
}
