/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.common;

/** The kind of Gensee site a room or recording belongs to. */
public enum ServiceType {
    WEBCAST, TRAINING
}
