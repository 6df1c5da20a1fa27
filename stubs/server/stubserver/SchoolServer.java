package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the school's server: every call the app makes, answered for real from in-memory state seeded
 * from seed.json (what one call changes, the next shows). Sessions by cookie; uploads are kept in memory and
 * served back at /files/<name>; seed images are small PNGs drawn at start; verify codes are printed on the
 * console instead of being sent by SMS. Tests start it in-process and read {@link #state}.
 */
public class SchoolServer {
    public final State state;
    public final int port;
    public final String base;                                         // http://127.0.0.1:<port>
    public final Map<String, byte[]> files = new LinkedHashMap<>();  // stored file name -> bytes
    public final Map<String, String> sessions = new HashMap<>();     // cookie value -> account id
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final Random random = new Random();
    private int counter = 1000;
    private Instant last = Instant.EPOCH;
    // the request being answered (answers are made one at a time)
    private String request;
    private final List<String> args = new ArrayList<>();

    private static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8", cookie;
        byte[] body;
    }

    public static SchoolServer start(int port) throws IOException {
        return new SchoolServer(port);
    }

    private SchoolServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + this.port;
        InputStream in = SchoolServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream("stubs/server/seed.json");
        try (InputStream seed = in) {
            state = State.load(new String(readAll(seed), StandardCharsets.UTF_8), base);
        }
        for (Map.Entry<String, String> e : state.images.entrySet()) files.put(e.getKey(), png(e.getValue()));
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School stand-in server on http://127.0.0.1:" + server.port);
    }

    /** The last verify code "sent" to this phone (row 20), or null. */
    public synchronized String lastVerifyCode(String phone) {
        return state.verifyCodes.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                r = route(ex, body);
            }
        } catch (RuntimeException e) {   // a body or path it cannot read
            System.err.println("stand-in server: 400 for " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            r = fail(400, "请求格式错误");
        }
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + r.cookie + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        request = ex.getRequestMethod() + " " + path;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        // no session needed: stored files and images, forgot password, update check, login
        if (is("GET /files/*")) return file(arg(0));
        if (is("GET /api/org/image/*")) return image(png("#FF9800"));
        if (is("GET /api/userinfo/avator/*")) return avatar(arg(0));
        if (is("GET /api/verifycode/*/forget")) return sendCode(arg(0));
        if (is("PUT /api/user/forget")) return forget(json(body));
        if (is("GET /api/appVersion/teacher/update/*")) return update(arg(0));
        if (is("POST /api/session")) return login(json(body));
        if (!path.startsWith("/api/")) return fail(404, "没有这个地址");
        String cookie = cookie(ex);
        State.User me = cookie == null ? null : state.account(sessions.get(cookie));
        if (me == null) return fail(401, "请先登录");
        if (is("DELETE /api/session")) {
            sessions.remove(cookie);
            return ok("已退出登录");
        }
        if (is("GET /api/teacher")) return teacher(me);
        if (is("GET /api/teacher/classes")) {
            if (!(me instanceof State.Teacher)) return fail(403, "不是老师账号");
            List<State.Lesson> list = new ArrayList<>();
            for (State.Lesson l : state.lessons) if (me.id.equals(l.teacherId)) list.add(l);
            return json(list);
        }
        if (is("GET /api/class/*")) return found(state.lesson(arg(0)), "课程");
        if (is("GET /api/classTime/class/*")) {
            List<State.ClassTime> list = new ArrayList<>();
            for (State.ClassTime t : state.classTimes) if (t.classId.equals(arg(0))) list.add(t);
            list.sort(Comparator.comparing(t -> Instant.parse(t.time.start)));
            return json(list);
        }
        if (is("GET /api/classTime/*")) return found(state.classTime(arg(0)), "课时");
        if (is("GET /api/classRoom/id/*")) {
            for (State.Room room : state.rooms) if (room.id.equals(arg(0))) return json(room);
            return fail(404, "没有这个教室");
        }
        if (is("GET /api/student/*")) return found(state.student(arg(0)), "学生");
        if (is("GET /api/student/class/*")) {
            State.Lesson l = state.lesson(arg(0));
            if (l == null) return fail(404, "没有这个课程");
            List<State.Student> list = new ArrayList<>();
            for (String id : l.studentIdList) list.add(state.student(id));
            return json(list);
        }
        if (is("GET /api/feedback/status/*")) {
            State.ClassTime t = state.classTime(arg(0));
            if (t == null) return fail(404, "没有这个课时");
            List<State.Status> list = new ArrayList<>();
            for (String id : t.studentIdList) list.add(state.status(t.id, id));
            return json(list);
        }
        if (is("POST /api/feedback/studentList")) return signIn(json(body));
        if (is("POST /api/feedback/update/studentList")) return feedback(new Multipart(ct, body));
        if (is("POST /api/homework/class/*/*")) return postHomework(arg(0), arg(1), new Multipart(ct, body));
        if (is("GET /api/homework/class/*") || is("GET /api/homework/classTime/*")) {
            boolean byClass = path.startsWith("/api/homework/class/");
            List<State.HomeWork> list = new ArrayList<>();
            for (State.HomeWork h : state.homework)
                if (arg(0).equals(byClass ? h.classId : h.classTimeId)) list.add(h);
            return json(list);
        }
        if (is("POST /api/homework/reply/*")) {
            for (State.HomeWork h : state.homework)
                if (h.id.equals(arg(0))) {
                    h.reply = str(json(body), "reply");
                    h.haveReply = true;
                    h.replyCreateTime = now();
                    return ok("批复成功");
                }
            return fail(404, "没有这个作业");
        }
        if (is("GET /api/askLeave/class/*")) {
            List<State.Leave> list = new ArrayList<>();
            for (State.Leave l : state.askLeave) if (l.classId.equals(arg(0))) list.add(l);
            return json(list);
        }
        if (is("PUT /api/askLeave/askLeave/*")) {
            String access = str(json(body), "access");
            if (!access.equals("true") && !access.equals("false")) return fail(400, "access 只能是 true 或 false");
            for (State.Leave l : state.askLeave)
                if (l.id.equals(arg(0))) {
                    l.access = access.equals("true") ? 1 : 2;
                    return ok("审批成功");
                }
            return fail(404, "没有这个请假");
        }
        if (is("GET /api/message/receive/*")) {
            Instant since = Instant.parse(arg(0));
            List<State.Message> list = new ArrayList<>();
            for (State.Message m : state.messages)
                if (m.receiverId.equals(me.id) && Instant.parse(m.createTime).isAfter(since)) list.add(m);
            list.sort(Comparator.comparing(m -> Instant.parse(m.createTime)));
            return json(list);
        }
        if (is("POST /api/message/mediaFile")) {
            List<Multipart.Part> file = new Multipart(ct, body).all("file");
            if (file.isEmpty()) return fail(400, "没有文件");
            JsonObject o = new JsonObject();
            o.addProperty("path", store(file.get(0)));
            return json(o);
        }
        if (is("POST /api/message")) return send(me, json(body));
        if (is("POST /api/teacher/avator/*")) {
            if (!me.id.equals(arg(0)) || !(me instanceof State.Teacher)) return fail(403, "只能修改自己的头像");
            List<Multipart.Part> file = new Multipart(ct, body).all("file");
            if (file.isEmpty()) return fail(400, "没有文件");
            me.photoUrl = store(file.get(0));
            return ok("头像已更新");
        }
        if (is("GET /api/userinfo/*")) return userInfo(arg(0));
        return fail(404, "没有这个接口");
    }

    // ---- rows with more work ----

    private Reply login(JsonObject b) {
        State.User u = state.account(str(b, "username"));
        if (u == null) return fail(200, "用户不存在");
        if (!u.password.equals(str(b, "password"))) return fail(200, "密码错误");
        Reply r = ok("登录成功");
        r.cookie = UUID.randomUUID().toString();
        sessions.put(r.cookie, u.id);
        return r;
    }

    private Reply teacher(State.User me) {
        if (!(me instanceof State.Teacher)) return fail(403, "不是老师账号");
        State.Teacher t = (State.Teacher) me;
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("realName", t.realName);
        o.addProperty("contact", t.contact);
        o.addProperty("age", t.age);
        o.addProperty("photoUrl", t.photoUrl);
        o.addProperty("male", t.male);
        return json(o);
    }

    private Reply sendCode(String phone) {
        State.User u = state.account(phone);
        if (u == null || !phone.equals(u.phone)) return fail(200, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        state.verifyCodes.put(phone, code);
        System.out.println("verify code for " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private Reply forget(JsonObject b) {
        String phone = str(b, "phone"), code = state.verifyCodes.get(phone);
        State.User u = state.account(phone);
        if (u == null || !phone.equals(u.phone)) return fail(200, "该手机号未注册");
        if (code == null || !code.equals(str(b, "verifyCode"))) return fail(200, "验证码错误");
        if (str(b, "newPassword").isEmpty()) return fail(200, "新密码不能为空");
        u.password = str(b, "newPassword");
        state.verifyCodes.remove(phone);
        return ok("密码已修改");
    }

    private Reply update(String versionName) {
        if (state.version == null || compareVersions(state.version.version, versionName) <= 0)
            return fail(200, "已是最新版本");
        return json(state.version);
    }

    /** Compares dotted versions part by part, numerically ("2.10" is newer than "2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private Reply signIn(JsonObject b) {
        State.ClassTime t = state.classTime(str(b, "classTimeId"));
        if (t == null) return fail(404, "没有这个课时");
        List<State.Status> marked = new ArrayList<>();
        for (JsonElement id : b.getAsJsonArray("studentIdList")) {
            State.Status st = state.status(t.id, id.getAsString());
            if (st == null) return fail(404, "学生不在这节课: " + id.getAsString());
            marked.add(st);
        }
        for (State.Status st : marked) st.status = Math.max(st.status, 1);
        return ok("签到成功");
    }

    private Reply feedback(Multipart mp) {
        State.ClassTime t = state.classTime(mp.field("classTimeId"));
        if (t == null) return fail(404, "没有这个课时");
        List<Multipart.Part> ids = mp.all("studentIdList");
        if (ids.isEmpty()) return fail(400, "没有选择学生");
        for (Multipart.Part id : ids)
            if (state.status(t.id, id.text()) == null) return fail(404, "学生不在这节课: " + id.text());
        List<State.Media> media = media(mp);
        String star = mp.field("star");
        for (Multipart.Part id : ids) {
            State.Feedback f = new State.Feedback();
            f.id = "f" + (++counter);
            f.classTimeId = t.id;
            f.studentId = id.text();
            f.text = mp.field("text") == null ? "" : mp.field("text");
            f.star = star == null || star.isEmpty() ? 0 : Float.parseFloat(star);
            f.mediaFileList = media;
            f.createTime = now();
            state.feedback.add(f);
            state.status(t.id, f.studentId).status = 2;
        }
        return ok("反馈已发送");
    }

    private Reply postHomework(String classId, String classTimeId, Multipart mp) {
        State.ClassTime t = state.classTime(classTimeId);
        if (t == null || !t.classId.equals(classId)) return fail(404, "没有这个课时");
        List<State.Media> media = media(mp);
        String now = now();
        for (String id : t.studentIdList) {
            State.HomeWork h = new State.HomeWork();
            h.id = "hw" + (++counter);
            h.classId = classId;
            h.classTimeId = classTimeId;
            h.studentId = id;
            h.studentName = state.student(id).realName;
            h.title = mp.field("title") == null ? "" : mp.field("title");
            h.question = mp.field("text") == null ? "" : mp.field("text");
            h.questionMediaFileList = media;
            h.createdTime = now;
            state.homework.add(h);
        }
        return ok("作业已布置");
    }

    private Reply send(State.User me, JsonObject b) {
        String text = str(b, "message"), url = str(b, "mediaFileUrl"), groupId = "";
        if (text.isEmpty() && url.isEmpty()) return fail(400, "消息是空的");
        List<String> to = new ArrayList<>();
        if (str(b, "type").equals("群聊")) {
            State.Group g = state.group(str(b, "targetId"));
            if (g == null || !g.memberIds.contains(me.id)) return fail(404, "没有这个群");
            groupId = g.id;
            for (String id : g.memberIds) if (!id.equals(me.id)) to.add(id);
        } else {
            State.User u = state.account(str(b, "targetId"));
            if (u == null || !u.id.equals(str(b, "targetId"))) return fail(404, "没有这个用户");
            to.add(u.id);
        }
        String now = now();
        for (String id : to) {
            State.Message m = new State.Message();
            m.receiverId = id;
            m.groupId = groupId;
            m.type = groupId.isEmpty() ? "私信" : "群聊";
            m.senderId = me.id;
            m.senderType = me instanceof State.Teacher ? "老师" : "用户";
            m.displayName = me.realName;
            m.displayAvatorPath = me.photoUrl == null ? "" : me.photoUrl;
            m.text = text;
            m.mediaFile = url.isEmpty() ? null : new State.Media(str(b, "mediaFileType"), url);
            m.createTime = now;
            state.messages.add(m);
        }
        return ok("发送成功");
    }

    private Reply userInfo(String id) {
        JsonObject o = new JsonObject();
        State.User u = state.account(id);
        if (u != null && u.id.equals(id)) {
            o.addProperty("displayName", u.realName);
            o.addProperty("avatorUrl", u.photoUrl);
        }
        for (State.Org org : state.orgs)
            if (org.id.equals(id)) {
                o.addProperty("displayName", org.name);
                o.addProperty("avatorUrl", org.avatorUrl);
            }
        State.Group g = state.group(id);
        if (g != null) {
            o.addProperty("displayName", g.name);
            o.addProperty("avatorUrl", g.avatorUrl);
        }
        return o.size() == 0 ? fail(404, "没有这个id") : json(o);
    }

    // ---- files and images ----

    private Reply file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) return fail(404, "没有这个文件");
        Reply r = new Reply();
        String type = URLConnection.guessContentTypeFromName(name);
        r.type = type == null ? "application/octet-stream" : type;
        r.body = bytes;
        return r;
    }

    /** The account's stored avatar when it has one on this server, else a drawn placeholder. */
    private Reply avatar(String id) {
        State.User u = state.account(id);
        String prefix = base + "/files/";
        if (u != null && u.photoUrl != null && u.photoUrl.startsWith(prefix)
                && files.containsKey(u.photoUrl.substring(prefix.length())))
            return file(u.photoUrl.substring(prefix.length()));
        return image(png("#607D8B"));
    }

    private static Reply image(byte[] png) {
        Reply r = new Reply();
        r.type = "image/png";
        r.body = png;
        return r;
    }

    /** A 64x64 PNG of one colour ("#RRGGBB"). */
    private synchronized byte[] png(String colour) {
        byte[] done = pngs.get(colour);
        if (done != null) return done;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.decode(colour);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pngs.put(colour, out.toByteArray());
        return out.toByteArray();
    }

    private String store(Multipart.Part p) {
        String name = (++counter) + "-" + (p.filename == null ? "file" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, p.data);
        return base + "/files/" + name;
    }

    /** The parts `files` (stored) with their `types` ("image"/"video"), in order. */
    private List<State.Media> media(Multipart mp) {
        List<Multipart.Part> fs = mp.all("files"), ts = mp.all("types");
        List<State.Media> list = new ArrayList<>();
        for (int i = 0; i < fs.size(); i++)
            list.add(new State.Media(i < ts.size() ? ts.get(i).text() : "image", store(fs.get(i))));
        return list;
    }

    // ---- small helpers ----

    /** Matches the request against "METHOD /path/with/*"; the * parts go to args. */
    private boolean is(String pattern) {
        String[] p = pattern.split("[ /]"), r = request.split("[ /]", -1);
        if (p.length != r.length) return false;
        args.clear();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*") ? r[i].isEmpty() : !p[i].equals(r[i])) return false;
            if (p[i].equals("*")) args.add(r[i]);
        }
        return true;
    }

    private String arg(int i) {
        return args.get(i);
    }

    private String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null)
            for (String h : headers)
                for (String c : h.split("[;,]")) {
                    c = c.trim();
                    if (c.startsWith("SESSION=")) {
                        String v = c.substring(8).replace("\"", "");
                        if (sessions.containsKey(v)) return v;
                    }
                }
        return null;
    }

    /** Now as Instant text, in milliseconds, always after the last one handed out. */
    private String now() {
        Instant t = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        last = t.isAfter(last) ? t : last.plusMillis(1);
        return last.toString();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private Reply json(Object o) {
        Reply r = new Reply();
        r.body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply found(Object o, String what) {
        return o == null ? fail(404, "没有这个" + what) : json(o);
    }

    private Reply ok(String message) {
        return result(200, true, message);
    }

    private Reply fail(int code, String message) {
        return result(code, false, message);
    }

    private Reply result(int code, boolean result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        Reply r = json(o);
        r.code = code;
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
