/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 * The stand-in's recordings carry no documents, so this view stays blank.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Shows a room's or recording's documents. */
public class GSDocViewGx extends View {
    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
