/*
 * Holds user-facing text for network, parsing and file-write failures as public static fields. The
 * fields are not final, so any code can replace a message at runtime, and every later reader sees
 * the new text.
 */
package app.network.messages;

public class NetworkMessages {

    // 网络不可用提示信息
    public static String unavailableHint = "网络无法访问，请确认网络正常后重试！";

    // 网络超时提示信息
    public static String timeoutMessage = "网络连接超时！";

    // 网络连接失败提示信息
    public static String connectFailedMessage = "网络连接失败！";

    // 未知网络错误提示信息
    public static String unknownNetworkError = "未知网络错误！";

    // 域名无法解析提示信息
    public static String unresolvedHostMessage = "域名无法解析！";

    // 未知错误提示信息
    public static String unknownErrorPrefix = "未知错误：";

    // 数据解析错误提示信息
    public static String parseErrorMessage = "数据解析错误！";

    // 文件写入失败提示信息
    public static String writePermissionMessage = "文件写入失败，请在系统设置中开启软件存储权限！";

    // 存储卡已满提示信息
    public static String storageFullMessage = "存储卡已满，请删除一些文件后重试！";

    // 文件写入未知错误提示信息
    public static String writeUnknownErrorMessage = "文件写入未知错误！";
}
