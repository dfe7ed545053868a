// Stand-in for EatFit's REST backend, which can't be had here: the diets, meals and products it
// serves, read from stubs/server/eatfit-data.json, and the rules that turn them into days and
// shopping lists.
package eu.lorvaren.eatfit.server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Immutable after loading, so it can be shared by all request threads. */
public final class DietData {
    /** Eat times 1 (breakfast) to 5 (dinner); every day has one meal for each. */
    public static final int FIRST_EAT_TIME = 1, LAST_EAT_TIME = 5;

    static final class Diet {
        int id; String name, picture, description, details, shopId; boolean free;
    }

    static final class Product {
        int id, category; String name, unit; double kcal, per;
    }

    static final class Portion {
        Product product; double amount;
        long kcal() { return Math.round(amount * product.kcal / product.per); }
    }

    static final class Meal {
        int id, dietId, eatTime; String name, preparation, picture;
        final List<Portion> portions = new ArrayList<>();
        long kcal() { long sum = 0; for (Portion p : portions) sum += p.kcal(); return sum; }
    }

    private final Map<Integer, Diet> diets = new LinkedHashMap<>();
    private final Map<Integer, Meal> meals = new TreeMap<>();
    /** diet id -> eat time -> meals sorted by id. */
    private final Map<Integer, Map<Integer, List<Meal>>> byDietAndTime = new LinkedHashMap<>();

    public static DietData load(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new DietData(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read diet data " + file.getAbsolutePath() + ": " + e, e);
        }
    }

    private DietData(JSONObject root) throws JSONException {
        JSONArray ds = root.getJSONArray("diets");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject o = ds.getJSONObject(i);
            Diet d = new Diet();
            d.id = o.getInt("diet_type");
            d.name = o.getString("name");
            d.picture = o.getString("picture_url");
            d.description = o.getString("description");
            d.details = o.getString("details");
            d.free = o.getBoolean("free");
            d.shopId = o.getString("shop_id");
            diets.put(d.id, d);
            Map<Integer, List<Meal>> times = new TreeMap<>();
            for (int t = FIRST_EAT_TIME; t <= LAST_EAT_TIME; t++) times.put(t, new ArrayList<>());
            byDietAndTime.put(d.id, times);
        }
        Map<Integer, Product> products = new LinkedHashMap<>();
        JSONArray ps = root.getJSONArray("products");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject o = ps.getJSONObject(i);
            Product p = new Product();
            p.id = o.getInt("product_id");
            p.name = o.getString("name");
            p.unit = o.getString("unit");
            p.category = o.getInt("category");
            p.kcal = o.getDouble("kcal");
            p.per = o.getDouble("per");
            products.put(p.id, p);
        }
        JSONArray ms = root.getJSONArray("meals");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject o = ms.getJSONObject(i);
            Meal m = new Meal();
            m.id = o.getInt("meal_id");
            m.dietId = o.getInt("diet_type");
            m.eatTime = o.getInt("eat_time_id");
            m.name = o.getString("name");
            m.preparation = o.getString("preparation");
            m.picture = o.getString("picture_url");
            JSONArray items = o.getJSONArray("products");
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                Portion p = new Portion();
                p.product = products.get(it.getInt("product_id"));
                p.amount = it.getDouble("amount");
                m.portions.add(p);
            }
            Map<Integer, List<Meal>> times = byDietAndTime.get(m.dietId);
            meals.put(m.id, m);
            times.get(m.eatTime).add(m);
        }
        for (Map<Integer, List<Meal>> times : byDietAndTime.values())
            for (List<Meal> list : times.values()) list.sort((a, b) -> Integer.compare(a.id, b.id));
    }

    // ---- lookups -------------------------------------------------------------------------------

    List<Diet> diets() { return new ArrayList<>(diets.values()); }
    Diet diet(int id) { return diets.get(id); }
    Meal meal(int id) { return meals.get(id); }

    /** The meals of one day: for each eat time with meals, the one at (epoch day mod count). */
    List<Meal> day(int dietId, LocalDate date) {
        List<Meal> day = new ArrayList<>();
        for (List<Meal> choices : byDietAndTime.get(dietId).values())
            if (!choices.isEmpty())
                day.add(choices.get((int) Math.floorMod(date.toEpochDay(), (long) choices.size())));
        return day;
    }

    /** The meal after this one among its diet's meals of the same eat time, wrapping around. */
    Meal next(Meal meal) {
        List<Meal> choices = byDietAndTime.get(meal.dietId).get(meal.eatTime);
        return choices.get((choices.indexOf(meal) + 1) % choices.size());
    }

    // ---- JSON views ----------------------------------------------------------------------------

    /** "150", "2.5": amounts without a needless ".0". */
    static String number(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** A JSON number: a long when whole, otherwise the double rounded to 2 decimals. */
    static Object jsonNumber(double d) {
        double r = Math.round(d * 100) / 100.0;
        return r == Math.rint(r) ? (Object) (long) r : (Object) r;
    }

    static JSONObject dietJson(Diet d, String baseUrl) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("diet_type", d.id);
        o.put("name", d.name);
        o.put("picture_url", absolute(baseUrl, d.picture));
        o.put("description", d.description);
        o.put("details", d.details);
        o.put("free", d.free);
        o.put("shop_id", d.shopId);
        return o;
    }

    static JSONObject mealJson(Meal m, String baseUrl) throws JSONException {
        JSONArray products = new JSONArray();
        for (Portion p : m.portions) {
            JSONObject o = new JSONObject();
            o.put("product_id", p.product.id);
            o.put("name", p.product.name);
            o.put("amount", number(p.amount) + " " + p.product.unit);
            o.put("nutr_value", p.kcal() + " kcal");
            products.put(o);
        }
        JSONObject o = new JSONObject();
        o.put("meal_id", m.id);
        o.put("name", m.name);
        o.put("preparation", m.preparation);
        o.put("nutr_value", m.kcal() + " kcal");
        o.put("eat_time_id", m.eatTime);
        o.put("picture_url", absolute(baseUrl, m.picture));
        o.put("products", products);
        return o;
    }

    /** Products of the meals summed by name and unit, ordered by category then name. */
    static JSONArray shopList(List<Meal> allMeals) throws JSONException {
        final class Item { String name, unit; int category, occur; double amount; }
        Map<String, Item> items = new LinkedHashMap<>();
        for (Meal m : allMeals) {
            Set<String> seenInMeal = new HashSet<>();
            for (Portion p : m.portions) {
                String key = p.product.name + "\u0000" + p.product.unit;
                Item it = items.get(key);
                if (it == null) {
                    it = new Item();
                    it.name = p.product.name;
                    it.unit = p.product.unit;
                    it.category = p.product.category;
                    items.put(key, it);
                }
                it.amount += p.amount;
                if (seenInMeal.add(key)) it.occur++;
            }
        }
        List<Item> sorted = new ArrayList<>(items.values());
        sorted.sort((a, b) -> a.category != b.category ? Integer.compare(a.category, b.category) : a.name.compareTo(b.name));
        JSONArray list = new JSONArray();
        for (Item it : sorted) {
            JSONObject o = new JSONObject();
            o.put("name", it.name);
            o.put("amount", jsonNumber(it.amount));
            o.put("unit", it.unit);
            o.put("category", it.category);
            o.put("occur", String.valueOf(it.occur));
            list.put(o);
        }
        return list;
    }

    static String absolute(String baseUrl, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        return baseUrl + (url.startsWith("/") ? url : "/" + url);
    }
}
