/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 * The stand-in has no room server: joining succeeds when the room is named (number or live id)
 * and the viewer brings a login token; the reply comes on the main thread after the call.
 */
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;

/** Joins a live room. */
public class Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;

    public void join(Context context, InitParam param, OnPlayListener listener) {
        this.listener = listener;
        boolean named = notEmpty(param.getNumber()) || notEmpty(param.getLiveId());
        boolean ok = named && notEmpty(param.getK());
        handler.post(() -> {
            if (this.listener != null) this.listener.onJoin(ok);
        });
    }

    public void leave() {
        listener = null;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
