/*
 * Plain stand-in for the Gensee live/replay SDK, which no registry serves and which needs the
 * vendor's servers. Only the members the app calls are here.
 */
package com.gensee.entity;

/** A question and answer of a recording; the stand-in has none. */
public class QAMsg {
}
