// Stand-in for the app's own backend (http://server.example:8080/): a small working server that
// keeps users (tokens, SMS codes, last location, notification settings), requests, images,
// reports and contact messages in memory, following /work/shared/notes/backend.md. The SMS is
// "sent" by logging it; a run reads the last code with lastSmsCode.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BackendServer {

    /** Base of the image URLs handed out; the app loads them as they are. */
    static final String BASE_URL = "http://server.example:8080/";

    private static final List<String> CATEGORY_TYPES = Arrays.asList("EMERGENCY", "MEDICAL", "RIDE_DELIVER",
            "ROAD_ASSIST", "ITEM_NEEDED", "GIVE_AWAY_ITEM", "LOST_AND_FOUND", "SOCIAL", "GENERAL");
    private static final List<String> URGENCY_TYPES = Arrays.asList("NOT_URGENT", "MODERATE", "SERIOUS",
            "CRITICAL", "LIFE_THREATENING");
    private static final String JSON = "application/json; charset=utf-8";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final JsonObject FAQ = loadFaq();
    private static final Object LOCK = new Object();

    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<String, User> usersByPhone = new HashMap<>();
    private static final Map<Integer, Req> requests = new LinkedHashMap<>();
    private static final Map<String, Image> images = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> smsMessages = new HashMap<>();
    private static final List<String> reports = new ArrayList<>();
    private static final List<String> contactMessages = new ArrayList<>();
    private static int nextUserId = 1;
    private static int nextRequestId = 1;
    private static volatile int minVersion = Integer.getInteger("stub.minVersion", 1);
    private static volatile boolean down;

    static class User {
        int id;
        String phone;
        String token;
        String name = "";
        String fcmToken;
        String os;
        String code;
        int smsSent;
        boolean verified;
        double lat;
        double lng;
        JsonObject settings = defaultSettings();
    }

    /** A help request as stored. */
    static class Req {
        int id;
        int userId;
        boolean closed;
        String categoryType;
        String urgencyType;
        String userName;
        String phone;
        String content;
        long createDate;
        long expireDate;
        String cityId;
        double lat;
        double lng;
        int radius;
        List<String> attachments = new ArrayList<>();
    }

    static class Image {
        int ownerId;
        String contentType;
        byte[] bytes;
    }

    /** An answer: status, content type and body. */
    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, String json) {
            this(code, JSON, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private BackendServer() {
    }

    /** The backend server (not started). */
    static HttpServer create(InetSocketAddress address) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", BackendServer::handle);
        return server;
    }

    /* Helpers for tests */

    /**
     * Forgets every user, request, image, SMS, report and contact message, restores the minimum
     * version and brings both servers up.
     */
    public static void reset() {
        synchronized (LOCK) {
            usersByToken.clear();
            usersByPhone.clear();
            requests.clear();
            images.clear();
            smsCodes.clear();
            smsMessages.clear();
            reports.clear();
            contactMessages.clear();
            nextUserId = 1;
            nextRequestId = 1;
            minVersion = Integer.getInteger("stub.minVersion", 1);
            down = false;
            GoogleServer.setPingDown(false);
        }
    }

    /** While down, every request is answered 503 (the server cannot serve). */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    /** The user of phone as JSON with id, fcmToken, os and smsSent (SMS codes sent), or null. */
    public static String user(String phone) {
        synchronized (LOCK) {
            User user = usersByPhone.get(digits(phone));
            if (user == null)
                return null;
            JsonObject o = new JsonObject();
            o.addProperty("id", user.id);
            o.addProperty("fcmToken", user.fcmToken);
            o.addProperty("os", user.os);
            o.addProperty("smsSent", user.smsSent);
            return GSON.toJson(o);
        }
    }

    /** The minVersion GET version answers from now on. */
    public static void setMinVersion(int version) {
        minVersion = version;
    }

    /** The code of the last SMS sent to phone (only its digits count), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return smsCodes.get(digits(phone));
        }
    }

    /** The text of the last SMS sent to phone (code and app signature), or null. */
    public static String lastSmsMessage(String phone) {
        synchronized (LOCK) {
            return smsMessages.get(digits(phone));
        }
    }

    /** The reports received, oldest first, each as JSON with requestId, userId, createDate and reportDescription. */
    public static List<String> reports() {
        synchronized (LOCK) {
            return new ArrayList<>(reports);
        }
    }

    /** The contact-us messages received, oldest first, each as JSON with userId, name, phone, email and message. */
    public static List<String> contactMessages() {
        synchronized (LOCK) {
            return new ArrayList<>(contactMessages);
        }
    }

    /** The FCM token the app last sent for the user of phone (only its digits count), or null. */
    public static String fcmToken(String phone) {
        synchronized (LOCK) {
            User user = usersByPhone.get(digits(phone));
            return user == null ? null : user.fcmToken;
        }
    }

    /* HTTP */

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().replaceAll("^/+", "");
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            synchronized (LOCK) {
                reply = down ? error(503, "server down") : route(method, path, rawQuery == null ? "" : rawQuery, body);
            }
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
            reply = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "internal error");
        }
        GoogleServer.send(exchange, reply.code, reply.type, reply.body);
    }

    private static Reply route(String method, String path, String rawQuery, String body) {
        String[] p = path.split("/");
        // Open to all: version, registration and the images themselves.
        if (path.equals("version"))
            return "GET".equals(method) ? version() : notAllowed();
        if (path.equals("users/register"))
            return "POST".equals(method) ? register(parse(body).getAsJsonObject()) : notAllowed();
        if (p.length == 2 && p[0].equals("images") && "GET".equals(method))
            return image(p[1]);

        // The contents filter is read from the raw query (see filters), so it is split off here.
        String plainQuery = rawQuery;
        String contents = null;
        int contentsAt = rawQuery.startsWith("contents=") ? 0 : rawQuery.indexOf("&contents=");
        if (contentsAt >= 0) {
            plainQuery = rawQuery.substring(0, contentsAt);
            contents = rawQuery.substring(rawQuery.indexOf("contents=", contentsAt) + "contents=".length());
        }
        Map<String, String> query = GoogleServer.parseQuery(plainQuery);
        String lang = GoogleServer.lang(query.get("locale"));

        User user = usersByToken.get(query.getOrDefault("token", ""));
        if (user == null)
            return error(401, "unknown token");
        if (path.equals("users/verify"))
            return "POST".equals(method) ? verify(user, parse(body).getAsJsonObject()) : notAllowed();
        if (!user.verified)
            return error(401, "phone not verified");

        switch (path) {
            case "users/details":
                return "POST".equals(method) ? details(user, parse(body).getAsJsonObject()) : notAllowed();
            case "users/location":
                return "POST".equals(method) ? location(user, parse(body).getAsJsonObject()) : notAllowed();
            case "requests":
                return "POST".equals(method) ? newRequest(user, parse(body).getAsJsonObject()) : notAllowed();
            case "requests/filters":
                return "GET".equals(method) ? filters(user, query, contents, lang) : notAllowed();
            case "images":
                if ("POST".equals(method))
                    return uploadImages(user, parse(body).getAsJsonArray());
                return "DELETE".equals(method) ? deleteImages(user, parse(body)) : notAllowed();
            case "contactUs":
                return "POST".equals(method) ? contactUs(user, parse(body).getAsJsonObject()) : notAllowed();
            case "user-notification-settings":
                if ("GET".equals(method))
                    return new Reply(200, GSON.toJson(localizedSettings(user, lang)));
                return "POST".equals(method) ? saveSettings(user, parse(body).getAsJsonObject()) : notAllowed();
            case "faq":
                return "GET".equals(method) ? faq(lang) : notAllowed();
        }
        if (p.length == 3 && p[0].equals("requests") && p[1].equals("close"))
            return "POST".equals(method) ? closeRequest(user, findRequest(p[2])) : notAllowed();
        if (p.length == 3 && p[0].equals("requests") && p[2].equals("reports"))
            return "POST".equals(method) ? report(user, findRequest(p[1]), parse(body).getAsJsonObject()) : notAllowed();
        if (p.length == 2 && p[0].equals("requests")) {
            Req request = findRequest(p[1]);
            switch (method) {
                case "GET":
                    return request == null ? error(404, "no such request") : new Reply(200, GSON.toJson(requestJson(request, user, lang)));
                case "POST":
                    return editRequest(user, request, parse(body).getAsJsonObject());
                case "DELETE":
                    return deleteRequest(user, request);
            }
            return notAllowed();
        }
        return error(404, "not found");
    }

    /* Users */

    private static Reply version() {
        JsonObject android = new JsonObject();
        android.addProperty("os", "android");
        android.addProperty("minVersion", minVersion);
        JsonArray versions = new JsonArray();
        versions.add(android);
        return new Reply(200, GSON.toJson(versions));
    }

    /** Creates or finds the user of a phone, makes a new code and "sends" it by SMS with the app's signature. */
    private static Reply register(JsonObject body) {
        String phone = string(body, "phone");
        String key = digits(phone);
        if (key.isEmpty())
            return error(400, "phone missing");
        User user = usersByPhone.get(key);
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.token = randomHex(16);
            usersByPhone.put(key, user);
            usersByToken.put(user.token, user);
        }
        user.phone = phone;
        user.code = String.valueOf(1000 + RANDOM.nextInt(9000));
        String signature = string(body, "signature");
        String message = "<#> Your verification code is " + user.code + (signature.isEmpty() ? "" : "\n" + signature);
        user.smsSent++;
        smsCodes.put(key, user.code);
        smsMessages.put(key, message);
        System.out.println("[stub backend] SMS to " + phone + ": " + message.replace("\n", "\\n"));

        JsonObject answer = new JsonObject();
        answer.addProperty("token", user.token);
        return new Reply(200, GSON.toJson(answer));
    }

    /** The right code verifies the user (once) and answers id and name; anything else is refused. */
    private static Reply verify(User user, JsonObject body) {
        if (user.code == null || !user.code.equals(string(body, "code").trim()))
            return error(400, "wrong code");
        user.code = null;
        user.verified = true;
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        answer.addProperty("name", user.name);
        return new Reply(200, GSON.toJson(answer));
    }

    /** A partial update: fcmToken, os and name, each when present. */
    private static Reply details(User user, JsonObject body) {
        if (has(body, "fcmToken"))
            user.fcmToken = string(body, "fcmToken");
        if (has(body, "os"))
            user.os = string(body, "os");
        if (has(body, "name"))
            user.name = string(body, "name");
        return ok();
    }

    private static Reply location(User user, JsonObject body) {
        user.lat = number(body, "lat").getAsDouble();
        user.lng = number(body, "lng").getAsDouble();
        return ok();
    }

    /* Requests */

    private static Reply newRequest(User user, JsonObject body) {
        Req request = new Req();
        readRequest(request, body);
        request.id = nextRequestId++;
        request.userId = user.id;
        request.createDate = System.currentTimeMillis();
        requests.put(request.id, request);
        return new Reply(200, String.valueOf(request.id));
    }

    private static Reply editRequest(User user, Req request, JsonObject body) {
        Reply refused = refuseUnlessOwner(user, request);
        if (refused != null)
            return refused;
        Req edited = new Req();
        readRequest(edited, body);
        request.categoryType = edited.categoryType;
        request.urgencyType = edited.urgencyType;
        request.userName = edited.userName;
        request.phone = edited.phone;
        request.content = edited.content;
        request.expireDate = edited.expireDate;
        request.cityId = edited.cityId;
        request.lat = edited.lat;
        request.lng = edited.lng;
        request.radius = edited.radius;
        request.attachments = edited.attachments;
        return new Reply(200, String.valueOf(request.id));
    }

    private static Reply closeRequest(User user, Req request) {
        Reply refused = refuseUnlessOwner(user, request);
        if (refused != null)
            return refused;
        request.closed = true;
        return ok();
    }

    private static Reply deleteRequest(User user, Req request) {
        Reply refused = refuseUnlessOwner(user, request);
        if (refused != null)
            return refused;
        requests.remove(request.id);
        return ok();
    }

    private static Reply report(User user, Req request, JsonObject body) {
        if (request == null)
            return error(404, "no such request");
        JsonObject stored = new JsonObject();
        stored.addProperty("requestId", request.id);
        stored.addProperty("userId", user.id);
        stored.addProperty("createDate", has(body, "createDate") ? number(body, "createDate").getAsLong() : System.currentTimeMillis());
        stored.addProperty("reportDescription", string(body, "reportDescription"));
        reports.add(GSON.toJson(stored));
        System.out.println("[stub backend] report: " + reports.get(reports.size() - 1));
        return ok();
    }

    /**
     * The list for GET requests/filters: status, my, cityId and categoryType from the query,
     * contents (everything after "contents=", "&nbsp;" meaning a space, split on ",") matching the
     * content, sorted by TIME_DESC (default) or DISTANCE_ASC from the caller's last location.
     */
    private static Reply filters(User user, Map<String, String> query, String rawContents, String lang) {
        String status = query.get("status");
        boolean my = "true".equals(query.get("my"));
        String cityId = query.get("cityId");
        String category = query.get("categoryType") == null ? null : categoryName(query.get("categoryType"));
        List<String> keywords = new ArrayList<>();
        if (rawContents != null) {
            for (String keyword : GoogleServer.decode(rawContents.replace("&nbsp;", " ")).split(",")) {
                if (!keyword.trim().isEmpty())
                    keywords.add(keyword.trim().toLowerCase(Locale.ROOT));
            }
        }

        List<Req> found = new ArrayList<>();
        for (Req request : requests.values()) {
            if (status != null && !status.equalsIgnoreCase(status(request)))
                continue;
            if (my && request.userId != user.id)
                continue;
            if (cityId != null && !cityId.equals(request.cityId))
                continue;
            if (category != null && !category.equals(request.categoryType))
                continue;
            if (!keywords.isEmpty() && keywords.stream().noneMatch(request.content.toLowerCase(Locale.ROOT)::contains))
                continue;
            found.add(request);
        }
        Comparator<Req> newestFirst = Comparator.comparingLong((Req r) -> r.createDate).thenComparingInt(r -> r.id).reversed();
        if ("DISTANCE_ASC".equals(query.get("sortBy")))
            found.sort(Comparator.comparingDouble((Req r) -> distance(user, r)).thenComparing(newestFirst));
        else
            found.sort(newestFirst);

        JsonArray answer = new JsonArray();
        for (Req request : found)
            answer.add(requestJson(request, user, lang));
        return new Reply(200, GSON.toJson(answer));
    }

    /** The request object the app parses, with the city name in lang and the distance in meters from the viewer. */
    private static JsonObject requestJson(Req request, User viewer, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", request.id);
        o.addProperty("userId", request.userId);
        o.addProperty("status", status(request));
        o.addProperty("categoryType", request.categoryType);
        o.addProperty("urgencyType", request.urgencyType);
        o.addProperty("content", request.content);
        o.addProperty("lat", request.lat);
        o.addProperty("lng", request.lng);
        JsonObject city = new JsonObject();
        String cityName = GoogleServer.placeName(request.cityId, lang);
        city.addProperty("placeId", request.cityId);
        city.addProperty("name", cityName == null ? "" : cityName);
        o.add("city", city);
        o.addProperty("distance", Math.round(distance(viewer, request)));
        o.addProperty("createDate", request.createDate);
        o.addProperty("expireDate", request.expireDate);
        o.addProperty("userName", request.userName);
        o.addProperty("phone", request.phone);
        o.addProperty("radius", request.radius);
        o.add("attachments", GSON.toJsonTree(request.attachments));
        return o;
    }

    /** Reads the body of a new or edited request; categoryType is the number the app sends (a name is also taken). */
    private static void readRequest(Req request, JsonObject body) {
        String category = categoryName(string(body, "categoryType").trim());
        if (!CATEGORY_TYPES.contains(category))
            throw new IllegalArgumentException("unknown categoryType " + category);
        String urgency = string(body, "urgencyType").toUpperCase(Locale.ROOT);
        if (!URGENCY_TYPES.contains(urgency))
            throw new IllegalArgumentException("unknown urgencyType " + urgency);
        request.categoryType = category;
        request.urgencyType = urgency;
        request.userName = string(body, "userName");
        request.phone = string(body, "phone");
        request.content = string(body, "content");
        request.expireDate = number(body, "expireDate").getAsLong();
        request.cityId = string(body, "cityId");
        request.lat = number(body, "lat").getAsDouble();
        request.lng = number(body, "lng").getAsDouble();
        request.radius = number(body, "radius").getAsInt();
        request.attachments = new ArrayList<>();
        if (has(body, "attachments")) {
            for (JsonElement attachment : body.getAsJsonArray("attachments"))
                request.attachments.add(attachment.getAsString());
        }
    }

    /** The name for a category number the app sends (0 to 8); any other value is returned as it is. */
    private static String categoryName(String category) {
        if (category.matches("\\d+") && Integer.parseInt(category) < CATEGORY_TYPES.size())
            return CATEGORY_TYPES.get(Integer.parseInt(category));
        return category;
    }

    /** CLOSE once closed or expired, otherwise OPEN. */
    private static String status(Req request) {
        return request.closed || request.expireDate <= System.currentTimeMillis() ? "CLOSE" : "OPEN";
    }

    private static double distance(User user, Req request) {
        return GoogleServer.distanceMeters(user.lat, user.lng, request.lat, request.lng);
    }

    private static Req findRequest(String id) {
        return id.matches("\\d{1,9}") ? requests.get(Integer.parseInt(id)) : null;
    }

    private static Reply refuseUnlessOwner(User user, Req request) {
        if (request == null)
            return error(404, "no such request");
        if (request.userId != user.id)
            return error(403, "not your request");
        return null;
    }

    /* Images */

    /** Stores each base64 image and answers their URLs, in the same order. */
    private static Reply uploadImages(User user, JsonArray body) {
        JsonArray urls = new JsonArray();
        for (JsonElement element : body) {
            Image image = new Image();
            image.ownerId = user.id;
            image.bytes = Base64.getDecoder().decode(element.getAsString().replaceAll("\\s", ""));
            if (image.bytes.length == 0)
                throw new IllegalArgumentException("empty image");
            String extension = imageExtension(image.bytes);
            image.contentType = "image/" + (extension.equals("jpg") ? "jpeg" : extension);
            String name = randomHex(12) + "." + extension;
            images.put(name, image);
            urls.add(BASE_URL + "images/" + name);
        }
        return new Reply(200, GSON.toJson(urls));
    }

    /** Deletes the caller's images named in the list (names or URLs); the literal null deletes nothing. */
    private static Reply deleteImages(User user, JsonElement body) {
        if (body.isJsonNull())
            return ok();
        for (JsonElement element : body.getAsJsonArray()) {
            if (element.isJsonNull())
                continue;
            String name = element.getAsString().replaceAll("[?#].*$", "");
            name = name.substring(name.lastIndexOf('/') + 1);
            Image image = images.get(name);
            if (image != null && image.ownerId == user.id)
                images.remove(name);
        }
        return ok();
    }

    private static Reply image(String name) {
        Image image = images.get(name);
        if (image == null)
            return error(404, "no such image");
        return new Reply(200, image.contentType, image.bytes);
    }

    private static String imageExtension(byte[] bytes) {
        String head = new String(bytes, 0, Math.min(bytes.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG"))
            return "png";
        if (head.startsWith("GIF8"))
            return "gif";
        if (head.startsWith("RIFF") && head.startsWith("WEBP", 8))
            return "webp";
        return "jpg";
    }

    /* Contact, settings, FAQ */

    private static Reply contactUs(User user, JsonObject body) {
        JsonObject stored = new JsonObject();
        stored.addProperty("userId", user.id);
        for (String key : new String[]{"name", "phone", "email", "message"})
            stored.addProperty(key, string(body, key));
        contactMessages.add(GSON.toJson(stored));
        System.out.println("[stub backend] contact us: " + contactMessages.get(contactMessages.size() - 1));
        return ok();
    }

    /** A new user's settings: notifications on, every category, 5 km around, no cities, keywords or quiet hours. */
    private static JsonObject defaultSettings() {
        JsonObject settings = new JsonObject();
        settings.add("categories", GSON.toJsonTree(CATEGORY_TYPES));
        settings.add("citiesWithNames", new JsonArray());
        settings.add("keywords", new JsonArray());
        JsonObject quietHours = new JsonObject();
        quietHours.addProperty("startTime", "22:00");
        quietHours.addProperty("endTime", "07:00");
        settings.add("quietHours", quietHours);
        settings.addProperty("distance", 5000);
        settings.addProperty("isNotificationActive", true);
        settings.addProperty("isQuietHoursActive", false);
        settings.addProperty("isDistanceChecked", true);
        settings.addProperty("isCityChecked", false);
        settings.addProperty("timeZone", "Asia/Jerusalem");
        return settings;
    }

    /** The stored settings with the names of known cities in lang. */
    private static JsonObject localizedSettings(User user, String lang) {
        JsonObject settings = user.settings.deepCopy();
        for (JsonElement city : settings.getAsJsonArray("citiesWithNames")) {
            String name = GoogleServer.placeName(string(city.getAsJsonObject(), "placeId"), lang);
            if (name != null)
                city.getAsJsonObject().addProperty("name", name);
        }
        return settings;
    }

    /** Takes each key the app sends; a null value (or the text "null" for timeZone) keeps the stored one. */
    private static Reply saveSettings(User user, JsonObject body) {
        JsonObject settings = user.settings.deepCopy();
        if (has(body, "categories")) {
            JsonArray categories = new JsonArray();
            for (JsonElement category : body.getAsJsonArray("categories")) {
                if (!category.isJsonNull() && CATEGORY_TYPES.contains(category.getAsString()))
                    categories.add(category.getAsString());
            }
            settings.add("categories", categories);
        }
        if (has(body, "citiesWithNames")) {
            JsonArray cities = new JsonArray();
            for (JsonElement city : body.getAsJsonArray("citiesWithNames")) {
                if (city.isJsonObject() && has(city.getAsJsonObject(), "placeId"))
                    cities.add(city);
            }
            settings.add("citiesWithNames", cities);
        }
        if (has(body, "keywords")) {
            JsonArray keywords = new JsonArray();
            for (JsonElement keyword : body.getAsJsonArray("keywords")) {
                if (!keyword.isJsonNull())
                    keywords.add(keyword.getAsString());
            }
            settings.add("keywords", keywords);
        }
        if (has(body, "quietHours")) {
            JsonObject quietHours = body.getAsJsonObject("quietHours");
            for (String key : new String[]{"startTime", "endTime"}) {
                if (!string(quietHours, key).matches("\\d{1,2}:\\d{2}"))
                    throw new IllegalArgumentException("quietHours." + key + " is not HH:mm");
            }
            settings.add("quietHours", quietHours);
        }
        if (has(body, "distance"))
            settings.addProperty("distance", number(body, "distance").getAsInt());
        for (String key : new String[]{"isNotificationActive", "isQuietHoursActive", "isDistanceChecked", "isCityChecked"}) {
            if (has(body, key))
                settings.addProperty(key, body.get(key).getAsBoolean());
        }
        if (has(body, "timeZone") && !"null".equals(string(body, "timeZone")))
            settings.addProperty("timeZone", string(body, "timeZone"));
        user.settings = settings;
        return ok();
    }

    private static Reply faq(String lang) {
        JsonElement entries = FAQ.has(lang) ? FAQ.get(lang) : FAQ.get("en");
        return new Reply(200, GSON.toJson(entries));
    }

    private static JsonObject loadFaq() {
        try (InputStream in = BackendServer.class.getResourceAsStream("faq.json")) {
            if (in == null)
                throw new IllegalStateException("stubserver/faq.json is not on the class path");
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /* Small helpers */

    private static JsonElement parse(String body) {
        return JsonParser.parseString(body);
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    /** A string value, "" when missing or null. */
    private static String string(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }

    /** A required number, sent as a number or as a numeric string. */
    private static JsonPrimitive number(JsonObject o, String key) {
        if (!has(o, key))
            throw new IllegalArgumentException(key + " missing");
        JsonPrimitive value = o.getAsJsonPrimitive(key);
        if (!value.isNumber())
            Double.parseDouble(value.getAsString());
        return value;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static Reply ok() {
        return new Reply(200, "{}");
    }

    private static Reply notAllowed() {
        return error(405, "method not allowed");
    }

    private static Reply error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return new Reply(code, GSON.toJson(answer));
    }
}
