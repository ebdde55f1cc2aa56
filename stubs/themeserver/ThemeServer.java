/*
 * Stand-in for the theme server, which can't be had here. It answers "recom?" (param 120 is the
 * offset; the recommended themes) and "tlist?" (param 102 is the offset; all themes) a page at a
 * time out of themes.json, and serves every theme image as the plain placeholder.png.
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeServer {

    public static final int PAGE_SIZE = 5;

    /**
     * Starts the server at the host and port of baseUrl, the app's setting theme_server_url.
     */
    public static HttpServer start(String baseUrl) throws IOException, JSONException {
        URI uri = URI.create(baseUrl);
        final JSONArray themes = new JSONArray(new String(read("themes.json"), StandardCharsets.UTF_8));
        final byte[] placeholder = read("placeholder.png");
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                byte[] body = new byte[0];
                int status = 200;
                try {
                    if (path.equals("/recom")) {
                        body = page(themes, true, param(query, "120"), base);
                    } else if (path.equals("/tlist")) {
                        body = page(themes, false, param(query, "102"), base);
                    } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                        body = placeholder;
                    } else {
                        status = 404;
                    }
                } catch (JSONException e) {
                    status = 500;
                }
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static byte[] page(JSONArray themes, boolean recommendedOnly, String offsetParam, String base)
            throws JSONException {
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < themes.length(); i++) {
            JSONObject theme = themes.getJSONObject(i);
            if (!recommendedOnly || theme.optInt("is_recommand") == 1) {
                chosen.put(theme);
            }
        }
        int offset;
        try {
            offset = Integer.parseInt(offsetParam);
        } catch (NumberFormatException e) {
            offset = -1;
        }
        JSONObject answer = new JSONObject();
        if (offset < 0 || offset >= chosen.length()) {
            answer.put("resCode", 1).put("msg", "no themes at offset " + offsetParam);
        } else {
            int end = Math.min(offset + PAGE_SIZE, chosen.length());
            JSONArray data = new JSONArray();
            for (int i = offset; i < end; i++) {
                JSONObject theme = chosen.getJSONObject(i);
                theme.put("thumbnail_url", base + "img/" + theme.getLong("id") + ".png");
                data.put(theme);
            }
            answer.put("resCode", 0).put("version", "1").put("hasMore", end < chosen.length() ? 1 : 0)
                    .put("count", data.length()).put("total", chosen.length()).put("offset", end)
                    .put("data", data);
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && keyValue[0].equals(name)) {
                    return keyValue[1];
                }
            }
        }
        return null;
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = ThemeServer.class.getResourceAsStream(name);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
