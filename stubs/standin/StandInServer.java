/*
 * Stand-in for the app's servers (their .example hosts reach no machine here): one small HTTP
 * server on the JDK's HttpServer. It keeps the users who register (captcha checked against the one
 * it issued for the token), logs them in with a token, serves the manual and the about lists from
 * the data files beside it, answers the update check with the version it is given, and searches
 * the app's bundled SVG icons by name. The app is pointed at it with the system property
 * aluaide.server (see core.http.ApiClient).
 *
 * Start: java -cp target/classes:<gson jar> standin.StandInServer [port] [versionCode versionName]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StandInServer {
    private final HttpServer server;
    private final File dataDir;
    private final File iconDir;
    private final JsonObject update = new JsonObject();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> user
    private final Map<String, String> captchas = new ConcurrentHashMap<>(); // token -> code
    private final SecureRandom random = new SecureRandom();
    private volatile String latestCaptchaCode;

    /** Listens on the loopback port (0 picks a free one); latestVersionCode is what the update check answers. */
    public StandInServer(int port, File dataDir, File iconDir, int latestVersionCode, String latestVersionName)
            throws IOException {
        this.dataDir = dataDir;
        this.iconDir = iconDir;
        update.addProperty("versionCode", latestVersionCode);
        update.addProperty("versionName", latestVersionName);
        update.addProperty("notes", "Version " + latestVersionName);
        update.addProperty("url", "https://cloud.app.example/download/" + latestVersionName + ".apk");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app, e.g. http://127.0.0.1:8080 */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The code drawn on the captcha issued last, as the person at the screen reads it. */
    public String getLatestCaptchaCode() {
        return latestCaptchaCode;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        JsonElement reply;
        switch (path) {
            case "/captcha": reply = captcha(); break;
            case "/register/login": reply = register(body, exchange.getRequestHeaders().getFirst("token")); break;
            case "/login": reply = login(body); break;
            case "/user/info": reply = userInfo(exchange.getRequestHeaders().getFirst("token")); break;
            case "/api/categories.php": reply = categories(); break;
            case "/api/article.php": reply = article(query.get("id")); break;
            case "/fa.json": reply = update; break;
            case "/search": reply = searchIcons(query.get("q"), query.get("page"), query.get("size")); break;
            case "/about/contributors": reply = about("contributors", false); break;
            case "/about/groups": reply = about("groups", true); break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String text(JsonObject body, String name) {
        return body != null && body.has(name) ? body.get(name).getAsString() : "";
    }

    /** A four-digit code drawn as seven-segment digits on a PNG. */
    private JsonObject captcha() throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        String token = UUID.randomUUID().toString();
        captchas.put(token, code);
        latestCaptchaCode = code;
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] bars = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        BufferedImage image = new BufferedImage(64, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, 0xFFFFFF);
        for (int d = 0; d < 4; d++) {
            int bitsOn = segments[code.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bitsOn >> s & 1) == 0) continue;
                int[] bar = bars[s];
                for (int x = 0; x < bar[2]; x++) for (int y = 0; y < bar[3]; y++) image.setRGB(3 + d * 15 + bar[0] + x, 4 + bar[1] + y, 0x1565C0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject reply = status(0, "ok");
        reply.addProperty("token", token);
        reply.addProperty("image", Base64.getEncoder().encodeToString(png.toByteArray()));
        return reply;
    }

    private JsonObject register(JsonObject body, String captchaToken) {
        String code = captchaToken == null ? null : captchas.remove(captchaToken);
        if (code == null || !code.equals(text(body, "yzm"))) return status(1, "验证码错误");
        String user = text(body, "uname");
        if (user.isEmpty() || text(body, "password").isEmpty()) return status(2, "用户名或密码为空");
        if (passwords.putIfAbsent(user, text(body, "password")) != null) return status(3, "用户名已被注册");
        return status(0, "注册成功");
    }

    private JsonObject login(JsonObject body) {
        String user = text(body, "uname");
        String password = passwords.get(user);
        if (password == null || !password.equals(text(body, "password"))) return status(1, "用户名或密码错误");
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return loggedIn(user, token);
    }

    private JsonObject userInfo(String token) {
        String user = token == null ? null : tokens.get(token);
        return user == null ? status(1, "登录已过期") : loggedIn(user, token);
    }

    private static JsonObject loggedIn(String user, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("uname", user);
        data.addProperty("token", token);
        JsonObject reply = status(0, "ok");
        reply.add("data", data);
        return reply;
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject categories() throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement element : read("manual.json").getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("id", category.get("id"));
            out.add("categoryId", category.get("id"));
            out.add("categoryTitle", category.get("title"));
            JsonArray articles = new JsonArray();
            for (JsonElement a : category.getAsJsonArray("articles")) {
                JsonObject item = new JsonObject();
                item.add("id", a.getAsJsonObject().get("id"));
                item.add("title", a.getAsJsonObject().get("title"));
                item.add("type", a.getAsJsonObject().get("type"));
                articles.add(item);
            }
            out.add("article", articles);
            data.add(out);
        }
        JsonObject reply = status(0, "ok");
        reply.add("data", data);
        return reply;
    }

    private JsonObject article(String id) throws IOException {
        for (JsonElement element : read("manual.json").getAsJsonArray("categories")) {
            for (JsonElement a : element.getAsJsonObject().getAsJsonArray("articles")) {
                JsonObject article = a.getAsJsonObject();
                if (article.get("id").getAsString().equals(id)) {
                    JsonObject data = article.deepCopy();
                    data.add("categoryId", element.getAsJsonObject().get("id"));
                    JsonObject reply = status(0, "ok");
                    reply.add("data", data);
                    return reply;
                }
            }
        }
        return status(1, "文章不存在");
    }

    /** Icons whose file name holds the query, one page of them, each {name, svg}. */
    private JsonObject searchIcons(String q, String page, String size) throws IOException {
        String needle = q == null ? "" : q.toLowerCase();
        File[] files = iconDir.listFiles((dir, name) -> name.endsWith(".svg") && name.toLowerCase().contains(needle));
        if (files == null) files = new File[0];
        java.util.Arrays.sort(files);
        int pageSize = size == null ? 20 : Math.max(1, Integer.parseInt(size));
        int from = (page == null ? 0 : Math.max(0, Integer.parseInt(page) - 1)) * pageSize;
        JsonArray icons = new JsonArray();
        for (int i = from; i < Math.min(files.length, from + pageSize); i++) {
            JsonObject icon = new JsonObject();
            icon.addProperty("name", files[i].getName().replace(".svg", ""));
            icon.addProperty("svg", new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
            icons.add(icon);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total", files.length);
        reply.add("icons", icons);
        return reply;
    }

    private JsonObject about(String list, boolean wrapped) throws IOException {
        JsonArray items = read("about.json").getAsJsonArray(list);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (wrapped) {
            JsonObject data = new JsonObject();
            data.add(list, items);
            reply.add("data", data);
        } else {
            reply.add("data", items);
        }
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int versionCode = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        String versionName = args.length > 2 ? args[2] : "1.0";
        StandInServer server = new StandInServer(port, new File("stubs/standin/data"),
                new File("src/main/assets/icons"), versionCode, versionName);
        System.out.println("Stand-in server at " + server.getAddress()
                + " (start the app with -D" + "aluaide.server=" + server.getAddress() + ")");
    }
}
