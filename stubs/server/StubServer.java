/*
 * Stand-in for the app's own backend (which cannot be had): an HTTP server on loopback answering the app's APIs
 * as HttpData {status, msg, data}, WeChat's and Douyin's code-for-token exchanges, and the files it names (with
 * their real md5). State in memory, seeded from seed.json in the folder of system property stub.server.dir
 * (default stubs/server). Run from the project root: java -cp gson-2.10.1.jar stubs/server/StubServer.java [port]
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static HttpServer running;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        if (start(port) == null) {
            System.err.println("StubServer: port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1:port; returns null when the port is already bound (taken as "already running"). */
    public static synchronized HttpServer start(int port) throws IOException {
        if (running != null && running.getAddress().getPort() == port) return running;
        StubServer s = new StubServer(Paths.get(System.getProperty("stub.server.dir", "stubs/server")));
        HttpServer h;
        try {
            h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            return null;
        }
        h.createContext("/", s::handle);
        h.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        h.start();
        return running = h;
    }

    record Part(String filename, byte[] data) {}

    record Req(String path, Map<String, String> p, Map<String, Part> files, String token, String base) {}

    final Map<Integer, JsonObject> categories = new LinkedHashMap<>(), songCategories = new LinkedHashMap<>(),
            songs = new LinkedHashMap<>(), templates = new LinkedHashMap<>();
    final List<JsonObject> versions = new ArrayList<>(), users = new ArrayList<>(), albums = new ArrayList<>();
    final Map<String, JsonObject> usersByLogin = new HashMap<>();
    final Map<Integer, Set<Integer>> likes = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, String> md5s = new ConcurrentHashMap<>();
    final String secret = UUID.randomUUID().toString(), startedAt = now();

    StubServer(Path dir) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(dir.resolve("seed.json"))).getAsJsonObject();
        index(seed, "categories", categories);
        index(seed, "song_categories", songCategories);
        index(seed, "songs", songs);
        index(seed, "templates", templates);
        seed.getAsJsonArray("versions").forEach(v -> versions.add(v.getAsJsonObject()));
        for (JsonObject s : songs.values()) {
            put("song_" + i(s, "id") + ".mp3", mp3(i(s, "seconds")));
            put("cover_s" + i(s, "id") + ".png", png(Color.decode(s(s, "color"))));
        }
        for (JsonObject t : templates.values()) {
            int id = i(t, "id");
            put("template_" + id + ".pag", ("PAG-DESCRIPTOR 1\nwidth=" + i(t, "width") + "\nheight=" + i(t, "height")
                    + "\nduration=" + i(t, "seconds") * 1_000_000L + "\nframeRate=" + i(t, "frame_rate")
                    + "\nimages=" + i(t, "images") + "\n").getBytes(UTF_8));
            put("cover_t" + id + ".png", png(Color.decode(s(t, "color"))));
            put("demo_" + id + ".mp4", demo(s(t, "name")));
            t.addProperty("used", 0);
            t.addProperty("views", 0);
        }
        for (JsonObject v : versions) put("app_" + i(v, "version_code") + ".apk", apk(s(v, "version_name")));
    }

    void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("files/")) {
                byte[] b = files.get(path.substring(6));
                if (b == null) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(x, 200, type(path), b);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Part> f = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Content-Type"), "");
            if (ct.contains("json") && body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, UTF_8));
                if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    JsonElement v = en.getValue();
                    if (!v.isJsonNull()) p.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (ct.contains("x-www-form-urlencoded")) form(new String(body, UTF_8), p);
            else if (ct.contains("multipart/")) multipart(body, ct, p, f);
            String host = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + x.getLocalAddress().getPort());
            Req r = new Req(path, p, f, x.getRequestHeaders().getFirst("token"), "http://" + host + "/");
            Object out;
            synchronized (this) {
                out = route(r);
            }
            if (out == null) send(x, 404, "text/plain", ("no such api: " + path).getBytes(UTF_8));
            else send(x, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    Object route(Req r) {
        JsonObject me = blank(r.token) ? null : users.stream().filter(u -> r.token.equals(s(u, "token"))).findFirst().orElse(null);
        switch (r.path) {
            case "sns/oauth2/access_token": return wxToken(r);
            case "oauth/access_token": return dyToken(r);
            case "user/verify": return me == null ? err(401, "登录已失效，请重新登录") : ok(user(me, r));
            case "user/quicklogin": return login(r, "um", "um_token", null);
            case "user/wxlogin": return login(r, "wx", "openid", "access_token");
            case "user/dylogin": return login(r, "dy", "open_id", "access_token");
            case "common/template/categories":
                return ok(page(r, categories.values().stream().map(c -> cat(c, true)).toList()));
            case "common/templates": {
                int c = num(r, "category_id");
                return ok(page(r, templates.values().stream().filter(t -> c == 0 || i(t, "category_id") == c).map(t -> tpl(t, r)).toList()));
            }
            case "common/songs": return ok(page(r, songs.values().stream().map(s -> song(s, r, true)).toList()));
            case "common/template/use": {
                JsonObject t = templates.get(num(r, "id"));
                if (t == null) return err(404, "模板不存在");
                t.addProperty("used", i(t, "used") + 1);
                return ok(m("id", i(t, "id"), "used", i(t, "used")));
            }
            case "album/view": {
                JsonObject a = album(r);
                if (a == null) return err(404, "作品不存在");
                a.addProperty("views", i(a, "views") + 1);
                return ok(m("album_id", i(a, "id"), "views", i(a, "views")));
            }
            case "album/like": {
                if (me == null) return err(401, "请先登录");
                int id = num(r, "album_id");
                if (id < 1) return err(400, "album_id 无效");
                // keyed by the id the app sends: the home feed likes the videos it lists
                Set<Integer> set = likes.computeIfAbsent(id, k -> new HashSet<>());
                boolean liked = !set.remove(i(me, "id"));
                if (liked) set.add(i(me, "id"));
                return ok(m("album_id", id, "is_liked", liked, "likes", set.size()));
            }
            case "user/albums": {
                if (me == null) return err(401, "请先登录");
                List<JsonObject> mine = new ArrayList<>(albums.stream().filter(a -> i(a, "user_id") == i(me, "id")).toList());
                Collections.reverse(mine);
                return ok(page(r, mine).stream().map(a -> albumJson(a, me, r)).toList());
            }
            case "album/post": return post(r, me);
            case "feedback": {
                if (blank(r.p.get("content")) || blank(r.p.get("contact"))) return err(400, "请填写反馈内容和联系方式");
                feedback.add(m("id", feedback.size() + 1, "pkg", r.p.get("pkg"), "contact", r.p.get("contact"),
                        "content", r.p.get("content"), "user_id", me == null ? 0 : i(me, "id"), "create_at", now()));
                return ok(m("id", feedback.size()));
            }
            case "android/update": return update(r);
            default: return null;
        }
    }

    /** WeChat's sns/oauth2/access_token, in WeChat's own shape; the same code always gives the same openid. */
    Object wxToken(Req r) {
        // WeChat's real endpoint also needs the app secret and rejects a code that is unknown,
        // expired or already used. Here the secret is never read and any non-blank code is
        // accepted, so repeating a code gives the same openid again.
        String code = r.p.get("code"), appid = r.p.get("appid");
        if (blank(code) || blank(appid)) return m("errcode", 41008, "errmsg", "missing code or appid");
        if (!"authorization_code".equals(r.p.get("grant_type"))) return m("errcode", 40002, "errmsg", "invalid grant_type");
        String openid = "o" + md5(("wx" + appid + code).getBytes(UTF_8)).substring(0, 27);
        return m("access_token", sign("wx" + openid), "expires_in", 7200, "refresh_token", sign("wxr" + openid),
                "openid", openid, "scope", "snsapi_userinfo");
    }

    /** Douyin's oauth/access_token, in the shape of DouYinApi.DouYinData; the same code always gives the same open_id. */
    Object dyToken(Req r) {
        // Douyin's real endpoint also needs client_secret and a grant_type, and checks the code
        // with its own servers. Here both parameters are ignored and any non-blank code is
        // accepted.
        String code = r.p.get("code"), key = r.p.get("client_key");
        if (blank(code) || blank(key))
            return m("data", m("description", "missing code or client_key", "error_code", "10002"), "message", "error");
        String openid = md5(("dy" + key + code).getBytes(UTF_8)).substring(0, 24);
        return m("data", m("access_token", sign("dy" + openid), "description", "", "error_code", "0", "expires_in", "86400",
                "open_id", openid, "refresh_expires_in", "2592000", "refresh_token", sign("dyr" + openid), "scope", "user_info"),
                "message", "success");
    }

    /** Finds or creates the user of this login and gives it a fresh token; WeChat/Douyin tokens must be ones we issued. */
    Object login(Req r, String kind, String idKey, String tokenKey) {
        String id = r.p.get(idKey);
        if (blank(id)) return err(400, "缺少参数 " + idKey);
        if (tokenKey != null && !sign(kind + id).equals(r.p.get(tokenKey))) return err(400, "授权已失效，请重新授权");
        JsonObject u = usersByLogin.computeIfAbsent(kind + ":" + id, k -> {
            JsonObject n = new JsonObject();
            int uid = 1001 + users.size();
            n.addProperty("id", uid);
            n.addProperty("nickname", Map.of("um", "用户", "wx", "微信用户", "dy", "抖音用户").get(kind) + uid);
            n.addProperty("create_at", now());
            put("avatar_" + uid + ".png", png(Color.getHSBColor(uid * 0.137f % 1, 0.5f, 0.9f)));
            users.add(n);
            return n;
        });
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return ok(user(u, r));
    }

    Object post(Req r, JsonObject me) {
        if (me == null) return err(401, "请先登录");
        JsonObject t = templates.get(num(r, "template_id"));
        if (t == null) return err(400, "模板不存在");
        int sid = num(r, "song_id");
        if (sid != 0 && !songs.containsKey(sid)) return err(400, "歌曲不存在");
        Part video = r.files.get("album"), cover = r.files.get("cover");
        if (video == null || cover == null) return err(400, "缺少文件 album 或 cover");
        int id = albums.size() + 1;
        String vn = "album_" + id + ext(video.filename, ".mp4"), cn = "album_" + id + "_cover" + ext(cover.filename, ".jpg");
        put(vn, video.data);
        put(cn, cover.data);
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("user_id", i(me, "id"));
        a.addProperty("template_id", i(t, "id"));
        a.addProperty("song_id", sid);
        a.addProperty("content", Objects.requireNonNullElse(r.p.get("content"), ""));
        a.addProperty("video", vn);
        a.addProperty("cover", cn);
        a.addProperty("create_at", now());
        a.addProperty("views", 0);
        albums.add(a);
        return ok(albumJson(a, me, r));
    }

    Object update(Req r) {
        int code = num(r, "version_code");
        String pkg = r.p.get("pkg");
        List<JsonObject> newer = versions.stream().filter(v -> (blank(pkg) || pkg.equals(s(v, "pkg"))) && i(v, "version_code") > code)
                .sorted(Comparator.comparingInt(v -> i(v, "version_code"))).toList();
        if (newer.isEmpty()) return ok(null);
        JsonObject v = newer.get(newer.size() - 1);
        return ok(m("apk_url", url(r, "app_" + i(v, "version_code") + ".apk"), "create_time", startedAt,
                "description", s(v, "description"), "id", i(v, "id"),
                "must_update", newer.stream().anyMatch(n -> n.get("must_update").getAsBoolean()),
                "pkg_id", i(v, "pkg_id"), "version_code", i(v, "version_code"), "version_name", s(v, "version_name")));
    }

    JsonObject album(Req r) {
        int id = num(r, "album_id");
        return id >= 1 && id <= albums.size() ? albums.get(id - 1) : null;
    }

    Map<String, Object> albumJson(JsonObject a, JsonObject viewer, Req r) {
        int id = i(a, "id"), sid = i(a, "song_id");
        JsonObject t = templates.get(i(a, "template_id"));
        Set<Integer> l = likes.getOrDefault(id, Set.of());
        return m("content", s(a, "content"), "cover", url(r, s(a, "cover")), "create_at", s(a, "create_at"), "id", id,
                "is_liked", viewer != null && l.contains(i(viewer, "id")), "likes", l.size(), "public_level", 1,
                "song", sid == 0 ? null : song(songs.get(sid), r, false), "song_id", sid, "template", tpl(t, r),
                "template_id", i(t, "id"), "url", url(r, s(a, "video")),
                "user", user(users.get(i(a, "user_id") - 1001), r), "user_id", i(a, "user_id"),
                "views", i(a, "views"), "cover_key_frame", i(t, "cover_key_frame"));
    }

    Map<String, Object> tpl(JsonObject t, Req r) {
        int id = i(t, "id"), sid = i(t, "song_id");
        return m("category", cat(categories.get(i(t, "category_id")), false), "category_id", i(t, "category_id"),
                "cover", url(r, "cover_t" + id + ".png"), "create_at", startedAt, "demo", url(r, "demo_" + id + ".mp4"),
                "description", s(t, "description"), "id", id, "md5_hash", md5s.get("template_" + id + ".pag"),
                "name", s(t, "name"), "song", sid == 0 ? null : song(songs.get(sid), r, false), "song_id", sid,
                "url", url(r, "template_" + id + ".pag"), "used", i(t, "used"), "views", i(t, "views"),
                "cover_key_frame", i(t, "cover_key_frame"));
    }

    /** camel: the names MusicApi's bean reads (categoryId, createAt); else the snake_case names of the other beans. */
    Map<String, Object> song(JsonObject s, Req r, boolean camel) {
        int id = i(s, "id");
        String f = "song_" + id + ".mp3";
        Map<String, Object> o = m("category", cat(songCategories.get(i(s, "category_id")), camel),
                camel ? "categoryId" : "category_id", i(s, "category_id"), "cover", url(r, "cover_s" + id + ".png"),
                camel ? "createAt" : "create_at", startedAt, "id", id, "md5_hash", md5s.get(f), "name", s(s, "name"),
                "singer", s(s, "singer"), "url", url(r, f));
        if (!camel) o.put("user_id", 0);
        return o;
    }

    Map<String, Object> cat(JsonObject c, boolean camel) {
        return m(camel ? "createAt" : "create_at", startedAt, "id", i(c, "id"), "name", s(c, "name"));
    }

    /** The LoginBean (also the albums' user). */
    Map<String, Object> user(JsonObject u, Req r) {
        int id = i(u, "id");
        return m("avatar", url(r, "avatar_" + id + ".png"), "city", "", "country", "", "create_at", s(u, "create_at"),
                "description", "", "id", id, "nickname", s(u, "nickname"), "phone", "", "points", 0, "province", "",
                "sex", 0, "token", s(u, "token"));
    }

    static <T> List<T> page(Req r, List<T> all) {
        int page = Math.max(1, num(r, "page")), size = num(r, "size");
        if (size < 1) size = 8;
        long from = (long) (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    static Map<String, Object> ok(Object data) {
        return m("status", 200, "msg", "success", "data", data);
    }

    static Map<String, Object> err(int status, String msg) {
        return m("status", status, "msg", msg, "data", null);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    void put(String name, byte[] data) {
        files.put(name, data);
        md5s.put(name, md5(data));
    }

    String sign(String s) {
        return md5((secret + s).getBytes(UTF_8));
    }

    static String url(Req r, String file) {
        return r.base + "files/" + file;
    }

    static void index(JsonObject seed, String key, Map<Integer, JsonObject> into) {
        seed.getAsJsonArray(key).forEach(e -> into.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject()));
    }

    static int i(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    static String s(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    static int num(Req r, String k) {
        try {
            return (int) Double.parseDouble(r.p.get(k).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString().replaceFirst("(:\\d\\d)Z$", "$1.000Z");
    }

    static String ext(String filename, String def) {
        Matcher mt = Pattern.compile("(\\.[A-Za-z0-9]{1,5})$").matcher(filename == null ? "" : filename);
        return mt.find() ? mt.group(1).toLowerCase() : def;
    }

    static String type(String path) {
        String e = ext(path, "");
        return Map.of(".png", "image/png", ".jpg", "image/jpeg", ".jpeg", "image/jpeg", ".mp3", "audio/mpeg", ".mp4", "video/mp4",
                ".apk", "application/vnd.android.package-archive").getOrDefault(e, "application/octet-stream");
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        if (head) x.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        x.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
        if (!head) x.getResponseBody().write(b);
    }

    static void form(String s, Map<String, String> p) {
        if (blank(s)) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    /** Splits a multipart/form-data body into plain fields and file parts. */
    static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, Part> f) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1);
        int at = find(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2, next = find(body, delim, start);
            if (next < 0) break;
            int he = find(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            String headers = new String(body, start, he - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, he + 4, next - 2);
            Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers), fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (nm.find()) {
                if (fm.find()) f.put(nm.group(1), new Part(fm.group(1), content));
                else p.put(nm.group(1), new String(content, UTF_8));
            }
            at = next;
        }
    }

    static int find(byte[] a, byte[] n, int from) {
        outer:
        for (int i = from; i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** An MP3 of silence: MPEG-1 Layer III frames, 44.1 kHz mono 128 kbit/s, whose side info and main data are all zero. */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1, len = 144 * 128000 / 44100;
        byte[] b = new byte[frames * len];
        for (int f = 0; f < frames; f++) {
            b[f * len] = (byte) 0xFF; b[f * len + 1] = (byte) 0xFB; b[f * len + 2] = (byte) 0x90; b[f * len + 3] = (byte) 0xC0;
        }
        return b;
    }

    /** A 90x160 PNG in one colour. */
    static byte[] png(Color c) {
        try {
            BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 160; y++) for (int x = 0; x < 90; x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Placeholder demo video: an MP4 'ftyp' box and a 'free' box naming the template (no playable track). */
    static byte[] demo(String name) {
        byte[] text = ("demo placeholder: " + name).getBytes(UTF_8);
        return ByteBuffer.allocate(20 + 8 + text.length).putInt(20).put("ftypisom".getBytes(ISO_8859_1)).putInt(0x200)
                .put("isom".getBytes(ISO_8859_1)).putInt(8 + text.length).put("free".getBytes(ISO_8859_1)).put(text).array();
    }

    /** Placeholder APK: a zip holding one text entry. */
    static byte[] apk(String versionName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("placeholder.txt"));
            z.write(("placeholder apk " + versionName).getBytes(UTF_8));
        }
        return out.toByteArray();
    }
}
