package app.sdk.network;

import java.util.Map;

/**
 * EmptyApiRequest —— 无响应网络请求
 * <p>
 * 发起一次不关心返回内容的网络请求
 */

public class EmptyApiRequest extends ApiRequest<Object> {

    public EmptyApiRequest() {
        // Passes a null Context, so getContext() always returns null for this request.
        super(null);
    }
    
    @Override
    public Object parseContent(String responseJson) throws Exception {
        // The response body is ignored, so onResponse always receives null.
        return null;
    }

    @Override
    public void onResponse(Object result) throws Exception {
    }

    @Override
    public Map<String, Object> buildParams() {
        return null;
    }
}
