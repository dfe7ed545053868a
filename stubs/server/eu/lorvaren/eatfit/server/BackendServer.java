// Stand-in for EatFit's REST backend, which can't be had here: a small in-process HTTP server
// answering the paths HttpProvider builds, from the data in stubs/server/eatfit-data.json.
package eu.lorvaren.eatfit.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every API path is HttpProvider's path followed by /{lang}/{key} and is a POST with a JSON object
 * body (numbers arrive as strings). A top-level array answers lists; a failure answers
 * {"code": n, "message": "..."} with the same HTTP status. GET /pictures/... answers a placeholder
 * PNG. Users live in memory for the server's lifetime.
 */
public final class BackendServer {
    public static final String DATA_FILE = "stubs/server/eatfit-data.json";
    public static final String PICTURE_FILE = "stubs/server/placeholder.png";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] USER_FIELDS =
            {"uid", "bmr", "height", "weight", "age", "active_level", "diet_type", "unit"};
    private static final int MAX_DAYS = 366;

    private final DietData data;
    private final byte[] picture;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    /** A failed request: answered as {"code": code, "message": message}. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Failure(int code, String message) { super(message); this.code = code; }
    }

    private BackendServer(DietData data, byte[] picture, int port) throws IOException {
        this.data = data;
        this.picture = picture;
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "eatfit-backend-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the given port (0 for a free one) with the project's data file. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(DietData.load(locate(DATA_FILE)), Files.readAllBytes(locate(PICTURE_FILE).toPath()), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. "http://127.0.0.1:40123", no trailing slash. */
    public String baseUrl() { return baseUrl; }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The file itself, or the same relative path under the nearest parent of the working directory. */
    private static File locate(String relative) {
        File f = new File(relative);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); !f.isFile() && dir != null; dir = dir.getParentFile())
            f = new File(dir, relative);
        if (!f.isFile()) throw new IllegalStateException("cannot find " + relative + " from " + System.getProperty("user.dir"));
        return f;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/pictures/")) {
                if (!method.equals("GET") && !method.equals("HEAD")) throw new Failure(405, "use GET for pictures");
                send(ex, 200, "image/png", picture, method.equals("HEAD"));
                return;
            }
            Object answer = api(method, path, new String(body, StandardCharsets.UTF_8));
            send(ex, 200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8), false);
        } catch (Failure f) {
            send(ex, f.code, JSON, error(f.code, f.getMessage()).toString().getBytes(StandardCharsets.UTF_8), false);
        } catch (RuntimeException | JSONException e) {
            send(ex, 500, JSON, error(500, "server error: " + e).toString().getBytes(StandardCharsets.UTF_8), false);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes, boolean headOnly) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, headOnly ? -1 : bytes.length);
        if (!headOnly) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static JSONObject error(int code, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    // ---- API -----------------------------------------------------------------------------------

    /** Routes "/{route...}/{lang}/{key}". */
    private Object api(String method, String path, String body) throws JSONException {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segments.add(s);
        if (segments.size() < 3) throw new Failure(404, "no such path: " + path);
        String route = String.join("/", segments.subList(0, segments.size() - 2));
        if (!isRoute(route)) throw new Failure(404, "no such path: " + path);
        if (!method.equals("POST")) throw new Failure(405, "use POST for " + path);
        JSONObject in;
        try {
            in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            throw new Failure(400, "body is not a JSON object");
        }
        switch (route) {
            case "diet/type": return dietTypes();
            case "user/create": return saveUser(in, true);
            case "user/edit": return saveUser(in, false);
            case "diet/replace/meal": return DietData.mealJson(data.next(meal(in)), baseUrl);
            case "diet/update/meal": return updateMeal(in);
            case "diet/get/nutr": return nutr(in);
            default:
                if (route.startsWith("diet/get/")) return days(in, count(route));
                return shopList(in, count(route));
        }
    }

    private static boolean isRoute(String route) {
        switch (route) {
            case "diet/type": case "user/create": case "user/edit": case "diet/replace/meal":
            case "diet/update/meal": case "diet/get/nutr":
                return true;
            default:
                return route.matches("(diet/get|list/get)/[^/]+");
        }
    }

    private JSONArray dietTypes() throws JSONException {
        JSONArray list = new JSONArray();
        for (DietData.Diet d : data.diets()) list.put(DietData.dietJson(d, baseUrl));
        return list;
    }

    private JSONObject saveUser(JSONObject in, boolean create) throws JSONException {
        String uid = in.optString("uid", "").trim();
        if (uid.isEmpty()) throw new Failure(400, "uid missing");
        int dietType = number(in, "diet_type");
        if (data.diet(dietType) == null) throw new Failure(400, "unknown diet_type " + dietType);
        JSONObject user = new JSONObject();
        synchronized (users) {
            JSONObject old = users.get(uid);
            if (!create && old == null) throw new Failure(404, "unknown user " + uid);
            for (String f : USER_FIELDS) {
                if (in.has(f)) user.put(f, in.optString(f));
                else if (old != null && old.has(f)) user.put(f, old.optString(f));
            }
            users.put(uid, user);
        }
        return new JSONObject(user.toString());
    }

    private int userDiet(JSONObject in) {
        String uid = in.optString("uid", "");
        JSONObject user = users.get(uid);
        if (user == null) throw new Failure(404, "unknown user " + uid);
        return Integer.parseInt(user.optString("diet_type"));
    }

    private static LocalDate date(JSONObject in) {
        try {
            return LocalDate.parse(in.optString("date", ""));
        } catch (DateTimeParseException e) {
            throw new Failure(400, "date must be yyyy-MM-dd, got \"" + in.optString("date", "") + "\"");
        }
    }

    private static int count(String route) {
        String s = route.substring(route.lastIndexOf('/') + 1);
        try {
            int n = Integer.parseInt(s);
            if (n >= 1 && n <= MAX_DAYS) return n;
        } catch (NumberFormatException ignored) {
            // fall through
        }
        throw new Failure(400, "day count must be 1.." + MAX_DAYS + ", got " + s);
    }

    private static int number(JSONObject in, String field) {
        String s = in.optString(field, "").trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Failure(400, field + " must be a number, got \"" + s + "\"");
        }
    }

    private DietData.Meal meal(JSONObject in) {
        int id = number(in, "meal_id");
        DietData.Meal m = data.meal(id);
        if (m == null) throw new Failure(404, "unknown meal " + id);
        return m;
    }

    private JSONArray days(JSONObject in, int days) throws JSONException {
        int dietId = userDiet(in);
        LocalDate first = date(in);
        JSONArray list = new JSONArray();
        for (int i = 0; i < days; i++) {
            LocalDate date = first.plusDays(i);
            JSONArray meals = new JSONArray();
            for (DietData.Meal m : data.day(dietId, date)) meals.put(DietData.mealJson(m, baseUrl));
            JSONObject day = new JSONObject();
            day.put("diet_id", dietId);
            day.put("date", date.toString());
            day.put("meals", meals);
            list.put(day);
        }
        return list;
    }

    private JSONArray shopList(JSONObject in, int length) throws JSONException {
        int dietId = userDiet(in);
        LocalDate first = date(in);
        List<DietData.Meal> meals = new ArrayList<>();
        for (int i = 0; i < length; i++) meals.addAll(data.day(dietId, first.plusDays(i)));
        return DietData.shopList(meals);
    }

    private JSONObject updateMeal(JSONObject in) throws JSONException {
        DietData.Meal m = meal(in);
        JSONObject o = new JSONObject();
        o.put("uid", in.optString("uid", ""));
        o.put("meal_id", m.id);
        o.put("diet_id", m.dietId);
        return o;
    }

    private JSONObject nutr(JSONObject in) throws JSONException {
        DietData.Meal m = meal(in);
        JSONObject o = new JSONObject();
        o.put("picture_url", baseUrl + "/pictures/nutr/" + m.id + ".png");
        return o;
    }
}
