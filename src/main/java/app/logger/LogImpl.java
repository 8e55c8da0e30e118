/*
 * Formats log calls and sends them to the Android console and, through FileLogger, to a file, each
 * gated by its own level. init creates the single instance and the file logger; close tears both
 * down so a later init rebuilds them. Lower level numbers are more severe, so a call passes a gate
 * when its level is at or below the threshold.
 */
package app.logger;

import android.util.Log;

import app.log.LogConfig;
import app.sdk.core.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LogImpl {
    private static LogImpl instance;

    private static SimpleDateFormat dateFormat;

    private int consoleLevel = Logger.VERBOSE;//控制台日志等级
    /**
     * With INFO (4), ERROR through INFO reach the file and VERBOSE (5) does not.
     */
    private int fileLevel = Logger.INFO;//文件日志等级

    /**
     * Indexed by level number: ERROR=1 maps to "E" and VERBOSE=5 maps to "V". Index 0 is never
     * reached by the shown levels.
     */
    private static ArrayList<String> LEVEL_NAMES = new ArrayList<String>();

    private static FileLogger fileLogger;

    private static void printConsole(int level, String tag, String message) {
        tag = "[" + tag + "]";

        // A level outside these five cases prints nothing.
        switch (level) {
            case Logger.DEBUG:
                Log.d(tag, message);
                break;
            case Logger.INFO:
                Log.i(tag, message);
                break;
            case Logger.VERBOSE:
                Log.v(tag, message);
                break;
            case Logger.ERROR:
                Log.e(tag, message);
                break;
            case Logger.WARN:
                Log.w(tag, message);
                break;
        }
    }

    public static LogImpl getInstance() {
        // Null before init and after close.
        return instance;
    }

    public static void init() {
        if (instance == null) {
            dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            ensureFileLogger();
            instance = new LogImpl();
        }
    }

    private static boolean ensureFileLogger() {
        if (null == fileLogger) {
            synchronized (LogImpl.class) {
                if (null == fileLogger) {
                    fileLogger = FileLogger.getInstance();
                    fileLogger.write("version:" + DeviceInfo.getVersionName());
                    return true;
                }
            }
        }
        // After the first call, a file logger that isn't ready gets a reopen request and a fresh
        // version line. Every path returns true.
        if (!fileLogger.isReady()) {
            fileLogger.flush();
            fileLogger.write("version:" + DeviceInfo.getVersionName());
        }
        return true;
    }

    public void setConsoleLevel(int level) {
        consoleLevel = level;
    }

    /**
     * synchronized serializes use of the shared SimpleDateFormat, which is not thread-safe.
     */
    public synchronized void write(long threadId, long time, int level, String tag, String message) {
        if (LogConfig.debug && (level <= consoleLevel)) {
            printConsole(level, tag, message);
        }
        if (level <= fileLevel && ensureFileLogger()) {
            String timeStr = dateFormat.format(new Date(time));
            // Layout: time, thread id, level letter, bracketed tag, then message. level must be 0
            // to 5, or get throws IndexOutOfBoundsException.
            String content = timeStr + " " + threadId + " " + LEVEL_NAMES.get(level) + " [" + tag + "] " + message;
            fileLogger.write(content);
        }
    }

    public void setFileLevel(int level) {
        fileLevel = level;
    }

    public void close() {
        // Valid only after init, since fileLogger is null otherwise.
        fileLogger.close();
        fileLogger = null;
        dateFormat = null;
        instance = null;
    }

    static {
        LEVEL_NAMES.add("N");
        LEVEL_NAMES.add("E");
        LEVEL_NAMES.add("W");
        LEVEL_NAMES.add("D");
        LEVEL_NAMES.add("I");
        LEVEL_NAMES.add("V");
    }
}
