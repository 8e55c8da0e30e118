/*
 * Static entry point for logging at five severity levels. Each method settles on a tag, taken from
 * a class's simple name where a class is given, and hands tag, text and level to LoggerHolder.
 * LoggerHolder drops the call until logging is initialized.
 */
package app.logger;

public class Logger {

    public static final int ERROR = 1;// 错误
    public static final int WARN = 2;// 警告
    public static final int DEBUG = 3;// 调试信息
    public static final int INFO = 4;// 一般信息
    public static final int VERBOSE = 5;// 冗余信息

    private Logger() {
        // Throwing here blocks instances even through reflection.
        throw new UnsupportedOperationException();
    }

    public static void debug(Class<?> clazz, String text) {
        // A null class makes the call a no-op.
        if (clazz == null) return;
        debug(clazz.getSimpleName(), text);
    }

    public static void error(Class<?> clazz, String text) {
        if (clazz == null) return;
        error(clazz.getSimpleName(), text);
    }

    public static void info(Class<?> clazz, String text) {
        if (clazz == null) return;
        info(clazz.getSimpleName(), text);
    }

    public static void verbose(Class<?> clazz, String text) {
        verbose(clazz.getSimpleName(), text);
    }

    public static void debug(String tag, String text) {
        log(tag, text, DEBUG);
    }

    public static void error(String tag, String text) {
        log(tag, text, ERROR);
    }

    public static void info(String tag, String text) {
        log(tag, text, INFO);
    }

    public static void verbose(String tag, String text) {
        log(tag, text, VERBOSE);
    }

    public static void warn(Class<?> clazz, String text) {
        if (clazz == null) return;
        warn(clazz.getSimpleName(), text);
    }

    public static void warn(String tag, String text) {
        log(tag, text, WARN);
    }

    private static void log(String tag, String text, int level) {
        LoggerHolder.log(level, tag, text);
    }
}
