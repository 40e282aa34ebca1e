package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's content servers (ads.example:86, photo-server.example, photos.example:86),
 * which stubs/hosts points at 127.0.0.1. A "*.ashx?action=NAME&k=v..." request is answered from
 * stubs/data/NAME_v....json (the values in query order, falling back to NAME.json); any other GET
 * serves a file under stubs/, such as the placeholder images; POST, PUT and DELETE answer with
 * the method and the body they received. SSUPVIEWLAYOUT&id= counts a view of that layer, which
 * SSLAYOUTS then adds to the layer's "down".
 */
public class ContentServer {

    private static final int[] PORTS = {80, 86};
    private static final List<HttpServer> servers = new ArrayList<HttpServer>();

    private final File root;
    private final Map<Integer, Integer> views = new HashMap<Integer, Integer>();

    public ContentServer(File root) {
        this.root = root;
    }

    /** Starts the server on 127.0.0.1; a port that is already served is left to its server. */
    public static synchronized void start() throws IOException {
        if (!servers.isEmpty())
            return;
        ContentServer handler = new ContentServer(new File("stubs"));
        for (int port : PORTS) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                server.createContext("/", handler::handle);
                server.start();
                servers.add(server);
            } catch (BindException alreadyServed) {
                // another copy of this server (another test sandbox) answers on this port
            }
        }
    }

    /** Stops the servers this copy started, as if the network were gone. */
    public static synchronized void stop() {
        for (HttpServer server : servers)
            server.stop(0);
        servers.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.endsWith(".ashx")) {
            body = answer(query(exchange.getRequestURI().getRawQuery()));
        } else if (method.equals("GET")) {
            File file = new File(root, path.substring(1));
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } else {
            body = (method + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] answer(Map<String, String> query) throws IOException {
        String action = query.remove("action");
        if ("SSUPVIEWLAYOUT".equals(action)) {
            synchronized (views) {
                views.merge(Integer.parseInt(query.get("id")), 1, Integer::sum);
            }
            return "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
        }
        String name = action + (query.isEmpty() ? "" : "_" + String.join("_", query.values()));
        File file = new File(root, "data/" + name + ".json");
        if (!file.isFile())
            file = new File(root, "data/" + action + ".json");
        if (action == null || !file.isFile())
            return "{\"status\":1,\"message\":\"unknown action\"}".getBytes(StandardCharsets.UTF_8);
        byte[] body = Files.readAllBytes(file.toPath());
        if (!action.equals("SSLAYOUTS"))
            return body;
        JsonObject scene = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (views) {
            for (JsonElement layer : scene.getAsJsonArray("data")) {
                JsonObject fields = layer.getAsJsonObject();
                int seen = views.getOrDefault(fields.get("id").getAsInt(), 0);
                fields.addProperty("down", fields.get("down").getAsInt() + seen);
            }
        }
        return scene.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (raw == null)
            return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
