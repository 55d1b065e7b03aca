package stubs.zxserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the zx book content server (the program's Config.CBOOK_HOST and FUSER_HOST): a small
 * HTTP server on 127.0.0.1 that answers the endpoints the zxbook program calls. Every answer is
 * computed by {@link ZxStore} from the data set shipped in resources/zxserver/books.json. Answers
 * use the program's envelope {code, message, value}; code 200 is success.
 * {@link #start()} binds a free port and sets the system property {@value #HOST_PROPERTY} to the
 * base URL, which is the setting the program reads for its hosts.
 */
public final class ZxServer {
    public static final String HOST_PROPERTY = "zxbook.server";

    /** One request: path, query and form parameters, JSON body and the caller's uid header. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params = new HashMap<>();
        public JsonElement body;
        public long uid = -1;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        public long getLong(String name, long def) {
            String value = get(name);
            try {
                return value == null || value.isEmpty() ? def : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad " + name);
            }
        }

        public int getInt(String name, int def) {
            return (int) getLong(name, def);
        }
    }

    /** An answer with a code other than 200. */
    public static final class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Route {
        Object answer(Request request);
    }

    private static ZxServer running;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    final ZxStore store;

    private ZxServer(ZxStore store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        store.register(routes);
        new ZxAccountRoutes(store).register(routes);
    }

    /** Starts the server once per process on a free local port and publishes its base URL. */
    public static synchronized ZxServer start() {
        if (running == null) {
            try {
                running = new ZxServer(new ZxStore(ZxServer.class.getResourceAsStream("/zxserver/books.json")));
            } catch (IOException e) {
                throw new IllegalStateException("zx server cannot start", e);
            }
            running.http.start();
            System.setProperty(HOST_PROPERTY, running.baseUrl());
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public ZxStore store() {
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path);
        parseParams(exchange.getRequestURI().getRawQuery(), request.params);
        String uid = exchange.getRequestHeaders().getFirst("uid");
        if (uid != null && !uid.isEmpty()) {
            request.uid = Long.parseLong(uid.trim());
        }
        byte[] raw = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (raw.length > 0 && type != null) {
            String text = new String(raw, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(text, request.params);
            } else if (type.startsWith("application/json")) {
                request.body = new JsonParser().parse(text);
            } else if (type.startsWith("multipart/form-data")) {
                parseParts(raw, type.substring(type.indexOf("boundary=") + 9), request.params);
            }
        }
        int status = 200;
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        Route route = routes.get(path.startsWith("/content/") ? "/content/" : path.startsWith("/files/") ? "/files/" : path.startsWith("/img/") ? "/img/" : path.startsWith("/uploads/") ? "/uploads/" : path);
        JsonObject envelope = new JsonObject();
        try {
            if (route == null) {
                throw new ApiError(404, "no such endpoint: " + path);
            }
            Object value = route.answer(request);
            if (value instanceof byte[]) {
                out = (byte[]) value;
                contentType = path.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
                // a file answers a range (bytes=from-[to]) as a part of it, as a resumed download asks
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-", -1);
                    int from = Integer.parseInt(ends[0].trim());
                    int to = ends[1].trim().isEmpty() ? out.length - 1 : Math.min(out.length - 1, Integer.parseInt(ends[1].trim()));
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
                    send(exchange, 206, contentType, java.util.Arrays.copyOfRange(out, from, to + 1));
                    return;
                }
                send(exchange, status, contentType, out);
                return;
            }
            envelope.addProperty("code", 200);
            envelope.addProperty("message", "ok");
            envelope.add("value", gson.toJsonTree(value));
        } catch (ApiError e) {
            if (e.code == 404) {
                status = 404;
            }
            envelope.addProperty("code", e.code);
            envelope.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            envelope.addProperty("code", 500);
            envelope.addProperty("message", String.valueOf(e));
        }
        send(exchange, status, contentType, gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /**
     * Form parts become parameters: a text part its text, a file part its file name, with its size
     * and its bytes (as ISO-8859-1 text) under "<name>.size" and "<name>.bytes".
     */
    private static void parseParts(byte[] raw, String boundary, Map<String, List<String>> into) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            List<String> values = into.computeIfAbsent(name.group(1), k -> new ArrayList<>());
            if (file.find() && file.start() < split) {
                values.add(file.group(1));
                into.computeIfAbsent(name.group(1) + ".size", k -> new ArrayList<>()).add(String.valueOf(content.length()));
                into.computeIfAbsent(name.group(1) + ".bytes", k -> new ArrayList<>()).add(content);
            } else {
                values.add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseParams(String raw, Map<String, List<String>> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (name.endsWith("[]")) {
                name = name.substring(0, name.length() - 2);
            }
            List<String> values = into.get(name);
            if (values == null) {
                values = new ArrayList<>();
                into.put(name, values);
            }
            values.add(value);
        }
    }
}
