package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's content server (the PHP scripts behind the handlers' getUrlBase()): an
 * HTTP server on 127.0.0.1 that computes its answers from stubs/stubserver/data.json (read from
 * the project's directory) and keeps uploads, comments and counts in memory. A path is answered
 * whatever prefix precedes it, so several handler bases work against one server; any path with a
 * segment "error" is answered with HTTP 500, the way a failing server would.
 */
public class StubServer {

    private static final String DIRECTORY = "stubs/stubserver/";
    private static String sBase;
    private static JsonObject sData;
    private static final List<JsonObject> sItems = new ArrayList<>();
    private static final Map<String, byte[]> sUploads = new HashMap<>();
    private static int sLastId;
    private static int sLastCid;

    public static void main(String[] _args) throws IOException {
        System.out.println("Stub server: " + start());
    }

    /**
     * Starts the server once per process on a free port and returns its base, e.g.
     * http://127.0.0.1:40123/~zodiac/ (the value for Settings.serverUrlBase).
     */
    public static synchronized String start() throws IOException {
        if (sBase == null) {
            sData = parse(Files.readAllBytes(Paths.get(DIRECTORY + "data.json")));
            for (JsonElement item : sData.getAsJsonArray("items")) {
                sItems.add(item.getAsJsonObject());
                sLastId = Math.max(sLastId, item.getAsJsonObject().get("id").getAsInt());
            }
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            server.start();
            sBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/~zodiac/";
        }
        return sBase;
    }

    private static synchronized void handle(HttpExchange _exchange) throws IOException {
        String path = _exchange.getRequestURI().getPath();
        Map<String, String> query = query(_exchange.getRequestURI().getRawQuery());
        byte[] body = read(_exchange.getRequestBody());
        String base = "http://" + _exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
        String type = "application/json; charset=utf-8";
        int status = 200;
        Object reply = null;
        try {
            if (path.contains("/error/")) {
                status = 500;
            } else if (path.endsWith("/get_horoscope.php")) {
                reply = horoscope(query);
            } else if (path.endsWith("/get_settings.php")) {
                reply = settings(query.get("hl"));
            } else if (path.endsWith("/phpScripts/get_adsettings.php")) {
                reply = sData.get("adSettings");
            } else if (path.endsWith("/phpScripts/items.php")) {
                reply = items(query, base.substring(0, base.length() - "phpScripts/".length()));
            } else if (path.endsWith("/ajax/services/search/images")) {
                reply = search(query, base.substring(0, base.length() - "ajax/services/search/".length()));
            } else if (path.endsWith("/phpScripts/update.php")) {
                reply = update(query, body);
            } else if (path.endsWith("/phpScripts/reg_new_user.php")) {
                reply = result(1, null);
            } else if (path.endsWith("/pool/userupload/upload.php")) {
                reply = upload(query, body);
            } else if (path.endsWith("/phpScripts/comment.php")) {
                reply = comment(parse(body));
            } else if (path.endsWith("/config.json")) {
                JsonObject config = new JsonObject();
                config.addProperty("serverUrlBase", base);
                config.addProperty("serverUrlBackup", base);
                reply = config;
            } else if (path.contains("/images/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Path file = Paths.get(DIRECTORY + "images", name);
                reply = sUploads.containsKey(name) ? sUploads.get(name) : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg";
                status = reply != null ? 200 : 404;
            } else {
                status = 404;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
        }
        if (status != 200) {
            // failures carry a body too: Volley takes an empty failure for a broken connection
            reply = result(2, null);
            type = "application/json; charset=utf-8";
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : reply != null ? new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8) : new byte[0];
        _exchange.getResponseHeaders().set("Content-Type", type);
        _exchange.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
        OutputStream stream = _exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /**
     * The day, week, month and year horoscope of all twelve signs. Each text, quality, lucky
     * number and compatible sign is drawn from the data by the period (today's date, week, month
     * or year), the sign, the language and, for the sign asked for by sign and dec, the decade.
     */
    private static JsonObject horoscope(Map<String, String> _query) {
        JsonObject language = language(_query.get("hl"));
        int sign = number(_query.get("sign"), 0);
        int decade = number(_query.get("dec"), 0);
        LocalDate today = LocalDate.now();
        String[] periods = {today.toString(), today.get(IsoFields.WEEK_BASED_YEAR) + "W" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                today.getYear() + "-" + today.getMonthValue(), String.valueOf(today.getYear())};
        JsonArray times = new JsonArray();
        for (String period : periods) {
            JsonArray zodiacs = new JsonArray();
            for (int id = 1; id <= 12; id++) {
                int ownDecade = id == sign && decade >= 1 && decade <= 3 ? decade : 0;
                Random random = new Random((period + "/" + id + "/" + ownDecade + "/" + _query.get("hl")).hashCode());
                zodiacs.add(zodiac(language, id, ownDecade, random));
            }
            JsonObject time = new JsonObject();
            time.add("zodiacs", zodiacs);
            times.add(time);
        }
        JsonObject horoscope = new JsonObject();
        horoscope.add("time", times);
        JsonObject result = new JsonObject();
        result.add("horoscope", horoscope);
        return result;
    }

    private static JsonObject zodiac(JsonObject _language, int _id, int _decade, Random _random) {
        JsonArray titles = _language.getAsJsonArray("titles");
        JsonArray themes = new JsonArray();
        // themes 0..3: general, relationship, career, health (category 1..4)
        for (int category = 1; category <= 4; category++) {
            JsonArray texts = _language.getAsJsonArray("texts").get(category - 1).getAsJsonArray();
            String text = texts.get(_random.nextInt(texts.size())).getAsString();
            if (category == 1 && _decade > 0) {
                text += " " + _language.getAsJsonArray("decades").get(_decade - 1).getAsString();
            }
            JsonObject theme = theme(category - 1, titles.get(category - 1).getAsString(), text);
            theme.addProperty("category", String.valueOf(category));
            theme.addProperty("quality", String.valueOf(30 + _random.nextInt(71)));
            themes.add(theme);
        }
        List<Integer> numbers = pick(_random, 49, 6, 0);
        Collections.sort(numbers);
        JsonObject lucky = theme(994, titles.get(4).getAsString(), null);
        lucky.addProperty("luckynumbers", join(numbers));
        themes.add(lucky);
        JsonObject compatible = theme(990, titles.get(5).getAsString(), null);
        compatible.addProperty("corr_male_pos", join(pick(_random, 12, 3, _id)));
        compatible.addProperty("corr_male_pos_percent", join(percents(_random)));
        compatible.addProperty("corr_female_pos", join(pick(_random, 12, 3, _id)));
        compatible.addProperty("corr_female_pos_percent", join(percents(_random)));
        themes.add(compatible);
        JsonObject zodiac = new JsonObject();
        zodiac.addProperty("zodiac_id", _id);
        zodiac.addProperty("axis", _language.getAsJsonArray("axis").get(_id - 1).getAsString());
        zodiac.add("themes", themes);
        return zodiac;
    }

    private static JsonObject theme(int _id, String _title, String _text) {
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", _id);
        theme.addProperty("title", _title);
        theme.addProperty("text", _text);
        return theme;
    }

    /**
     * _count different numbers of 1.._max without _except, in drawn order.
     */
    private static List<Integer> pick(Random _random, int _max, int _count, int _except) {
        List<Integer> numbers = new ArrayList<>();
        while (numbers.size() < _count) {
            int number = 1 + _random.nextInt(_max);
            if (number != _except && !numbers.contains(number)) {
                numbers.add(number);
            }
        }
        return numbers;
    }

    private static List<Integer> percents(Random _random) {
        List<Integer> percents = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            percents.add(50 + _random.nextInt(50));
        }
        percents.sort(Collections.reverseOrder());
        return percents;
    }

    private static JsonObject settings(String _hl) {
        JsonObject settings = sData.getAsJsonObject("settings").deepCopy();
        settings.add("shareMessage", language(_hl).get("shareMessage"));
        return settings;
    }

    /**
     * Items of the list type (100 newest, 200 most viewed, 300 most shared), the amount after the
     * first lastItemId ones. Return code 101 while more follow, 201 at the end.
     */
    private static JsonObject items(Map<String, String> _query, String _base) {
        int type = number(_query.get("type"), 100);
        final String key = type == 200 ? "views" : type == 300 ? "lols" : "id";
        int from = Math.max(0, number(_query.get("lastItemId"), 0));
        int amount = Math.max(0, number(_query.get("amount"), 10));
        List<JsonObject> sorted = new ArrayList<>(sItems);
        sorted.sort(Comparator.comparingLong((JsonObject item) -> item.get(key).getAsLong()).reversed());
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(from + amount, sorted.size()); i++) {
            JsonObject item = sorted.get(i).deepCopy();
            String image = _base + "images/" + item.remove("image").getAsString();
            item.addProperty("imageUrl", image);
            item.addProperty("thumbUrl", image);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("returnCode", from + amount < sorted.size() ? 101 : 201);
        result.add("items", items);
        return result;
    }

    /**
     * The image search's reply: the picture items from offset start, at most rsz of them, and an
     * empty result list past the end.
     */
    private static JsonObject search(Map<String, String> _query, String _base) {
        List<JsonObject> pictures = new ArrayList<>();
        for (JsonObject item : sItems) {
            if (item.get("type").getAsInt() == 0) {
                pictures.add(item);
            }
        }
        int start = Math.max(0, number(_query.get("start"), 0));
        // Any rsz is honoured here, while Google's AJAX image search accepted only values from 1
        // to 8.
        int size = Math.max(0, number(_query.get("rsz"), 8));
        JsonArray results = new JsonArray();
        for (int i = start; i < Math.min(start + size, pictures.size()); i++) {
            JsonObject item = pictures.get(i);
            String image = _base + "images/" + item.get("image").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("unescapedUrl", image);
            result.addProperty("tbUrl", image);
            result.addProperty("titleNoFormatting", item.get("title").getAsString());
            result.add("contentNoFormatting", item.get("msg"));
            results.add(result);
        }
        // responseData carries only results here, while Google's AJAX search also returned a
        // cursor object with paging data.
        JsonObject data = new JsonObject();
        data.add("results", results);
        JsonObject reply = new JsonObject();
        reply.add("responseData", data);
        reply.addProperty("responseStatus", 200);
        return reply;
    }

    /**
     * Counts views and lols: one item by itemId with lols or viewed, or a batch
     * {"viewItems":[ids],"lolItems":[ids]} as the body.
     */
    private static JsonObject update(Map<String, String> _query, byte[] _body) {
        if (_query.containsKey("itemId")) {
            boolean lols = _query.containsKey("lols");
            count(_query.get("itemId"), lols ? "lols" : "views", number(_query.get(lols ? "lols" : "viewed"), 1));
        } else {
            JsonObject request = parse(_body);
            for (String list : new String[]{"viewItems", "lolItems"}) {
                if (request.has(list) && request.get(list).isJsonArray()) {
                    for (JsonElement id : request.getAsJsonArray(list)) {
                        count(id.getAsString(), list.equals("lolItems") ? "lols" : "views", 1);
                    }
                }
            }
        }
        return result(1, null);
    }

    private static void count(String _id, String _key, int _amount) {
        JsonObject item = item(_id);
        if (item != null) {
            item.addProperty(_key, item.get(_key).getAsLong() + _amount);
        }
    }

    /**
     * Keeps the body as the image of a new item; the title is the upload's Base64 name decoded.
     */
    private static JsonObject upload(Map<String, String> _query, byte[] _body) {
        String id = String.valueOf(++sLastId);
        String title = _query.get("title");
        try {
            title = new String(Base64.getUrlDecoder().decode(title.replaceFirst("\\.jpg$", "")), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // not a Base64 name: kept as it came
        }
        sUploads.put("upload" + id + ".jpg", _body);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", number(_query.get("type"), 0));
        item.addProperty("views", 0);
        item.addProperty("lols", 0);
        item.addProperty("title", title);
        item.addProperty("image", "upload" + id + ".jpg");
        sItems.add(item);
        JsonObject result = result(1, null);
        result.addProperty("id", id);
        return result;
    }

    /**
     * Stores a new comment under its item and gives it a cid, or counts a like or report of a
     * stored one. Response code 1 when done, 2 when the item or comment is unknown.
     */
    private static JsonObject comment(JsonObject _request) {
        if (_request.has("newcomment")) {
            JsonObject comment = _request.getAsJsonObject("newcomment");
            JsonObject item = item(comment.get("pid").getAsString());
            if (item != null) {
                comment.addProperty("cid", String.valueOf(++sLastCid));
                comment.addProperty("likes", 0);
                if (!item.has("comments")) {
                    item.add("comments", new JsonArray());
                }
                item.getAsJsonArray("comments").add(comment);
                return result(1, comment.get("cid").getAsString());
            }
        } else if (_request.has("updateComment")) {
            JsonObject update = _request.getAsJsonObject("updateComment");
            JsonObject item = item(update.get("pid").getAsString());
            if (item != null && item.has("comments")) {
                for (JsonElement element : item.getAsJsonArray("comments")) {
                    JsonObject comment = element.getAsJsonObject();
                    if (comment.get("cid").getAsString().equals(update.get("cid").getAsString())) {
                        String key = update.has("like") && update.get("like").getAsBoolean() ? "likes" : "flag";
                        comment.addProperty(key, (comment.has(key) ? comment.get(key).getAsInt() : 0) + 1);
                        return result(1, comment.get("cid").getAsString());
                    }
                }
            }
        }
        return result(2, null);
    }

    private static JsonObject item(String _id) {
        for (JsonObject item : sItems) {
            if (item.get("id").getAsString().equals(_id)) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject result(int _code, String _cid) {
        JsonObject result = new JsonObject();
        result.addProperty("responseCode", _code);
        result.addProperty("cid", _cid);
        return result;
    }

    private static JsonObject language(String _hl) {
        JsonObject languages = sData.getAsJsonObject("languages");
        return languages.has(String.valueOf(_hl)) ? languages.getAsJsonObject(_hl) : languages.getAsJsonObject("en");
    }

    private static int number(String _value, int _default) {
        try {
            return Integer.parseInt(_value);
        } catch (NumberFormatException e) {
            return _default;
        }
    }

    private static String join(List<Integer> _numbers) {
        StringBuilder joined = new StringBuilder();
        for (Integer number : _numbers) {
            joined.append(joined.length() > 0 ? "," : "").append(number);
        }
        return joined.toString();
    }

    private static Map<String, String> query(String _raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (_raw != null) {
            for (String pair : _raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static JsonObject parse(byte[] _json) {
        return new JsonParser().parse(new String(_json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] read(InputStream _in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = _in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
