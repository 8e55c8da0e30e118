/*
 * Singleton that configures logging. setup points LogConfig.logDir at a storage subdirectory
 * picked by LogType, copies the console flag into the LogConfig debug flags, and starts either the
 * xlog bridge or the logger holder. It then installs a CrashHandler. Both public init overloads
 * pass LogType.DEFAULT. upload closes whichever backend xlogEnabled selects.
 */
package app.sdk.log;

import android.content.Context;

import app.sdk.crash.CrashHandler;
import app.log.LogConfig;
import app.log.XlogBridge;
import app.logger.LoggerHolder;
import app.sdk.core.util.DeviceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LogManager —— 日志中枢
 */
public class LogManager {
    @Deprecated
    public static String sdkName = "bokecc";
    /**
     * Copied once when the class loads. setup later reassigns LogConfig.logDir, and this field
     * does not follow that change.
     */
    @Deprecated
    public static String logDir = LogConfig.logDir;

    public static Context appContext;
    public static CopyOnWriteArrayList<String> pendingLogs = new CopyOnWriteArrayList<>();

    public static boolean enabled = false;


    private void setup(Context context, boolean console, boolean xlog, LogType logType) {
        appContext = context;

        // For example, LIVE gives the storage path plus "/bokecc/log/live", while DEFAULT and any
        // unlisted type give the storage path plus "/bokecc/log".
        if (logType == LogType.LIVE) {
            LogConfig.logDir = DeviceInfo.getStoragePath(context) + "/bokecc/log/live";
        } else if (logType == LogType.VOD) {
            LogConfig.logDir = DeviceInfo.getStoragePath(context) + "/bokecc/log/vod";
        } else if (logType == LogType.CLASS) {
            LogConfig.logDir = DeviceInfo.getStoragePath(context) + "/bokecc/log/class";
        } else {
            LogConfig.logDir = DeviceInfo.getStoragePath(context) + "/bokecc/log";
        }
        // The same console flag drives consoleEnabled, debugEnabled and debug.
        LogConfig.consoleEnabled = LogConfig.debugEnabled = LogConfig.debug = console;
        LogConfig.xlogEnabled = xlog;
        if (LogConfig.xlogEnabled) {
            XlogBridge.init();
        } else {
            LoggerHolder.init();
        }
        // This comes after logDir is set because the CrashHandler constructor checks the crashlog
        // size in that directory. Each call installs a new handler, which keeps the previously
        // installed one as its delegate.
        new CrashHandler();
    }

    private LogManager() {
    }

    /**
     * The nested holder class is initialized on first access, so the instance is created on the
     * first getInstance call.
     */
    public static LogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Deprecated
    public void init(Context context) {
        this.setup(context, true, true, LogType.DEFAULT);
    }

    /**
     * 初始化日志管理
     *
     * @param context
     * @param console 是否输出到控制台
     * @param xlog    是否使用xlog记录日志
     */
    public void init(Context context, boolean console, boolean xlog) {
        this.setup(context, console, xlog, LogType.DEFAULT);
    }

    /**
     * Closes the log backend (there is no upload): logging through it stops after this call.
     */
    public void upload() {
        // The branch follows xlogEnabled as left by the last setup, so it closes the backend that
        // setup started.
        if (LogConfig.xlogEnabled) {
            XlogBridge.close();
        } else {
            LoggerHolder.release();
        }
    }

    public static class InstanceHolder {
        public static LogManager INSTANCE = new LogManager();

        private InstanceHolder() {
        }
    }
}
