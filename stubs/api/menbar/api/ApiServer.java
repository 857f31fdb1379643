/*
 * Stand-in for Menbar's REST API server, which can't be had here. It serves its own catalogue
 * (stubs/api/data/catalog.json) as the API's JSON, filtered by the query parameters the app
 * sends, and the lecture files and images under stubs/api/data; lecture files go out at a modest
 * rate, as over a network, so a running download can be paused. It is reached as the JVM's HTTP
 * proxy, so it answers by path and query whatever host a request names; the URLs it hands out
 * name the app's own host. Held, it is a server slow to answer: API calls wait until released.
 */
package menbar.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public static final String HOST = "http://api.example/";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File mData;
    private final JsonObject mCatalog;
    private HttpServer mServer;
    private boolean mHeld;

    public ApiServer(File data) throws IOException {
        mData = data.getCanonicalFile();
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(mData, "catalog.json").toPath()), StandardCharsets.UTF_8)) {
            mCatalog = new Gson().fromJson(reader, JsonObject.class);
        }
    }

    /**
     * Listens on a free port of 127.0.0.1 and returns it.
     */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
        mServer = null;
    }

    /**
     * API calls from now on wait for release().
     */
    public synchronized void hold() {
        mHeld = true;
    }

    public synchronized void release() {
        mHeld = false;
        notifyAll();
    }

    private synchronized void awaitRelease() throws IOException {
        try {
            while (mHeld) wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) awaitRelease();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path.equals("/api/sokhanrans/")) {
                sendJson(exchange, sokhanrans());
            } else if (path.equals("/api/collections/")) {
                sendJson(exchange, collections(query.get("sokhanran")));
            } else if (path.equals("/api/sokhanranis/")) {
                sendJson(exchange, sokhanranis(query.get("collection")));
            } else if (path.startsWith("/files/") || path.startsWith("/media/")) {
                sendFile(exchange, new File(mData, path.substring(1)).getCanonicalFile());
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonArray sokhanrans() {
        JsonArray result = new JsonArray();
        for (JsonObject s : each("sokhanrans")) {
            JsonObject out = new JsonObject();
            out.addProperty("id", s.get("id").getAsInt());
            out.addProperty("title", s.get("title").getAsString());
            out.addProperty("image", HOST + "media/sokhanrans/" + s.get("id").getAsInt() + ".png");
            out.addProperty("profile", HOST + "media/sokhanrans/" + s.get("id").getAsInt() + ".png");
            result.add(out);
        }
        return result;
    }

    private JsonArray collections(String sokhanran) {
        JsonArray result = new JsonArray();
        for (JsonObject c : each("collections")) {
            if (sokhanran != null && !sokhanran.equals(c.get("sokhanran").getAsString())) continue;
            JsonObject out = new JsonObject();
            out.addProperty("id", c.get("id").getAsInt());
            out.addProperty("title", c.get("title").getAsString());
            out.addProperty("sokhanran", HOST + "api/sokhanrans/" + c.get("sokhanran").getAsInt() + "/");
            out.addProperty("image", HOST + "media/collections/" + c.get("id").getAsInt() + ".png");
            out.addProperty("description", c.get("description").getAsString());
            out.addProperty("origin_url", c.get("origin_url").getAsString());
            result.add(out);
        }
        return result;
    }

    /**
     * The lectures, newest first.
     */
    private JsonArray sokhanranis(String collection) {
        JsonArray result = new JsonArray();
        List<JsonObject> lectures = each("sokhanranis");
        lectures.sort((a, b) -> b.get("performed_at").getAsString().compareTo(a.get("performed_at").getAsString()));
        for (JsonObject l : lectures) {
            if (collection != null && !collection.equals(l.get("collection").getAsString())) continue;
            JsonObject c = find("collections", l.get("collection").getAsInt());
            JsonObject s = find("sokhanrans", c.get("sokhanran").getAsInt());
            JsonObject out = new JsonObject();
            out.addProperty("id", l.get("id").getAsInt());
            out.addProperty("title", l.get("title").getAsString());
            out.addProperty("sokhanran", HOST + "api/sokhanrans/" + s.get("id").getAsInt() + "/");
            out.addProperty("collection", HOST + "api/collections/" + c.get("id").getAsInt() + "/");
            out.addProperty("content_html", "<p>" + l.get("title").getAsString() + "</p>");
            out.addProperty("file", HOST + "files/" + s.get("slug").getAsString() + "/" + c.get("slug").getAsString() + "/" + l.get("name").getAsString());
            out.addProperty("performed_at", l.get("performed_at").getAsString());
            out.addProperty("file_size", l.get("file_size").getAsInt());
            out.addProperty("duration", l.get("duration").getAsInt());
            result.add(out);
        }
        return result;
    }

    private List<JsonObject> each(String kind) {
        List<JsonObject> list = new ArrayList<>();
        mCatalog.getAsJsonArray(kind).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject find(String kind, int id) {
        for (JsonObject o : each(kind)) {
            if (o.get("id").getAsInt() == id) return o;
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, JsonArray body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A file under the data folder, whole or from the start of a "bytes=N-" range.
     */
    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.toPath().startsWith(mData.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = file.getName().endsWith(".png") ? "image/png" : "audio/wav";
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && Integer.parseInt(m.group(1)) < bytes.length) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
            byte[] part = Arrays.copyOfRange(bytes, from, to + 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(exchange, 206, type, part);
        } else {
            send(exchange, 200, type, bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                // Audio at about 40 KB a second; everything else at once.
                int chunk = type.startsWith("audio/") ? 4096 : body.length;
                for (int at = 0; at < body.length; at += chunk) {
                    out.write(body, at, Math.min(chunk, body.length - at));
                    out.flush();
                    if (at + chunk < body.length) pause(100);
                }
            }
        }
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
