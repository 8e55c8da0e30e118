/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 * The stand-in opens any recording given a number and a password: its id is derived from the
 * number, its subject is the number, and it has no chat history. Replies come on the main thread
 * after the call returns, as from a network.
 */
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.taskret.OnTaskRet;

import java.util.Collections;
import java.util.List;

/** Opens recordings of a Gensee site and fetches their chat. */
public class VodSite {
    public interface OnVodListener {
        void onChatHistory(String vodId, List<ChatMsg> chatMsgList, int total, boolean more);
        void onVodDetail(VodObject vodObject);
        void onVodErr(int code);
        void onVodObject(String vodId);
        void onQaHistory(String vodId, List<QAMsg> qaMsgList, int page, boolean more);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVodListener listener;

    public VodSite(Context context) {
    }

    public static void init(Context context, OnTaskRet ret) {
        if (ret != null) ret.onTaskRet(true, 0, "");
    }

    public static void release() {
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    /** -107 = wrong parameters; otherwise the recording's id and details. */
    public void getVodObject(InitParam param) {
        handler.post(() -> {
            if (listener == null) return;
            String number = param.getNumber();
            if (number == null || number.isEmpty() || param.getVodPwd() == null || param.getVodPwd().isEmpty()) {
                listener.onVodErr(-107);
                return;
            }
            listener.onVodObject("vod_" + number);
            listener.onVodDetail(new VodObject(number));
        });
    }

    public void getChatHistory(String vodId, int page) {
        handler.post(() -> {
            if (listener != null) listener.onChatHistory(vodId, Collections.emptyList(), 0, false);
        });
    }
}
