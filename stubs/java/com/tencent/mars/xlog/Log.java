/*
 * Stand-in for Tencent Mars xlog's Log facade (not served by any registry): routes to the Xlog
 * file logger set with setLogImp.
 */
package com.tencent.mars.xlog;

public class Log {
    private static Xlog imp;

    public static void setLogImp(Xlog xlog) { imp = xlog; }

    public static void e(String tag, String msg) { if (imp != null) Xlog.write("E", tag, msg); }
    public static void i(String tag, String msg) { if (imp != null) Xlog.write("I", tag, msg); }
    public static void w(String tag, String msg) { if (imp != null) Xlog.write("W", tag, msg); }

    /** Lines are written as they come, so there is nothing buffered to flush. */
    public static void appenderFlush(boolean sync) { }

    public static void appenderClose() {
        Xlog.close();
        imp = null;
    }
}
