/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.media;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;

import java.util.List;

/** The online player's base; it reports to an {@link OnOLPlayListener}. */
public abstract class GSOLPlayer {
    public interface OnOLPlayListener {
        void onAudioLevel(int level);
        void onCaching(boolean start);
        void onChat(List<ChatMsg> chatList);
        void onChatCensor(String type, String id);
        void onDocInfo(List<DocInfo> docList);
        void onError(int errType);
        /** result 0 = ready; duration in ms. */
        void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docList);
        void onPageSize(int pageIndex, int pageStep, int pageSize);
        void onPlayPause();
        void onPlayResume();
        void onPlayStop();
        /** The position in ms, about once a second while playing. */
        void onPosition(int position);
        void onSeek(int position);
        void onVideoSize(int width, int height, int videoViewIndex);
        void onVideoStart();
    }
}
