/*
 * Plain stand-in for Umeng push's PushAgent. The served push AAR (com.umeng.umsdk:push 6.0.1)
 * can't run on a desktop JVM: its classes fail the bytecode verifier (no stackmap frames) and it
 * needs Android native libraries. Only the members the app calls are here: there is no push
 * service to register with, so the device has no registration id, and enable/disable simply
 * take effect, reporting success on a background thread as the SDK does.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public String getRegistrationId() {
        return "";
    }

    public void enable(IUmengCallback callback) {
        set(true, callback);
    }

    public void disable(IUmengCallback callback) {
        set(false, callback);
    }

    private void set(boolean enable, IUmengCallback callback) {
        if (callback != null) new Thread(callback::onSuccess, "push").start();
    }
}
