/*
 * Sends log lines to the xlog library when LogConfig.xlogEnabled is set, and to Android Logcat
 * otherwise. Each call first looks up the xlog class by name. If the library is absent, that
 * lookup throws, the exception is caught, and the message still goes to Logcat at the same level.
 * init loads the native libraries and opens the file appender; close and flush act only when xlog
 * is enabled and just print any failure.
 */
package app.log;

public class XlogBridge {
    private static final String XLOG_CLASS_NAME = "com.tencent.mars.xlog.Xlog";

    public static void close() {
        try {
            if (LogConfig.xlogEnabled) {
                // Throws ClassNotFoundException before any xlog call when the library is not on
                // the classpath.
                Class.forName(XLOG_CLASS_NAME);
                com.tencent.mars.xlog.Log.appenderClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String message) {
        try {
            if (LogConfig.xlogEnabled) {
                Class.forName(XLOG_CLASS_NAME);
                com.tencent.mars.xlog.Log.e(tag, message);
            } else {
                android.util.Log.e(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e(tag, message);
        }
    }

    public static void flush() {
        try {
            if (LogConfig.xlogEnabled) {
                Class.forName(XLOG_CLASS_NAME);
                com.tencent.mars.xlog.Log.appenderFlush(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String tag, String message) {
        try {
            if (LogConfig.xlogEnabled) {
                Class.forName(XLOG_CLASS_NAME);
                com.tencent.mars.xlog.Log.i(tag, message);
            } else {
                android.util.Log.i(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.i(tag, message);
        }
    }

    public static void init() {
        try {
            //检测是否有xlog
            Class.forName(XLOG_CLASS_NAME);
            // 加载C++共享库，确保在包含Xlog库之前完成
            System.loadLibrary("c++_shared");
            //init xlog
            System.loadLibrary("marsxlog");
            // Both branches open the appender with the same arguments under LogConfig.logDir; they
            // differ only in whether console output is also turned on.
            if (LogConfig.debugEnabled) {
                com.tencent.mars.xlog.Xlog.appenderOpen(1, 0, "", LogConfig.logDir, "applog", 0, "");
                com.tencent.mars.xlog.Xlog.setConsoleLogOpen(true);
            } else {
                com.tencent.mars.xlog.Xlog.appenderOpen(1, 0, "", LogConfig.logDir, "applog", 0, "");
                com.tencent.mars.xlog.Xlog.setConsoleLogOpen(false);
            }
            // Installs an Xlog instance as the backend, so the static Log calls in the other
            // methods reach the opened appender.
            com.tencent.mars.xlog.Log.setLogImp(new com.tencent.mars.xlog.Xlog());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warn(String tag, String message) {
        try {
            if (LogConfig.xlogEnabled) {
                Class.forName(XLOG_CLASS_NAME);
                com.tencent.mars.xlog.Log.w(tag, message);
            } else {
                android.util.Log.w(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.w(tag, message);

        }
    }
}
