package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a plain in-memory HTTP server for the
 * tests and the run command.
 *
 * <p>Routing is by path only (any host; GET and POST alike). A known route answers HTTP 200
 * with {"success","code","msg","message","data"} (a missing file: 404); an unknown path gets
 * HTTP 404 with the same envelope. Areas add their routes in {@link Routes}.
 */
public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String UPLOADS = "/uploads/";

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Store store = Store.seeded();
    private final HttpServer http;
    private final ExecutorService pool;
    private final File uploads;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        uploads = Files.createTempDirectory("standin-uploads").toFile();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with every area's routes. */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            Routes.registerAll(s);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The run command: java standin.StandInServer [port, default 8080]; prints the base URL. */
    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /** Stops serving and deletes the uploads. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] files = uploads.listFiles();
        if (files != null) for (File f : files) f.delete();
        uploads.delete();
    }

    /** How many requests reached a path so far. */
    public int hits(String path) {
        return hits.getOrDefault(normalize(path), 0);
    }

    /** Registers (or replaces) the handler of a path. */
    public void route(String path, Handler h) {
        routes.put(normalize(path), h);
    }

    /** The stored upload of that name (as in /uploads/&lt;name&gt;), or null. */
    public File upload(String name) {
        if (name == null || name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\")) return null;
        File f = new File(uploads, name);
        return f.isFile() ? f : null;
    }

    /** Saves an uploaded file under a unique name keeping its extension. */
    File saveUpload(String fileName, byte[] bytes) throws IOException {
        String base = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        int dot = base.lastIndexOf('.');
        String ext = dot < 0 ? "" : "." + base.substring(dot + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
        File f = new File(uploads, UUID.randomUUID().toString().replace("-", "") + (ext.length() > 1 ? ext : ""));
        Files.write(f.toPath(), bytes);
        return f;
    }

    String uploadUrl(File f) {
        return baseUrl() + UPLOADS + f.getName();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = normalize(ex.getRequestURI().getPath());
            hits.merge(path, 1, Integer::sum);
            Handler h = routes.get(path);
            File f = h == null && path.startsWith(UPLOADS) ? upload(path.substring(UPLOADS.length())) : null;
            if (f != null) send(ex, 200, Raw.of(f));
            else if (h == null) send(ex, 404, envelope(false, "unknown path: " + path, null));
            else call(h, ex, path);
        } finally {
            ex.close();
        }
    }

    /** Runs a handler under the store's lock and sends its result (or failure) as the reply. */
    private void call(Handler h, HttpExchange ex, String path) throws IOException {
        int status = 200;
        Raw reply;
        try {
            Req r = new Req(ex, path, this);
            synchronized (store) {
                Object data = h.handle(r);
                reply = data instanceof Raw raw ? raw : envelope(true, "ok", data);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = envelope(false, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(false, e.getMessage() != null ? e.getMessage() : e.toString(), null);
        }
        send(ex, status, reply);
    }

    private static Raw envelope(boolean ok, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.addProperty("code", ok ? 0 : 1);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        o.add("data", GSON.toJsonTree(data));
        return new Raw(GSON.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, Raw reply) throws IOException {
        boolean body = reply.bytes().length > 0 && !ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(status, body ? reply.bytes().length : -1);
        if (body) ex.getResponseBody().write(reply.bytes());
    }

    /** "/app//login/" → "/app/login", so URLs joined with a stray slash still match. */
    private static String normalize(String path) {
        String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }
}
