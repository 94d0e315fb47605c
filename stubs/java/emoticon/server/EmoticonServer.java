/*
 * Stand-in for the emoticon server, which can't be had here: serves the two endpoints of
 * IEmoticonApi and the files they point to, all from a data folder:
 *   albums.json     {"mode": ..., "albums": [...]} with each album_url a file name in the folder
 *   emoticons.json  [...] emoticon infos with each emoticon_url a file name in the folder
 * Run: java emoticon.server.EmoticonServer PORT FOLDER
 */
package emoticon.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class EmoticonServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("emoticon server on http://localhost:" + server.getAddress().getPort() + " serving " + args[1]);
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gimg/api/v1/albums", exchange -> {
            File albums = new File(folder, "albums.json");
            if (!albums.exists()) {
                answer(exchange, 1, "no album list", null);
                return;
            }
            JsonObject data = read(albums).getAsJsonObject();
            for (JsonElement album : data.getAsJsonArray("albums")) {
                linkFile(exchange, album.getAsJsonObject(), "album_url");
            }
            answer(exchange, 0, "success", data);
        });
        server.createContext("/gimg/api/v1/emoticons-by-ids", exchange -> {
            List<String> ids = new ArrayList<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameAndValue = field.split("=", 2);
                if (nameAndValue.length == 2 && nameAndValue[0].equals("emoticon_ids")) {
                    ids.add(URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
                }
            }
            File emoticons = new File(folder, "emoticons.json");
            JsonArray found = new JsonArray();
            for (JsonElement emoticon : emoticons.exists() ? read(emoticons).getAsJsonArray() : new JsonArray()) {
                if (ids.contains(emoticon.getAsJsonObject().get("emoticon_id").getAsString())) {
                    linkFile(exchange, emoticon.getAsJsonObject(), "emoticon_url");
                    found.add(emoticon);
                }
            }
            JsonObject data = new JsonObject();
            data.add("emoticon_list", found);
            answer(exchange, 0, "success", data);
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
            boolean served = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
            send(exchange, served ? 200 : 404, served ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
        return server;
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Turns the file name under key into a URL of this server, as the client reached it. */
    private static void linkFile(HttpExchange exchange, JsonObject object, String key) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        object.addProperty(key, "http://" + host + "/files/" + object.get(key).getAsString());
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonObject data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
