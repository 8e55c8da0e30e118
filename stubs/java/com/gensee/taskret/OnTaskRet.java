/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.taskret;

/** The outcome of an SDK task. */
public interface OnTaskRet {
    void onTaskRet(boolean ret, int id, String desc);
}
