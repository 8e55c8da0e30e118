/*
 * Builds an event payload from device fields plus the caller's maps and posts it at construction.
 * The object is its own JsonResponseCallback, so results pass through BaseRequest and are
 * forwarded to the ResultCallback listener.
 */
package app.http;

import app.callback.JsonResponseCallback;
import app.log.ResultCallback;
import app.net.AppConfig;
import app.sdk.core.util.DeviceInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class EventRequest extends BaseRequest implements JsonResponseCallback {

    public EventRequest(String busnessId, String ver, HashMap<String,Object> events,HashMap<String,Object> extras, ResultCallback listener) {
        super(listener);
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("platform","android-sdk");
        map.put("rid",System.currentTimeMillis());
        map.put("uuid",DeviceInfo.getDeviceId());
        map.put("ua","systemVersion:"+DeviceInfo.getSystemVersion()+",phoneModel:"+DeviceInfo.getPhoneModel());
        map.put("system",DeviceInfo.getSystemVersion());
        map.put("cip",DeviceInfo.getClientIp());
        map.put("business",busnessId);
        map.put("appVer",ver);
        map.put("ver",ver);
        // extras go in after events, so on a shared key extras win, and both override the fixed
        // fields above. Neither map may be null, since putAll throws on null.
        map.putAll(events);
        map.putAll(extras);

        String path="/event/v1/client";
        // Ids 1001 and 2001 get their own paths; any other id, 3001 included, posts to
        // /event/v1/client. A null id throws here.
        if(busnessId.equals("1001")){
            path="/event/vod/v1/client";
        }else if(busnessId.equals("2001")){
            path="/event/live/v1/client";
        }else if(busnessId.equals("3001")){
            // 3001 keeps the default path
        }
        post(AppConfig.INSTANCE.getBaseUrl()+path,map,this);
    }

    @Override
    public boolean shouldRetry(int resultCode, String message, final Object result) {
        // Never retrying lets onResponse always reach onError or onSuccess.
        return false;
    }

    @Override
    public void onError(int code, String msg) {
        if(null!=this.listener){
            this.listener.onFailure(code,msg);
        }
    }

    @Override
    public void onSuccess(Object response) {
        if(null!=this.listener){
            this.listener.onSuccess(response);
        }
    }

    @Override
    public Object parseResponse(JSONObject result) throws Exception {
        // Returns the JSON unchanged; for an OK reply with an object "data" that is the data
        // object.
        return result;
    }

    @Override
    public void onStart() {
    }

}
