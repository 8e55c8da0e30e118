package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The Java request stack's services, answered in their own forms, not the envelope:
 * the event logger (EventRequest: {"result":"OK","data":{...}} or {"result":"FAIL","error":{...}})
 * and an OSS-style form upload (FileUploadRequest: an empty body on success, the file then
 * served at /oss/&lt;key&gt;).
 */
final class MediaRoutes {
    private MediaRoutes() {}

    static void register(StandInServer s) {
        // EventRequest: business 1001 → vod, 2001 → live, any other → client
        for (String path : new String[]{"/event/v1/client", "/event/vod/v1/client", "/event/live/v1/client"}) {
            s.route(path, r -> {
                if (r.str("business") == null) return fail(1, "缺少参数 business");
                JsonObject event = new JsonObject();
                r.params().forEach((k, v) -> event.addProperty(k, v.get(0)));
                event.addProperty("path", path);
                JsonObject data = new JsonObject();
                data.addProperty("id", Store.id(s.store().insert("events", event)));
                JsonObject reply = new JsonObject();
                reply.addProperty("result", "OK");
                reply.add("data", data);
                return json(reply);
            });
        }
        // FileUploadRequest: the file part is named by the last part of the key
        s.route("/oss", r -> {
            String key = r.str("key");
            // Real OSS also verifies the signature against the policy; this stub only checks that
            // the four fields are present.
            if (key == null || r.str("OSSAccessKeyId") == null || r.str("policy") == null || r.str("signature") == null)
                return new Raw("<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
            File file = r.file(key.substring(key.lastIndexOf('/') + 1));
            if (file == null) return new Raw("<Error><Code>InvalidArgument</Code></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
            s.route("/oss/" + key, get -> Raw.of(file));
            return new Raw(new byte[0], "text/plain");
        });
    }

    private static Raw fail(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "FAIL");
        reply.add("error", error);
        return json(reply);
    }

    private static Raw json(JsonObject o) {
        return new Raw(o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
