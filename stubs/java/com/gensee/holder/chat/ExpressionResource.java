/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.holder.chat;

import android.content.Context;

/** The chat emoticons; the stand-in's chat is plain text, so there is nothing to load. */
public final class ExpressionResource {
    private ExpressionResource() {}

    public static void initExpressionResource(Context context) {
    }
}
