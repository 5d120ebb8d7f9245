/*
 * Stand-in for the parking data server (locations feed, counters feed) and the places nearby
 * search, which cannot be reached here. JDK only:
 *
 *   java stubs/server/StubServer.java [PORT [DATA_DIR]]
 *
 * PORT 0 (the default) takes a free port; the first line printed is "listening on PORT".
 * DATA_DIR (default stubs/server/data) holds locations.xml, counters.xml and places.tsv, read
 * again on every request, so a changed file changes the answer.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    private static final int PAGE_SIZE = 20;
    private static final double EARTH_RADIUS_METRES = 6371000;

    private final Path data;
    /** Places still to be sent, by the next_page_token that redeems them. */
    private final Map<String, List<String[]>> pages = new ConcurrentHashMap<>();

    StubServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stub = new StubServer(Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/parkinglocations.svc/", exchange -> stub.file(exchange, "locations.xml"));
        server.createContext("/services/counters.svc/", exchange -> stub.file(exchange, "counters.xml"));
        server.createContext("/maps/api/place/nearbysearch/json", stub::places);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        send(exchange, "text/xml", Files.readString(data.resolve(name)));
    }

    /**
     * The nearby search: places within radius metres of location, of one of types (separated by
     * "|") when given, whose name holds keyword when given; PAGE_SIZE a page.
     */
    private void places(HttpExchange exchange) throws IOException {
        // The key parameter is never checked, unlike the Places API, which denies a request
        // without one.
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        List<String[]> found;
        String token = query.get("pagetoken");
        if (token != null) {
            // A token is removed on use and works at once, whereas Places tokens become valid only
            // after a short delay.
            found = pages.remove(token);
            if (found == null) {
                send(exchange, "application/json", "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
                return;
            }
        } else if (query.get("location") == null || query.get("radius") == null) {
            send(exchange, "application/json", "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
            return;
        } else {
            String[] location = query.get("location").split(",");
            double lat = Double.parseDouble(location[0]);
            double lng = Double.parseDouble(location[1]);
            double radius = Double.parseDouble(query.get("radius"));
            String types = query.get("types");
            String keyword = query.get("keyword");
            found = new ArrayList<>();
            // place_id, name, lat, lng, types (comma separated), icon
            for (String line : Files.readAllLines(data.resolve("places.tsv"))) {
                String[] place = line.split("\t");
                if (line.isBlank() || line.startsWith("#")
                        || distance(lat, lng, Double.parseDouble(place[2]), Double.parseDouble(place[3])) > radius) {
                    continue;
                }
                if (types != null && !types.isEmpty()) {
                    List<String> placeTypes = Arrays.asList(place[4].split(","));
                    if (Arrays.stream(types.split("\\|")).noneMatch(placeTypes::contains)) {
                        continue;
                    }
                }
                // keyword is matched against the name alone, while the Places API matches it
                // against all the content it has for a place.
                if (keyword != null && !place[1].toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                found.add(place);
            }
        }

        // Results keep the order of places.tsv, while the Places API ranks them by prominence
        // unless told otherwise.
        StringBuilder json = new StringBuilder("{\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK")
                .append("\",");
        // Pages go on without limit, whereas the Places API stops at 60 results over three pages.
        if (found.size() > PAGE_SIZE) {
            String next = UUID.randomUUID().toString();
            pages.put(next, new ArrayList<>(found.subList(PAGE_SIZE, found.size())));
            json.append("\"next_page_token\":\"").append(next).append("\",");
        }
        // No html_attributions field is sent, unlike Places API responses.
        json.append("\"results\":[");
        for (int i = 0; i < Math.min(PAGE_SIZE, found.size()); i++) {
            String[] place = found.get(i);
            json.append(i == 0 ? "" : ",").append("{\"place_id\":").append(string(place[0]))
                    .append(",\"name\":").append(string(place[1]))
                    .append(",\"icon\":").append(string(place[5]))
                    .append(",\"types\":[").append(string(place[4]).replace(",", "\",\"")).append("]")
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(place[2])
                    .append(",\"lng\":").append(place[3]).append("}}}");
        }
        send(exchange, "application/json", json.append("]}").toString());
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
    }

    private static String string(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
