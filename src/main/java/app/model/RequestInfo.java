/*
 * Holds a URL and headers mapping each name to a list of values; the map is kept and returned as
 * passed, not copied.
 */
package app.model;

import java.util.List;
import java.util.Map;

public class RequestInfo {
    private String url;
    private Map<String, List<String>> headers;

    public RequestInfo(String url, Map<String, List<String>> headers) {
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
