/*
 * Stand-in for the game's scorecard server, which is not rebuilt here: a plain JDK HTTP server on
 * 127.0.0.1 that keeps the entries in memory. A GET with name, country and score adds an entry;
 * every GET answers text/plain with the best ten, one per line, best first.
 * Start: java stubs/ScorecardServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScorecardServer {
    public static void main(String[] args) throws Exception {
        List<String[]> entries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            StringBuilder answer = new StringBuilder();
            synchronized (entries) {
                if (query.containsKey("name") && query.containsKey("country") && query.getOrDefault("score", "").matches("\\d+")) {
                    entries.add(new String[] {query.get("score"), query.get("name"), query.get("country")});
                    // Stable: among equal scores the earlier entry stays first.
                    entries.sort((a, b) -> Integer.compare(Integer.parseInt(b[0]), Integer.parseInt(a[0])));
                }
                for (String[] entry : entries.subList(0, Math.min(10, entries.size()))) {
                    answer.append(entry[0]).append(' ').append(entry[1]).append(' ').append(entry[2]).append('\n');
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Scorecard server on http://127.0.0.1:" + args[0] + "/");
    }
}
