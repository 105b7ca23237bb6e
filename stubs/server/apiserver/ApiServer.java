// Stand-in for the online APIs the app calls (current weather, article search, places text search
// and autocomplete, CloudVoice): one small loopback HTTP server answering their paths in their
// JSON shapes from the data files in stubs/server/data/ (read from the project root).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    /**
     * Only textSearch skips these words. They must be lowercase, because query words are
     * lowercased before the lookup.
     */
    private static final List<String> STOP_WORDS = Arrays.asList("a", "an", "the", "to", "me", "my", "of", "in", "at", "near", "by");

    private final HttpServer server;
    /**
     * Column layouts as the handlers read them: cities are name, country, lat, lon, celsius,
     * description, icon; places are name, keywords, lat, lng; articles are headline, abstract,
     * url; phrases are phrase, answer.
     */
    private final List<String[]> cities, places, articles, phrases;

    /**
     * All four files are read here, so a missing file makes start() throw IOException. The paths
     * are relative to the working directory.
     */
    private ApiServer(HttpServer server) throws IOException {
        this.server = server;
        cities = table("cities.tsv");
        places = table("places.tsv");
        articles = table("articles.tsv");
        phrases = table("cloudvoice.tsv");
    }

    /** Starts the server on a loopback port (0: a free one). */
    public static ApiServer start(int port) throws IOException {
        // A backlog of 0 means the system default. With no executor set, requests are handled one
        // at a time on the server's own thread.
        ApiServer api = new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        // The "/" context catches every path, and handle() dispatches on the exact path.
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public int getPort() {
        // With port 0 this returns the port the system actually chose.
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Prints the bound port, which is 8080 when no argument is given.
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getPort());
    }

    private static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        // String.split drops trailing empty fields, so a row whose last column is empty has fewer
        // entries.
        for (String line : Files.readAllLines(Paths.get("stubs/server/data", name), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\t"));
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        // Paths must match exactly, so a trailing slash falls through to the 404 branch.
        String path = exchange.getRequestURI().getPath(), body;
        int status = 200;
        if (path.equals("/data/2.5/weather")) {
            body = weather(query);
            if (body == null) {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
            }
        } else if (path.equals("/svc/search/v2/articlesearch.json")) {
            body = news();
        } else if (path.equals("/maps/api/place/textsearch/json")) {
            body = textSearch(query.getOrDefault("query", ""), query.get("location"));
        } else if (path.equals("/maps/api/place/autocomplete/json")) {
            body = autocomplete(query.getOrDefault("input", ""));
        } else if (path.equals("/cloudvoice/ask")) {
            body = cloudVoice(query.getOrDefault("q", ""));
        } else {
            status = 404;
            body = "{}";
        }
        // Content-Length is the UTF-8 byte count, not the character count.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A city by q name ("London" or "London, GB"), else the one nearest to lat/lon; null if none. */
    private String weather(Map<String, String> query) {
        String[] city = null;
        if (query.containsKey("q")) {
            // "London, GB" becomes "London", and the country is ignored. The loop has no break, so
            // the last matching row wins.
            String name = query.get("q").split(",")[0].trim();
            for (String[] row : cities)
                if (row[0].equalsIgnoreCase(name))
                    city = row;
        } else if (query.containsKey("lat") && query.containsKey("lon")) {
            // Coordinates that are not numbers throw NumberFormatException.
            double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
            // Distance is a squared difference in degrees. An empty cities table gives null, which
            // becomes the 404 response.
            city = cities.stream().min(Comparator.comparingDouble(row -> distance(row, 2, lat, lon))).orElse(null);
        }
        if (city == null)
            return null;
        double celsius = Double.parseDouble(city[4]);
        String units = query.getOrDefault("units", "");
        // Example: a celsius column of 20 gives 20.0 for metric, 20*9/5+32 = 68.0 for imperial,
        // and 293.15 (Kelvin) when units is missing or anything else.
        double temp = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return "{\"weather\":[{\"description\":" + quote(city[5]) + ",\"icon\":" + quote(city[6]) + "}],\"main\":{\"temp\":" + temp
                + "},\"sys\":{\"country\":" + quote(city[1]) + "},\"name\":" + quote(city[0]) + "}";
    }

    /**
     * The query is ignored, and every article in the file is returned.
     */
    private String news() {
        List<String> docs = new ArrayList<>();
        for (String[] row : articles)
            docs.add("{\"headline\":{\"main\":" + quote(row[0]) + "},\"abstract\":" + quote(row[1]) + ",\"snippet\":" + quote(row[1])
                    + ",\"web_url\":" + quote(row[2]) + "}");
        return "{\"status\":\"OK\",\"response\":{\"docs\":[" + String.join(",", docs) + "]}}";
    }

    /** Places whose name or keywords hold every query word (stop words aside), nearest to location first. */
    private String textSearch(String text, String location) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : places) {
            // The match is by substring, so "cafe" also matches "cafeteria".
            String words = (row[0] + " " + row[1]).toLowerCase();
            boolean all = true;
            // Example: for "coffee near me", both "near" and "me" are stop words, so only "coffee"
            // must appear. An empty query splits to [""] and matches every place.
            for (String word : text.toLowerCase().split("\\s+"))
                all &= word.isEmpty() || STOP_WORDS.contains(word) || words.contains(word);
            if (all)
                found.add(row);
        }
        // location is "lat,lng". Without it, results keep file order. List.sort is stable, so
        // places at equal distance also keep file order.
        if (location != null) {
            String[] at = location.split(",");
            double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
            found.sort(Comparator.comparingDouble(row -> distance(row, 2, lat, lng)));
        }
        List<String> results = new ArrayList<>();
        for (String[] row : found)
            results.add("{\"name\":" + quote(row[0]) + ",\"geometry\":{\"location\":{\"lat\":" + row[2] + ",\"lng\":" + row[3] + "}}}");
        return "{\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + String.join(",", results) + "]}";
    }

    /** City names ("London, GB") that start with the input. */
    private String autocomplete(String input) {
        List<String> predictions = new ArrayList<>();
        for (String[] row : cities)
            if (!input.trim().isEmpty() && row[0].toLowerCase().startsWith(input.trim().toLowerCase()))
                predictions.add("{\"description\":" + quote(row[0] + ", " + row[1]) + "}");
        return "{\"status\":\"" + (predictions.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"predictions\":[" + String.join(",", predictions) + "]}";
    }

    /** The answer of the first phrase the question holds; an empty answer for the rest. */
    private String cloudVoice(String question) {
        for (String[] row : phrases)
            if (question.toLowerCase().contains(row[0]))
                return "{\"answer\":" + quote(row[1]) + "}";
        return "{\"answer\":\"\"}";
    }

    /**
     * at is the latitude column and at+1 the longitude. The square root is never taken because the
     * value is only used for ordering.
     */
    private static double distance(String[] row, int at, double lat, double lon) {
        double dLat = Double.parseDouble(row[at]) - lat, dLon = Double.parseDouble(row[at + 1]) - lon;
        return dLat * dLat + dLon * dLon;
    }

    private static String quote(String text) {
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
