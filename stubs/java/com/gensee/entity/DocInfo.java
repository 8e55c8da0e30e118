/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.entity;

/** A document shown in a room; the stand-in has none. */
public class DocInfo {
}
