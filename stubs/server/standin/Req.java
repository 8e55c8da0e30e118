package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed request. Params are merged from the query string, a form-urlencoded body and a
 * multipart body (UTF-8); an uploaded file is saved and its param value is its /uploads URL.
 * A missing key, "" and "null" all count as absent.
 */
public final class Req {
    private static final String[] USER_ID_KEYS = {"userId", "studentId", "stuId", "loginStudentId", "userid"};
    private static final byte[] CRLF = {'\r', '\n'}, BLANK_LINE = {'\r', '\n', '\r', '\n'};

    private final String method, path;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, List<File>> files = new LinkedHashMap<>();

    Req(HttpExchange ex, String path, StandInServer server) throws IOException {
        this.method = ex.getRequestMethod();
        this.path = path;
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) parseMultipart(body, type, server);
        else if (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** Every param as received (read-only). */
    public Map<String, List<String>> params() {
        return Collections.unmodifiableMap(params);
    }

    /** The value of the first present name (aliases), or null. */
    public String str(String... names) {
        for (String n : names)
            for (String v : params.getOrDefault(n, List.of()))
                if (present(v)) return v;
        return null;
    }

    /** Like {@link #str} but refuses with "缺少参数 name" when absent. */
    public String req(String... names) {
        String v = str(names);
        if (v == null) throw new ApiError("缺少参数 " + names[0]);
        return v;
    }

    /** The first present name as an int, or def; a non-number refuses with "参数格式错误 name". */
    public int integer(int def, String... names) {
        for (String n : names) {
            String v = str(n);
            if (v == null) continue;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("参数格式错误 " + n);
            }
        }
        return def;
    }

    /** All values of a repeated field, each also split on commas ("[1, 2]" accepted too). */
    public List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (String v : params.getOrDefault(name, List.of())) {
            if (v.startsWith("[") && v.endsWith("]")) v = v.substring(1, v.length() - 1);
            for (String part : v.split(",")) if (present(part.trim())) out.add(part.trim());
        }
        return out;
    }

    /** The user id under any of its keys (userId, studentId, stuId, loginStudentId, userid), 0 if absent. */
    public int userId() {
        return integer(0, USER_ID_KEYS);
    }

    /** The (first) file uploaded under that name, or null. */
    public File file(String name) {
        List<File> fs = files.get(name);
        return fs == null ? null : fs.get(0);
    }

    /** Every file uploaded under that name. */
    public List<File> files(String name) {
        return List.copyOf(files.getOrDefault(name, List.of()));
    }

    public byte[] fileBytes(String name) {
        File f = file(name);
        try {
            return f == null ? null : Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean present(String v) {
        return v != null && !v.isEmpty() && !v.equals("null");
    }

    private static <T> void add(Map<String, List<T>> map, String key, T value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            add(params, URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become params, file parts are saved as uploads. */
    private void parseMultipart(byte[] body, String contentType, StandInServer server) throws IOException {
        String boundary = attr(contentType, "boundary");
        if (boundary == null) throw new ApiError("multipart without boundary");
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int after = pos + first.length;
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') break; // closing boundary
            int lineEnd = indexOf(body, CRLF, after);
            int headEnd = lineEnd < 0 ? -1 : indexOf(body, BLANK_LINE, lineEnd);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String headers = new String(body, lineEnd + 2, Math.max(0, headEnd - lineEnd - 2), StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            addPart(headers, content, server);
            pos = next + 2;
        }
    }

    private void addPart(String headers, byte[] content, StandInServer server) throws IOException {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            String name = attr(line, "name"), fileName = attr(line, "filename");
            if (name == null) return;
            if (fileName == null) {
                add(params, name, new String(content, StandardCharsets.UTF_8));
            } else if (!fileName.isEmpty() || content.length > 0) { // an empty, unnamed part = no file chosen
                File f = server.saveUpload(fileName, content);
                add(files, name, f);
                add(params, name, server.uploadUrl(f));
            }
            return;
        }
    }

    /** key=value or key="value" inside a header value such as Content-Disposition. */
    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;:])\\s*" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
