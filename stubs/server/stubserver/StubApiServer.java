// Stand-in for the app's REST API server, which can't be had here: a small HTTP server (JDK
// com.sun.net.httpserver + Gson) that answers every endpoint of rest_clients/SnappClient from the
// sample data in stubs/data and keeps users, tokens, favorites and posted records in memory.
// It prints one line per request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubApiServer {

    private static final Gson gson = new Gson();
    private static final Pattern CONDITION = Pattern.compile("^([a-z_]+)(~|>=|<=|=)(.*)$");
    private static final Pattern DATE = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");

    private final Path dir;
    private final HttpServer server;
    private final List<JsonObject> listings = new ArrayList<>();
    private final JsonObject mlsInfo;
    private final boolean graphiqEnabled;

    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new LinkedHashMap<>();
    private final Map<String, User> usersByFacebookId = new LinkedHashMap<>();
    private final Map<String, List<Map<String, List<String>>>> records = new LinkedHashMap<>();

    private static class User {
        int id;
        String email, password, firstName, lastName, token;
        final LinkedHashSet<Integer> favorites = new LinkedHashSet<>();

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("email", email);
            json.addProperty("first_name", firstName);
            json.addProperty("last_name", lastName);
            json.addProperty("authentication_token", token);
            return json;
        }
    }

    private static class Reply extends RuntimeException {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    public StubApiServer(int port, Path dir, Boolean graphiqSetting) throws IOException {
        this.dir = dir;
        JsonObject data = JsonParser.parseString(Files.readString(dir.resolve("data/sample_data.json"))).getAsJsonObject();
        mlsInfo = data.getAsJsonObject("mls_info");
        graphiqEnabled = graphiqSetting != null ? graphiqSetting : data.get("graphiq_enabled").getAsBoolean();
        String base = "http://localhost:" + port;
        ZonedDateTime today = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS);
        for (JsonElement element : data.getAsJsonArray("listings")) {
            JsonObject listing = element.getAsJsonObject();
            JsonArray images = new JsonArray();
            for (JsonElement image : listing.getAsJsonArray("images")) {
                images.add(base + image.getAsString());
            }
            listing.add("images", images);
            listing.addProperty("url", base + listing.get("url").getAsString());
            // Open houses are given as days after the server starts, from and to an hour.
            if (listing.has("open_house_in_days")) {
                ZonedDateTime day = today.plusDays(listing.remove("open_house_in_days").getAsInt());
                JsonArray hours = listing.remove("open_house_hours").getAsJsonArray();
                listing.addProperty("open_house_start_at", day.plusHours(hours.get(0).getAsInt()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                listing.addProperty("open_house_end_at", day.plusHours(hours.get(1).getAsInt()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            }
            listings.add(listing);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static StubApiServer start(int port) throws IOException {
        StubApiServer stub = new StubApiServer(port, Paths.get(System.getProperty("stubs.dir", "stubs")), null);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The records posted to one endpoint so far, e.g. "app_view_visits". */
    public synchronized List<Map<String, List<String>>> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, Collections.emptyList()));
    }

    /** Arguments: [--port N] [--graphiq true|false]. The port defaults to the app config's API URL. */
    public static void main(String[] args) throws IOException {
        Path config = Paths.get("src/main/assets/app_config.json");
        int port = URI.create(JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("apiBaseUrl").getAsString()).getPort();
        Boolean graphiq = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--graphiq")) graphiq = Boolean.parseBoolean(args[i + 1]);
        }
        StubApiServer stub = new StubApiServer(port, Paths.get(System.getProperty("stubs.dir", "stubs")), graphiq);
        stub.server.start();
        System.out.println("Stub API server on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status;
        byte[] body;
        String type = "application/json";
        try {
            Map<String, List<String>> fields = parseForm(exchange.getRequestURI().getRawQuery());
            String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(requestBody).getAsJsonObject().entrySet()) {
                    fields.put(entry.getKey(), List.of(entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString()));
                }
            } else {
                fields.putAll(parseForm(requestBody));
            }
            String token = exchange.getRequestHeaders().getFirst("User-Auth-Token");
            System.out.println(method + " " + path + " " + fields + (token == null || token.isEmpty() ? "" : " token=" + token));

            if (path.startsWith("/photos/")) {
                type = "image/png";
                status = 200;
                body = Files.readAllBytes(dir.resolve("data/photo.png"));
            } else if (path.startsWith("/web/") && Files.isRegularFile(dir.resolve(path.substring(1)))) {
                type = "text/html";
                status = 200;
                body = Files.readAllBytes(dir.resolve(path.substring(1)));
            } else {
                throw route(method, path, fields, token);
            }
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Every answer is thrown as a Reply. */
    private synchronized Reply route(String method, String path, Map<String, List<String>> fields, String token) {
        String api = path.replaceFirst("^/api/v1/", "");
        if (method.equals("GET") && api.equals("real_estate/search_v3")) {
            return page(search(fields), fields);
        }
        if (method.equals("GET") && api.startsWith("real_estate/mls_info/")) {
            JsonObject info = mlsInfo.getAsJsonObject(api.substring("real_estate/mls_info/".length()));
            return info == null ? error(404, "Unknown MLS") : new Reply(200, info);
        }
        if (method.equals("GET") && api.matches("apps/\\d+/graphiq_enabled")) {
            JsonObject enabled = new JsonObject();
            enabled.addProperty("enabled", graphiqEnabled);
            return new Reply(200, enabled);
        }
        if (method.equals("POST") && api.equals("real_estate/users")) {
            return signUp(fields);
        }
        if (method.equals("POST") && api.equals("auth_tokens")) {
            User user = usersByEmail.get(first(fields, "email").toLowerCase());
            if (user == null || user.password == null || !user.password.equals(first(fields, "password"))) {
                return error(401, "Invalid email or password");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("authentication_token", user.token);
            answer.add("user", user.toJson());
            return new Reply(201, answer);
        }
        if (method.equals("POST") && api.equals("real_estate/users/facebook_login")) {
            return facebookLogin(first(fields, "facebook_token"));
        }
        if (api.startsWith("real_estate/favorite_listings")) {
            return favorites(method, api, fields, usersByToken.get(token == null ? "" : token));
        }
        if (method.equals("POST") && api.equals("real_estate_listing_info_request") && first(fields, "user_email").isEmpty()) {
            return error(422, "user_email is required");
        }
        if (method.equals("POST") && List.of("app_sessions", "app_view_visits", "app_selected_agents",
                "real_estate_listing_info_request", "push_notification_clicks", "push_notification_devices").contains(api)) {
            records.computeIfAbsent(api, k -> new ArrayList<>()).add(fields);
            return new Reply(201, gson.toJsonTree(fields));
        }
        return error(404, "Not found");
    }

    private Reply signUp(Map<String, List<String>> fields) {
        String email = first(fields, "email").toLowerCase();
        if (email.isEmpty()) {
            return error(422, "Email can't be blank");
        }
        if (usersByEmail.containsKey(email)) {
            return error(422, "Email has already been taken");
        }
        User user = new User();
        user.id = usersByEmail.size() + 1;
        user.email = email;
        user.password = fields.containsKey("password") ? first(fields, "password") : null;
        user.firstName = first(fields, "first_name");
        user.lastName = first(fields, "last_name");
        user.token = UUID.randomUUID().toString();
        usersByEmail.put(email, user);
        usersByToken.put(user.token, user);
        String facebookToken = first(fields, "facebook_token");
        if (!first(fields, "facebook_id").isEmpty() && facebookId(facebookToken).equals(first(fields, "facebook_id"))) {
            usersByFacebookId.put(first(fields, "facebook_id"), user);
        }
        return new Reply(201, user.toJson());
    }

    /**
     * Stands in for asking Facebook who the token belongs to: the token's Facebook id is derived
     * from the token itself.
     */
    private static String facebookId(String facebookToken) {
        return facebookToken.isEmpty() ? "" : UUID.nameUUIDFromBytes(facebookToken.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private Reply facebookLogin(String facebookToken) {
        if (facebookToken.isEmpty()) {
            return error(422, "facebook_token is required");
        }
        User user = usersByFacebookId.get(facebookId(facebookToken));
        if (user != null) {
            return new Reply(201, user.toJson());
        }
        JsonObject missing = new JsonObject();
        missing.addProperty("missing_email", true);
        missing.addProperty("first_name", "");
        missing.addProperty("last_name", "");
        missing.addProperty("facebook_id", facebookId(facebookToken));
        return new Reply(422, missing);
    }

    private Reply favorites(String method, String api, Map<String, List<String>> fields, User user) {
        if (user == null) {
            return error(401, "Sign in first");
        }
        if (method.equals("GET") && api.equals("real_estate/favorite_listings/ids")) {
            return new Reply(200, gson.toJsonTree(user.favorites));
        }
        if (method.equals("GET") && api.equals("real_estate/favorite_listings")) {
            List<JsonObject> favorites = new ArrayList<>();
            for (int id : user.favorites) {
                favorites.add(listing(id));
            }
            return page(favorites, fields);
        }
        String id = method.equals("POST") ? first(fields, "listing_id") : api.substring(api.lastIndexOf('/') + 1);
        if (!id.matches("\\d+") || listing(Integer.parseInt(id)) == null) {
            return error(404, "Unknown listing");
        }
        if (method.equals("POST")) {
            user.favorites.add(Integer.parseInt(id));
            return new Reply(201, null);
        }
        if (method.equals("DELETE")) {
            user.favorites.remove(Integer.parseInt(id));
            return new Reply(200, null);
        }
        return error(404, "Not found");
    }

    private JsonObject listing(int id) {
        for (JsonObject listing : listings) {
            if (listing.get("id").getAsInt() == id) return listing;
        }
        return null;
    }

    /** The listings that match the query language of q and the lat/lng/radius circle, sorted. */
    private List<JsonObject> search(Map<String, List<String>> fields) {
        List<JsonObject> found = new ArrayList<>();
        boolean near = !first(fields, "lat").isEmpty() && !first(fields, "lng").isEmpty() && !first(fields, "radius").isEmpty();
        for (JsonObject listing : listings) {
            if (matches(listing, first(fields, "q"))
                    && (!near || miles(listing, fields) <= Double.parseDouble(first(fields, "radius")))) {
                found.add(listing);
            }
        }
        String sortBy = first(fields, "sort_by");
        Comparator<JsonObject> order = null;
        if (sortBy.equals("distance") && near) {
            order = Comparator.comparingDouble(l -> miles(l, fields));
        } else if (sortBy.equals("price") || sortBy.equals("min_sq_ft")) {
            order = Comparator.comparingDouble(l -> l.get(sortBy).getAsDouble());
        }
        if (order != null) {
            found.sort(first(fields, "sort_order").equals("desc") ? order.reversed() : order);
        }
        return found;
    }

    /** Terms joined by "," must all hold; a term holds when any of its "||" alternatives does. */
    static boolean matches(JsonObject listing, String query) {
        for (String term : split(query, ",")) {
            boolean any = false;
            for (String alternative : split(term, "||")) {
                any |= holds(listing, alternative);
            }
            if (!any) return false;
        }
        return true;
    }

    private static boolean holds(JsonObject listing, String condition) {
        Matcher m = CONDITION.matcher(condition.trim());
        if (!m.matches()) {
            throw new Reply(422, message("Bad condition: " + condition));
        }
        JsonElement field = listing.get(m.group(1));
        if (field == null || field.isJsonNull()) return false;
        String actual = field.getAsString();
        String value = m.group(3);
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        switch (m.group(2)) {
            case "~":
                return actual.toLowerCase().contains(value.toLowerCase());
            case "=":
                return actual.equalsIgnoreCase(value);
            default:
                int compared = DATE.matcher(value).matches()
                        ? actual.substring(0, Math.min(10, actual.length())).compareTo(value)
                        : Double.compare(Double.parseDouble(actual), Double.parseDouble(value));
                return m.group(2).equals(">=") ? compared >= 0 : compared <= 0;
        }
    }

    /** Splits on the separator where it stands outside double quotes; empty parts are dropped. */
    private static List<String> split(String text, String separator) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '"') {
                quoted = !quoted;
            } else if (!quoted && text.startsWith(separator, i)) {
                parts.add(text.substring(start, i));
                start = i + separator.length();
                i = start - 1;
            }
        }
        parts.add(text.substring(start));
        parts.removeIf(part -> part.trim().isEmpty());
        return parts;
    }

    private static double miles(JsonObject listing, Map<String, List<String>> fields) {
        double lat1 = Math.toRadians(Double.parseDouble(first(fields, "lat")));
        double lat2 = Math.toRadians(listing.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(listing.get("lng").getAsDouble() - Double.parseDouble(first(fields, "lng")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Reply page(List<JsonObject> all, Map<String, List<String>> fields) {
        int perPage = first(fields, "per_page").isEmpty() ? 20 : Integer.parseInt(first(fields, "per_page"));
        int page = first(fields, "page").isEmpty() ? 1 : Integer.parseInt(first(fields, "page"));
        JsonArray listings = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(all.size(), page * perPage); i++) {
            listings.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_entries", all.size());
        answer.addProperty("total_pages", (all.size() + perPage - 1) / perPage);
        answer.add("listings", listings);
        return new Reply(200, answer);
    }

    private static JsonObject message(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    private static Reply error(int status, String message) {
        return new Reply(status, message(message));
    }

    private static String first(Map<String, List<String>> fields, String key) {
        List<String> values = fields.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static Map<String, List<String>> parseForm(String encoded) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return fields;
    }
}
