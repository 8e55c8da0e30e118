/*
 * Routes log calls by level. Debug and verbose go only to Logcat, and only while
 * LogConfig.debugEnabled is set. Error, info and warn first make sure LogConfig.logDir exists,
 * then write through XlogBridge or Logger depending on LogConfig.xlogEnabled. If the directory
 * cannot be made, those three levels fall back to Logcat under the same debug switch. Messages
 * sent to the file get a tag that names the calling class, method and line.
 */
package app.log;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import app.logger.Logger;

import java.io.File;

public class AppLogger {

    /** The debug level as an object, for callers that hold a logger. */
    public static class Printer {
        public void debug(String tag, String message) { AppLogger.debug(tag, message); }
        public void d(String tag, Object message) { AppLogger.debug(tag, String.valueOf(message)); }
    }

    /**
     * Both constants refer to the same Printer, so either name reaches the static debug level.
     */
    public static final Printer logger = new Printer();
    public static final Printer printer = logger;

    public static void d(String tag, Object message) {
        debug(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        if (LogConfig.debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        // The directory is checked on every call, so one removed at runtime is made again before
        // the next write.
        if (ensureLogDirectory()) {
            if (LogConfig.xlogEnabled) {
                XlogBridge.error(buildTag(tag), message);
            } else {
                Logger.error(buildTag(tag), message);
            }
        } else {
            if (LogConfig.debugEnabled) {
                Log.e(tag, message);
            }
        }
    }

    public static void info(String tag, String message) {
        if (ensureLogDirectory()) {
            if (LogConfig.xlogEnabled) {
                XlogBridge.info(buildTag(tag), message);
            } else {
                Logger.info(buildTag(tag), message);
            }
        } else {
            if (LogConfig.debugEnabled) {
                Log.i(tag, message);
            }
        }
    }

    public static void verbose(String tag, String message) {
        if (LogConfig.debugEnabled) {
            Log.v(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (ensureLogDirectory()) {
            if (LogConfig.xlogEnabled) {
                XlogBridge.warn(buildTag(tag), message);
            } else {
                Logger.warn(buildTag(tag), message);
            }
        } else {
            if (LogConfig.debugEnabled) {
                Log.w(tag, message);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static String buildTag(String tag) {
        try {
            // Index 2 skips this frame and the level method: frames are buildTag,
            // error/info/warn, then the code that called AppLogger.
            StackTraceElement e = new Throwable().getStackTrace()[2];
            String name = e.getClassName();
            int pos = name.lastIndexOf(".");
            String shortClsname = name.substring(pos + 1);
            String result = String.format("%s.%s(L:%d)", shortClsname, e.getMethodName(), e.getLineNumber());
            if (!TextUtils.isEmpty(tag)) {
                result = tag + ":" + result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return tag;
        }
    }

    /**
     * 确保日志目录存在
     *
     * @return true：目录存在，false：目录不存在
     */
    private static boolean ensureLogDirectory() {
        File file = new File(LogConfig.logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The result of mkdirs is not used; checking exists again also counts a directory that
        // another thread made in between.
        return file.exists();
    }
}
