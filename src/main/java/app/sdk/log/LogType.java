package app.sdk.log;

/**
 * 日志存放类型
 */
public enum LogType {
    LIVE,   //直播
    VOD,    //点播
    /**
     * CLASS writes to its own class log directory.
     */
    CLASS,
    DEFAULT //默认
}
