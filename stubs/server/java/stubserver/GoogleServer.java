// Stand-in for Google's web APIs: answers http://www.google.com/ with 200 (the app's reachability
// ping) and, on https://maps.googleapis.com, the Geocoding API (by latlng and by address) and the
// Places autocomplete and details endpoints, all from the small place table in places.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Builds two unstarted servers that share one place table read once from places.json when the
 * class loads. createHttp answers the reachability ping, which setPingDown can switch to 503.
 * createHttps takes only the "google" key entry from the keystore and sends GET requests to
 * geocode, autocomplete or details by path. Each of those checks for a key, then builds
 * Google-shaped JSON from the table.
 */
public final class GoogleServer {

    /** Places farther than this from a latlng are not its nearest place (the sea, other lands). */
    private static final double MAX_REVERSE_DISTANCE_M = 50000;
    private static final int MAX_PREDICTIONS = 5;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Place> PLACES = loadPlaces();
    private static volatile boolean pingDown;

    /** One row of places.json. */
    static class Place {
        @SerializedName("place_id")
        String placeId;
        double lat;
        double lng;
        List<Component> components;

        String name(String lang) {
            return components.get(0).name(lang);
        }

        String country(String lang) {
            return components.get(components.size() - 1).name(lang);
        }
    }

    /** An address component with its names; iw falls back to en. */
    static class Component {
        List<String> types;
        String en;
        String iw;
        @SerializedName("short")
        String shortName;

        String name(String lang) {
            return "iw".equals(lang) && iw != null ? iw : en;
        }
    }

    private GoogleServer() {
    }

    /** While down, http://www.google.com/ answers 503 (the app then sees no network). */
    public static void setPingDown(boolean down) {
        pingDown = down;
    }

    /** The plain-HTTP server for www.google.com (not started). */
    static HttpServer createHttp(InetSocketAddress address) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            if (pingDown)
                send(exchange, 503, "text/html; charset=utf-8", "<html><body>Unavailable</body></html>");
            else if ("/".equals(exchange.getRequestURI().getPath()))
                send(exchange, 200, "text/html; charset=utf-8", "<html><body>OK</body></html>");
            else
                send(exchange, 404, "text/html; charset=utf-8", "<html><body>Not Found</body></html>");
        });
        return server;
    }

    /** The HTTPS server for maps.googleapis.com (not started), with the key "google" of keyStore. */
    static HttpsServer createHttps(InetSocketAddress address, String keyStorePath) throws IOException, GeneralSecurityException {
        char[] password = "willing".toCharArray();
        KeyStore all = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            all.load(in, password);
        }
        if (!all.isKeyEntry("google"))
            throw new GeneralSecurityException("no key \"google\" in " + keyStorePath);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("google", all.getKey("google", password), password, all.getCertificateChain("google"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", GoogleServer::handleApi);
        return server;
    }

    /** The name of a table place in a language (en, iw or he), or null for an unknown id. */
    static String placeName(String placeId, String language) {
        Place place = findPlace(placeId);
        return place == null ? null : place.name(lang(language));
    }

    private static void handleApi(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            JsonObject answer;
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "Method Not Allowed");
                return;
            }
            if (path.equals("/maps/api/geocode/json"))
                answer = geocode(query);
            else if (path.equals("/maps/api/place/autocomplete/json"))
                answer = autocomplete(query);
            else if (path.equals("/maps/api/place/details/json"))
                answer = details(query);
            else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "Internal Server Error");
        }
    }

    /** Geocoding: the nearest place for latlng, or the places whose name matches address. */
    private static JsonObject geocode(Map<String, String> query) {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        answer.add("results", results);
        if (!hasKey(query, answer))
            return answer;
        String lang = lang(query.get("language"));
        List<Place> found = new ArrayList<>();
        if (query.containsKey("latlng")) {
            String[] latLng = query.get("latlng").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(latLng[0].trim());
                lng = Double.parseDouble(latLng[1].trim());
            } catch (RuntimeException e) {
                return status(answer, "INVALID_REQUEST", "Invalid request. Invalid 'latlng' parameter.");
            }
            Place nearest = PLACES.stream()
                    .min(Comparator.comparingDouble(place -> distanceMeters(lat, lng, place.lat, place.lng))).orElse(null);
            // At most one result comes back, the single nearest table place; Google's reverse
            // geocoding usually returns several results, from street level up to country.
            if (nearest != null && distanceMeters(lat, lng, nearest.lat, nearest.lng) <= MAX_REVERSE_DISTANCE_M)
                found.add(nearest);
        } else if (query.containsKey("address") && !query.get("address").trim().isEmpty()) {
            // Only the text before the first comma is matched, and only against whole table names,
            // their prefixes and their substrings; Google's geocoder parses the full address.
            String address = query.get("address").split(",")[0].trim();
            found = matchByName(address, true);
        } else {
            return status(answer, "INVALID_REQUEST", "Invalid request. Missing the 'address' or 'latlng' parameter.");
        }
        for (Place place : found)
            results.add(geocodeResult(place, lang));
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    private static JsonObject geocodeResult(Place place, String lang) {
        JsonObject result = new JsonObject();
        JsonArray components = new JsonArray();
        for (Component c : place.components) {
            JsonObject component = new JsonObject();
            component.addProperty("long_name", c.name(lang));
            component.addProperty("short_name", c.shortName != null ? c.shortName : c.name(lang));
            component.add("types", GSON.toJsonTree(c.types));
            components.add(component);
        }
        result.add("address_components", components);
        result.addProperty("formatted_address", place.name(lang) + ", " + place.country(lang));
        JsonObject geometry = new JsonObject();
        geometry.add("location", latLng(place));
        // Always APPROXIMATE here, whatever the match; Google sets location_type per result.
        geometry.addProperty("location_type", "APPROXIMATE");
        result.add("geometry", geometry);
        result.addProperty("place_id", place.placeId);
        result.add("types", GSON.toJsonTree(place.components.get(0).types));
        return result;
    }

    /** Places autocomplete: prefix matches first, then substring matches, on the names in any language. */
    private static JsonObject autocomplete(Map<String, String> query) {
        JsonObject answer = new JsonObject();
        JsonArray predictions = new JsonArray();
        answer.add("predictions", predictions);
        if (!hasKey(query, answer))
            return answer;
        // Parameters other than key, input and language, such as components or a location bias,
        // are ignored here, whereas Google applies them.
        String input = query.getOrDefault("input", "").trim();
        if (input.isEmpty())
            return status(answer, "INVALID_REQUEST", null);
        // Every place in the table is a city, so types=(cities) keeps them all.
        String lang = lang(query.get("language"));
        for (Place place : matchByName(input, false)) {
            if (predictions.size() == MAX_PREDICTIONS)
                break;
            // Predictions here carry no matched_substrings or terms, which Google's autocomplete
            // includes.
            JsonObject prediction = new JsonObject();
            prediction.addProperty("place_id", place.placeId);
            prediction.addProperty("description", place.name(lang) + ", " + place.country(lang));
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", place.name(lang));
            formatting.addProperty("secondary_text", place.country(lang));
            prediction.add("structured_formatting", formatting);
            JsonArray types = GSON.toJsonTree(place.components.get(0).types).getAsJsonArray();
            types.add("geocode");
            prediction.add("types", types);
            predictions.add(prediction);
        }
        answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    /** Place details by place_id: id, name and location. */
    private static JsonObject details(Map<String, String> query) {
        JsonObject answer = new JsonObject();
        if (!hasKey(query, answer))
            return answer;
        if (!query.containsKey("place_id"))
            return status(answer, "INVALID_REQUEST", null);
        Place place = findPlace(query.get("place_id"));
        if (place == null)
            return status(answer, "NOT_FOUND", null);
        // The result always holds only these three fields, and any fields parameter is ignored;
        // Google returns the fields asked for, such as formatted_address.
        JsonObject result = new JsonObject();
        result.addProperty("place_id", place.placeId);
        result.addProperty("name", place.name(lang(query.get("language"))));
        JsonObject geometry = new JsonObject();
        geometry.add("location", latLng(place));
        result.add("geometry", geometry);
        answer.add("result", result);
        answer.addProperty("status", "OK");
        return answer;
    }

    /** Google refuses requests without a key. */
    private static boolean hasKey(Map<String, String> query, JsonObject answer) {
        // Any non-empty key passes here, while Google also answers REQUEST_DENIED for a key that
        // is invalid or not enabled for the API.
        if (query.getOrDefault("key", "").isEmpty()) {
            status(answer, "REQUEST_DENIED", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            return false;
        }
        return true;
    }

    private static JsonObject status(JsonObject answer, String status, String message) {
        answer.addProperty("status", status);
        if (message != null)
            answer.addProperty("error_message", message);
        return answer;
    }

    /** Places named text (case-insensitive, en or iw): exact names first when exactFirst, then prefixes, then substrings. */
    private static List<Place> matchByName(String text, boolean exactFirst) {
        String needle = text.toLowerCase(Locale.ROOT);
        List<List<Place>> ranks = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            ranks.add(new ArrayList<>());
        for (Place place : PLACES) {
            int best = -1;
            for (String name : new String[]{place.name("en"), place.name("iw")}) {
                String hay = name.toLowerCase(Locale.ROOT);
                int rank = hay.equals(needle) && exactFirst ? 0 : hay.startsWith(needle) ? 1 : hay.contains(needle) ? 2 : -1;
                if (rank >= 0 && (best < 0 || rank < best))
                    best = rank;
            }
            if (best >= 0)
                ranks.get(best).add(place);
        }
        List<Place> found = new ArrayList<>();
        for (List<Place> rank : ranks)
            found.addAll(rank);
        return found;
    }

    private static Place findPlace(String placeId) {
        for (Place place : PLACES) {
            if (place.placeId.equals(placeId))
                return place;
        }
        return null;
    }

    private static JsonObject latLng(Place place) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.lat);
        location.addProperty("lng", place.lng);
        return location;
    }

    /** "iw" for Hebrew (iw, he, he-IL), otherwise "en". */
    static String lang(String language) {
        if (language == null)
            return "en";
        String l = language.toLowerCase(Locale.ROOT);
        return l.startsWith("iw") || l.startsWith("he") ? "iw" : "en";
    }

    /** Great-circle distance in meters. */
    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Splits a raw query into decoded pairs; a '+' stays a plus, as OkHttp sends it. */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty())
            return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(decode(key), decode(value));
        }
        return params;
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<Place> loadPlaces() {
        try (InputStream in = GoogleServer.class.getResourceAsStream("places.json")) {
            if (in == null)
                throw new IllegalStateException("stubserver/places.json is not on the class path");
            JsonObject root = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            List<Place> places = new ArrayList<>();
            root.getAsJsonArray("places").forEach(p -> places.add(GSON.fromJson(p, Place.class)));
            return places;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
