// Stand-in for the app's recipe server, which can't be had here. A small local HTTP server that
// answers the app's version check, its JSON feed and its photo downloads from the data set kept
// next to this class on the class path (feed.json and photos/*.jpg).
package recipeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves every request through one handler that picks a reply by path: the version and feed paths
 * reread feed.json each time and answer 404 unless the appID query parameter matches the first app
 * row. The version path returns only that row's appID and databaseVersion, and the feed path
 * returns the whole feed with relative ...Url values prefixed by baseUrl(). Photo names must match
 * the pattern and exist as resources. Any exception becomes a 500 with its text, and HEAD replies
 * carry headers only.
 */
public class RecipeServer {

    private final HttpServer http;
    private final ExecutorService pool;

    private RecipeServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Binds to 127.0.0.1 on the given port (0 = any free port) and starts serving. */
    public static RecipeServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "recipe-server");
            t.setDaemon(true);
            return t;
        });
        RecipeServer server = new RecipeServer(http, pool);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    /** For example http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println("Recipe server listening on " + start(port).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean version = path.equals("/appdatabaseversion.aspx");
            if (version || path.equals("/appinfo.aspx")) {
                JSONObject feed = new JSONObject(new String(resource("feed.json"), StandardCharsets.UTF_8));
                JSONObject app = feed.getJSONArray("app").getJSONObject(0);
                if (!app.getString("appID").equals(param(ex, "appID"))) {
                    send(ex, 404, "text/plain", "Unknown app".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject reply = feed;
                if (version) {
                    JSONObject v = new JSONObject().put("appID", app.getString("appID"))
                            .put("databaseVersion", app.getInt("databaseVersion"));
                    reply = new JSONObject().put("app", new JSONArray().put(v));
                } else {
                    addBaseToPhotos(feed);
                }
                send(ex, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/photos/[A-Za-z0-9_-]+\\.jpg") && resource(path.substring(1)) != null) {
                send(ex, 200, "image/jpeg", resource(path.substring(1)));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Turns every non-empty "...Url" path of the feed into a full address on this server. */
    private void addBaseToPhotos(JSONObject feed) throws Exception {
        for (Iterator<String> tables = feed.keys(); tables.hasNext(); ) {
            JSONArray rows = feed.getJSONArray(tables.next());
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = row.optString(key);
                    if (key.endsWith("Url") && !value.isEmpty() && !value.contains("://")) {
                        row.put(key, baseUrl() + "/" + value);
                    }
                }
            }
        }
    }

    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = RecipeServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }
}
