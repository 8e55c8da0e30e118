/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.entity;

/** A recording's details. */
public class VodObject {
    private final String vodSubject;

    public VodObject(String vodSubject) {
        this.vodSubject = vodSubject;
    }

    public String getVodSubject() {
        return vodSubject;
    }

    @Override
    public String toString() {
        return "VodObject{" + vodSubject + "}";
    }
}
