/*
 * Holds the LogImpl built by init and forwards level settings and log lines to it. Every call is a
 * no-op before init and after release.
 */
package app.logger;

public class LoggerHolder {
    private static LogImpl impl;

    public static void setConsoleLevel(int level) {
        if (null != impl) {
            impl.setConsoleLevel(level);
        }
    }

    public static void log(int level,String tag,String message){
        // Thread id and time are taken here, at the call, not when the line is written.
        dispatch(Thread.currentThread().getId(),System.currentTimeMillis(),level,tag,message);
    }

    public static void setFileLevel(int level) {
        if (null != impl) {
            impl.setFileLevel(level);
        }
    }

    private static void dispatch(long threadId, long time, int level, String tag, String message) {
        if (null != impl) {
            impl.write(threadId, time, level, tag, message);
        }
    }

    public static void release(){
        if (null != impl) {
            impl.close();
            impl=null;
        }
    }

    public static void init() {
        LogImpl.init();
        impl = LogImpl.getInstance();
    }
}
