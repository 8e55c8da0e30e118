package app.sdk.network;

/**
 * 网络响应字段配置类
 */

public class ResponseFields {
    //pageSize
    public static int pageSize = 100;
    // 服务器接口返回码
    public String codeKey = "code";
    // 服务器接口返回错误描述
    public String msgKey = "msg";
    // 服务器接口返回数据键名
    public String dataKey = "data";
}
