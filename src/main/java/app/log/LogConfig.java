package app.log;

/** Logging switches and the log directory, set by LogManager. */
public class LogConfig {
    /**
     * All switches are off and logDir is empty until LogManager sets them.
     */
    public static boolean debugEnabled = false;
    public static boolean debug = false;
    public static boolean consoleEnabled = false;
    public static boolean xlogEnabled = false;
    public static String logDir = "";
}
