// Replacement of the app's server (.../indexapp.php): a plain JDK HTTP server on 127.0.0.1, state in
// memory, catalogue read from catalog.json beside it (directory stubs/server, or -Dstore.dir=...).
package server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreServer {
    /** Ends a request with the error reply: success false, code 0, msg. */
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    /** One user's progress in one course work. */
    static class Prog {
        Set<Integer> unl = new LinkedHashSet<>(), fin = new HashSet<>();
        int unit, sec;
        String add, upd;
    }

    private static final byte[] APK = new byte[22]; // an empty zip archive as the apk placeholder
    static { APK[0] = 'P'; APK[1] = 'K'; APK[2] = 5; APK[3] = 6; }

    private final HttpServer http;
    private final File dir;
    private final JSONObject cat, set;
    private final Map<Integer, JSONObject> subjects = new HashMap<>(), works = new LinkedHashMap<>(), secs = new HashMap<>(),
            lessons = new LinkedHashMap<>(), classes = new LinkedHashMap<>(), rooms = new HashMap<>(), tasks = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> workSecs = new HashMap<>();
    private final Map<String, JSONObject> teachers = new HashMap<>(), users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), daily = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Map<Integer, Prog>> study = new HashMap<>();
    private final Map<Integer, JSONObject> shares = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Random random = new Random();
    private int seq;

    public static StoreServer start(int port) {
        try {
            return new StoreServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The code last sent to a mobile, as the console shows it (for tests, which cannot read an SMS). */
    public String smsCode(String mobile) { return codes.get(mobile); }

    public static void main(String[] args) {
        StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("http://127.0.0.1:" + s.port());
    }

    private StoreServer(int port) throws Exception {
        dir = new File(System.getProperty("store.dir", "stubs/server"));
        cat = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()), UTF_8));
        set = cat.getJSONObject("settings");
        index("subjects", subjects); index("works", works); index("lessons", lessons);
        index("classes", classes); index("rooms", rooms); index("tasks", tasks);
        for (JSONObject t : list("teachers")) teachers.put(t.getString("userid"), t);
        for (JSONObject w : works.values()) {
            List<JSONObject> l = new ArrayList<>();
            JSONArray us = w.getJSONArray("units");
            for (int i = 0; i < us.length(); i++) {
                JSONArray ss = us.getJSONObject(i).getJSONArray("sections");
                for (int j = 0; j < ss.length(); j++) {
                    JSONObject s = ss.getJSONObject(j).put("unit_id", us.getJSONObject(i).getInt("id")).put("coursework_id", w.getInt("id"));
                    secs.put(s.getInt("id"), s);
                    l.add(s);
                }
            }
            workSecs.put(w.getInt("id"), l);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = cat.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private void index(String key, Map<Integer, JSONObject> m) {
        for (JSONObject o : list(key)) m.put(o.optInt("id"), o);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(body, type, p, files);
            else form(new String(body, UTF_8), p);
            if (path.endsWith("/indexapp.php")) {
                Object r;
                try {
                    r = api((p.get("c") + "/" + p.get("a")).toLowerCase(Locale.ROOT), p, files, base);
                } catch (Fail f) {
                    r = new JSONObject().put("success", false).put("code", 0).put("msg", f.getMessage());
                }
                String s = r.toString();
                send(ex, 200, r instanceof JSONObject ? "application/json" : s.startsWith("<") ? "text/html" : "text/plain", s.getBytes(UTF_8));
            } else if (path.startsWith("/img/")) {
                String n = new File(path).getName();
                File f = new File(dir, "img/" + n);
                byte[] b = uploads.containsKey(n) ? uploads.get(n) : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                send(ex, b == null ? 404 : 200, n.endsWith(".png") ? "image/png" : "image/jpeg", b);
            } else if (path.equals("/page")) {
                String s = page(p);
                send(ex, s == null ? 404 : 200, "text/html", s == null ? null : s.getBytes(UTF_8));
            } else if (path.equals("/apk/" + cat.getJSONObject("apk").getString("file"))) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else {
                send(ex, 404, "text/plain", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", null); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        if (b == null) b = (code == 404 ? "not found" : "error").getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.contains("/vnd") || type.startsWith("image") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
            if (!m.find()) continue;
            String v = part.substring(i + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, i).contains("filename=")) files.put(m.group(1), v.getBytes(ISO_8859_1));
            else p.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private String page(Map<String, String> p) throws Exception {
        int id = num(p, "id", 0);
        String t = p.get("t");
        if ("play".equals(t) && secs.containsKey(id)) {
            JSONObject s = secs.get(id);
            return html(s.getString("name"), workName(works.get(s.getInt("coursework_id"))));
        }
        if ("lesson".equals(t) && lessons.containsKey(id)) {
            JSONObject l = lessons.get(id);
            return html(l.getString("lessonname"), l.getJSONArray("introduce").getJSONObject(0).optString("text"));
        }
        if ("share".equals(t) && shares.containsKey(id)) return html(shares.get(id).getString("title"), shares.get(id).getString("desc"));
        return null;
    }

    private static String html(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- indexapp.php

    private Object api(String ca, Map<String, String> p, Map<String, byte[]> files, String base) throws Exception {
        String img = base + "/img/";
        switch (ca) {
            case "sendmessage/sendsms": return sendSms(p);
            case "user/loginbymobile": return loginByCode(p, img);
            case "user/loginmobile": return loginByPassword(p, img);
            case "user/updateuser": return updateUser(p);
            case "upload/uploadfile": return upload(p, files);
            case "user/queryteachercontactinfo": return teacherContact(p, img);
            case "coursework/gethomebanners": return ok().put("imgprefix", img).put("list", cat.getJSONArray("banners"));
            case "coursework/querycoursesubject": return ok().put("showprice", set.optInt("showprice")).put("list", cat.getJSONArray("subjects"));
            case "room/gethometypes":
                return ok().put("showprice", set.optInt("showprice")).put("imgprefix", img).put("mainlist", cat.getJSONArray("lessontypes"));
            case "coursework/querycoursework": return works(p, img);
            case "coursework/queryusercoursework": return userWorks(p, img);
            case "coursework/queryusercourseworkdetail": return workDetail(p, base, false);
            case "coursework/queryusercourseworkfinished": return workDetail(p, base, true);
            case "coursework/addusercoursework": return addWork(p, base);
            case "coursework/queryuserunitsectioncontinue": return continueSection(p, base);
            case "coursework/updateuserunitsectionstatus": return sectionDone(p);
            case "coursework/queryonecourseunitsection": return oneSection(p, base);
            case "coursework/queryuserunlockdaily": return unlockInfo(p);
            case "coursework/handleuserunlockdaily": return unlock(p);
            case "coursework/querycoursesharelink": return shareLink(p, img, base);
            case "coursework/queryusertaskdaily": return tasks(p);
            case "coursework/handleusertaskdaily": return handTask(p);
            case "coursework/queryuserwealth": {
                JSONObject u = user(p);
                return ok().put("list", new JSONArray().put(new JSONObject().put("points", u.getInt("points")).put("totalpoints", u.getInt("total"))));
            }
            case "coursework/getapkinfo": return apk(base);
            case "lesson/querylessoncanorder": return lessons(p, base, img);
            case "lesson/queryclasscanorder": return classes(p, img);
            case "teacher/querylessonteacher": {
                JSONObject t = teachers.get(lesson(p).getString("teacheruserid"));
                if (t == null) throw new Fail("该课程暂无老师");
                return ok().put("imgprefix", img).put("list", new JSONArray().put(teacherRow(t)));
            }
            case "lesson/getlessonshareurl": {
                JSONObject l = lesson(p);
                return ok().put("msg", "分享课程给好友").put("sharecontent", l.getString("lessonname") + "，快来一起学习吧")
                        .put("shareurl", base + "/page?t=lesson&id=" + l.getInt("id")).put("shareimage", img + l.getString("faceimg"));
            }
            case "unipay/orderclass": return orderClass(p);
            case "unipay/alipaygenerateordermessage": return alipayOrder(p);
            case "room/ordermessage": {
                List<String> n = new ArrayList<>();
                for (int i = 0; i < cat.getJSONArray("ordernotes").length(); i++) n.add(cat.getJSONArray("ordernotes").getString(i));
                return html("购买课程须知", String.join("</p><p>", n));
            }
            default: throw new Fail("未知的请求");
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true).put("code", 200);
    }

    private static int num(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数错误：" + k);
        }
    }

    private static JSONArray page(List<JSONObject> l, Map<String, String> p) {
        int no = Math.max(1, num(p, "pageno", 1)), size = Math.max(1, num(p, "pagesize", 10));
        JSONArray a = new JSONArray();
        for (long i = (long) (no - 1) * size; i < l.size() && i < (long) no * size; i++) a.put(l.get((int) i));
        return a;
    }

    private static JSONObject copy(JSONObject o, String... keys) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.opt(k));
        return r;
    }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    private static String today() { return LocalDate.now().toString(); }

    // ---------------------------------------------------------------- users

    /** The user named by uid; "" or an unknown id is an error. */
    private JSONObject user(Map<String, String> p) {
        String id = p.getOrDefault("uid", "");
        if (id.isEmpty()) throw new Fail("请先登录");
        if (!users.containsKey(id)) throw new Fail("用户不存在，请重新登录");
        return users.get(id);
    }

    /** For catalogue reads: the user if uid names one, else nobody. */
    private JSONObject optUser(Map<String, String> p) { return users.get(p.getOrDefault("uid", "")); }

    private JSONObject byMobile(String m) {
        for (JSONObject u : users.values()) if (u.optString("bindmobile").equals(m)) return u;
        return null;
    }

    private static JSONObject userInto(JSONObject r, JSONObject u, String img) throws Exception {
        for (String k : new String[] {"id", "userid", "uname", "headimg", "sex", "bindmobile", "wx", "identity"}) r.put(k, u.get(k));
        return r.put("password", u.getString("pwd").isEmpty() ? 0 : 1).put("headimgpath", img).put("adid", 0)
                .put("hasownerroom", 0).put("hasotherroom", 0).put("bindrid", 0).put("expired", 0);
    }

    private JSONObject sendSms(Map<String, String> p) throws Exception {
        String m = p.getOrDefault("mobile", "");
        if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(m, code);
        System.out.println("[sms] " + m + " " + code);
        return ok();
    }

    private JSONObject loginByCode(Map<String, String> p, String img) throws Exception {
        String m = p.getOrDefault("mobile", ""), code = p.get("code");
        if (code == null || !code.equals(codes.get(m))) throw new Fail("验证码错误");
        codes.remove(m);
        JSONObject u = byMobile(m);
        if (u == null) {
            String id = String.valueOf(10001 + users.size());
            int start = set.optInt("startpoints");
            u = new JSONObject().put("id", id).put("userid", id).put("bindmobile", m).put("uname", "用户" + m.substring(7)).put("sex", "")
                    .put("wx", "").put("headimg", "").put("identity", 0).put("pwd", "").put("points", start).put("total", start);
            users.put(id, u);
        }
        return userInto(ok(), u, img);
    }

    private JSONObject loginByPassword(Map<String, String> p, String img) throws Exception {
        JSONObject u = byMobile(p.getOrDefault("mobile", ""));
        if (u == null) throw new Fail("该手机号尚未注册，请用验证码登录");
        if (u.getString("pwd").isEmpty()) throw new Fail("该账号未设置密码，请用验证码登录");
        if (!u.getString("pwd").equalsIgnoreCase(p.getOrDefault("password", ""))) throw new Fail("密码错误");
        return userInto(ok(), u, img);
    }

    private JSONObject updateUser(Map<String, String> p) throws Exception {
        JSONObject u = user(p);
        if (!u.getString("id").equals(p.get("id"))) throw new Fail("无权修改该用户");
        for (String k : new String[] {"uname", "sex", "wx", "headimg"}) if (p.containsKey(k)) u.put(k, p.get(k));
        u.put("identity", num(p, "identity", u.getInt("identity")));
        if (!p.getOrDefault("password", "").isEmpty()) u.put("pwd", p.get("password").toLowerCase(Locale.ROOT));
        return ok();
    }

    private JSONObject upload(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        JSONObject u = user(p);
        if (!u.getString("id").equals(p.get("id"))) throw new Fail("无权上传");
        byte[] f = files.get("file");
        if (f == null || f.length == 0) throw new Fail("没有收到文件");
        String fn = p.getOrDefault("filename", "").toLowerCase(Locale.ROOT), ext = fn.replaceAll("^.*(\\.[a-z0-9]{1,5})$", "$1");
        String name = "up" + (++seq) + (ext.startsWith(".") ? ext : ".png");
        uploads.put(name, f);
        return ok().put("image", name);
    }

    private boolean done(JSONObject u, JSONObject t) throws Exception {
        return today().equals(daily.get(u.getString("id") + "|" + t.getInt("id")));
    }

    /** Marks a daily task done and pays its points, once a day. */
    private boolean award(JSONObject u, JSONObject t) throws Exception {
        if (done(u, t)) return false;
        daily.put(u.getString("id") + "|" + t.getInt("id"), today());
        u.put("points", u.getInt("points") + t.getInt("point")).put("total", u.getInt("total") + t.getInt("point"));
        return true;
    }

    private JSONObject tasks(Map<String, String> p) throws Exception {
        JSONObject u = user(p);
        JSONArray a = new JSONArray();
        for (JSONObject t : tasks.values()) a.put(copy(t, "id", "name", "point").put("status", done(u, t) ? 1 : 0));
        return ok().put("list", a);
    }

    private JSONObject handTask(Map<String, String> p) throws Exception {
        JSONObject u = user(p), t = tasks.get(num(p, "task_id", 0));
        if (t == null) throw new Fail("任务不存在");
        if (done(u, t)) throw new Fail("今日已完成该任务");
        if (!"share".equals(t.optString("kind"))) throw new Fail("学习一课后自动完成");
        useShare(u, p, 0);
        award(u, t);
        return ok();
    }

    /** A share the user got from QueryCourseShareLink (for work wid when wid > 0), used once. */
    private void useShare(JSONObject u, Map<String, String> p, int wid) throws Exception {
        JSONObject s = shares.get(num(p, "share_id", 0));
        if (s == null || !s.getString("uid").equals(u.getString("id")) || s.optBoolean("used") || wid > 0 && s.getInt("coursework_id") != wid)
            throw new Fail("请先分享");
        s.put("used", true);
    }

    private JSONObject shareLink(Map<String, String> p, String img, String base) throws Exception {
        JSONObject u = user(p);
        int type = num(p, "type", 0), wid = 0;
        String title = set.getString("sharetitle"), desc = set.getString("sharedesc"), image = set.getString("shareimg");
        if (type == 2) {
            JSONObject w = work(p);
            wid = w.getInt("id");
            title = "我正在学习《" + workName(w) + "》";
            desc = w.getJSONArray("introduce").getJSONObject(0).getString("content");
            image = w.getString("faceimg");
        } else if (type != 1) {
            throw new Fail("参数错误：type");
        }
        int id = ++seq;
        shares.put(id, new JSONObject().put("uid", u.getString("id")).put("coursework_id", wid).put("title", title).put("desc", desc));
        return ok().put("share_id", id).put("sharetitle", title).put("sharedesc", desc)
                .put("link", base + "/page?t=share&id=" + id).put("shareImg", img + image);
    }

    private JSONObject apk(String base) throws Exception {
        JSONObject a = cat.getJSONObject("apk");
        return ok().put("version_code", String.valueOf(a.getInt("version_code"))).put("version_name", a.getString("version_name"))
                .put("apk_msg", a.getString("msg")).put("apk_url", base + "/apk/" + a.getString("file")).put("apk_size", APK.length);
    }

    // ---------------------------------------------------------------- course works

    private JSONObject work(Map<String, String> p) {
        JSONObject w = works.get(num(p, "coursework_id", 0));
        if (w == null) throw new Fail("作品不存在");
        return w;
    }

    private JSONObject section(Map<String, String> p) {
        JSONObject s = secs.get(num(p, "section_id", 0));
        if (s == null) throw new Fail("课程不存在");
        return s;
    }

    private String workName(JSONObject w) throws Exception {
        return w.getString("press_name") + subjects.get(w.getInt("subject_id")).getString("name") + w.getString("pressgrade_name");
    }

    private Map<Integer, Prog> progs(JSONObject u) throws Exception {
        return study.computeIfAbsent(u.getString("id"), k -> new LinkedHashMap<>());
    }

    private Prog prog(JSONObject u, int wid) throws Exception { return u == null ? null : progs(u).get(wid); }

    /** Unlocked sections: the user's, or the work's free first ones for a work not started. */
    private Set<Integer> unlocked(int wid, Prog g) {
        if (g != null) return g.unl;
        Set<Integer> s = new HashSet<>();
        List<JSONObject> l = workSecs.get(wid);
        for (int i = 0; i < Math.min(l.size(), works.get(wid).optInt("free")); i++) s.add(l.get(i).optInt("id"));
        return s;
    }

    private JSONObject workRow(JSONObject w, Prog g) throws Exception {
        int id = w.getInt("id");
        return copy(w, "press_id", "press_name", "subject_id", "pressgrade_id", "pressgrade_name", "faceimg")
                .put("coursework_id", id).put("subject_name", subjects.get(w.getInt("subject_id")).getString("name"))
                .put("introduce", w.getJSONArray("introduce").toString()).put("unitcount", w.getJSONArray("units").length())
                .put("sectioncount", workSecs.get(id).size()).put("unlockcount", unlocked(id, g).size())
                .put("finishcount", g == null ? 0 : g.fin.size()).put("last_unitid", g == null ? 0 : g.unit)
                .put("last_sectionid", g == null ? 0 : g.sec).put("addtime", g == null ? "" : g.add).put("updatetime", g == null ? "" : g.upd);
    }

    private JSONObject sectionRow(JSONObject s, Prog g, String base) throws Exception {
        int id = s.getInt("id");
        boolean open = unlocked(s.getInt("coursework_id"), g).contains(id);
        return copy(s, "id", "coursework_id", "unit_id").put("section_name", s.getString("name"))
                .put("isfinished", g != null && g.fin.contains(id) ? 1 : 0).put("islock", open ? 0 : 1)
                .put("playurl", open ? base + "/page?t=play&id=" + id : "");
    }

    private JSONObject works(Map<String, String> p, String img) throws Exception {
        int sub = num(p, "subject_id", 0);
        JSONObject u = optUser(p);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : works.values()) if (sub <= 0 || w.getInt("subject_id") == sub) l.add(workRow(w, prog(u, w.getInt("id"))));
        return ok().put("imgprefix", img).put("list", page(l, p));
    }

    private JSONObject userWorks(Map<String, String> p, String img) throws Exception {
        String complete = p.getOrDefault("iscomplete", "");
        List<JSONObject> l = new ArrayList<>();
        for (Map.Entry<Integer, Prog> e : progs(user(p)).entrySet()) {
            boolean all = e.getValue().fin.size() == workSecs.get(e.getKey()).size();
            if (complete.isEmpty() || all == complete.equals("1")) l.add(workRow(works.get(e.getKey()), e.getValue()));
        }
        l.sort(Comparator.comparing((JSONObject o) -> o.optString("updatetime")).reversed());
        return ok().put("imgprefix", img).put("list", page(l, p));
    }

    /** Units with their sections (all, or only the finished ones for the review). */
    private JSONObject workDetail(Map<String, String> p, String base, boolean finished) throws Exception {
        JSONObject u = finished ? user(p) : optUser(p), w = work(p);
        int wid = w.getInt("id");
        Prog g = prog(u, wid);
        JSONArray units = new JSONArray(), us = w.getJSONArray("units");
        for (int i = 0; i < us.length(); i++) {
            JSONArray ss = us.getJSONObject(i).getJSONArray("sections"), l = new JSONArray();
            for (int j = 0; j < ss.length(); j++)
                if (!finished || g != null && g.fin.contains(ss.getJSONObject(j).getInt("id"))) l.put(sectionRow(ss.getJSONObject(j), g, base));
            if (l.length() > 0 || !finished)
                units.put(copy(us.getJSONObject(i), "id").put("coursework_id", wid).put("unit_index", i + 1)
                        .put("unit_name", us.getJSONObject(i).getString("name")).put("sectioncount", ss.length()).put("list", l));
        }
        return ok().put("list", units).put("finishcount", g == null ? 0 : g.fin.size())
                .put("unlockcount", unlocked(wid, g).size()).put("isStudy", g != null);
    }

    /** First unlocked unfinished section, or (locked) the first locked one. */
    private JSONObject next(int wid, Prog g, boolean locked) {
        for (JSONObject s : workSecs.get(wid)) {
            int id = s.optInt("id");
            if (locked ? !g.unl.contains(id) : g.unl.contains(id) && !g.fin.contains(id)) return s;
        }
        return null;
    }

    private JSONObject addWork(Map<String, String> p, String base) throws Exception {
        JSONObject u = user(p), w = work(p);
        int wid = w.getInt("id");
        Prog g = prog(u, wid);
        if (g == null) {
            g = new Prog();
            g.unl.addAll(unlocked(wid, null));
            g.add = g.upd = now();
            progs(u).put(wid, g);
        }
        JSONObject s = next(wid, g, false);
        return ok().put("obj", sectionRow(s == null ? workSecs.get(wid).get(0) : s, g, base));
    }

    private Prog startedProg(JSONObject u, int wid) throws Exception {
        Prog g = prog(u, wid);
        if (g == null) throw new Fail("请先开始学习该作品");
        return g;
    }

    private JSONObject continueSection(Map<String, String> p, String base) throws Exception {
        int wid = work(p).getInt("id");
        Prog g = startedProg(user(p), wid);
        JSONObject s = next(wid, g, num(p, "islock", 0) == 1);
        return ok().put("list", s == null ? new JSONArray() : new JSONArray().put(sectionRow(s, g, base)));
    }

    private JSONObject sectionDone(Map<String, String> p) throws Exception {
        JSONObject u = user(p), s = section(p);
        Prog g = startedProg(u, s.getInt("coursework_id"));
        if (!g.unl.contains(s.getInt("id"))) throw new Fail("该课程尚未解锁");
        g.fin.add(s.getInt("id"));
        g.unit = s.getInt("unit_id");
        g.sec = s.getInt("id");
        g.upd = now();
        for (JSONObject t : tasks.values()) if ("study".equals(t.optString("kind"))) award(u, t);
        return ok();
    }

    private JSONObject oneSection(Map<String, String> p, String base) throws Exception {
        JSONObject s = section(p);
        Prog g = prog(optUser(p), s.getInt("coursework_id"));
        if (!unlocked(s.getInt("coursework_id"), g).contains(s.getInt("id"))) throw new Fail("该课程尚未解锁");
        return ok().put("list", new JSONArray().put(sectionRow(s, g, base)));
    }

    private JSONObject unlockInfo(Map<String, String> p) throws Exception {
        JSONObject u = user(p);
        return ok().put("list", new JSONArray()
                .put(new JSONObject().put("status", today().equals(daily.get(u.getString("id") + "|unlock")) ? 1 : 0))
                .put(new JSONObject().put("convertpoint", set.getInt("convertpoint")).put("points", u.getInt("points"))));
    }

    private JSONObject unlock(Map<String, String> p) throws Exception {
        JSONObject u = user(p), s = section(p);
        int sid = s.getInt("id"), wid = s.getInt("coursework_id"), type = num(p, "type", 0), cost = set.getInt("convertpoint");
        Prog g = startedProg(u, wid);
        if (g.unl.contains(sid)) throw new Fail("该课程已解锁");
        if (type == 1) {
            if (today().equals(daily.get(u.getString("id") + "|unlock"))) throw new Fail("今天已分享解锁过，明天再来吧");
            useShare(u, p, wid);
            daily.put(u.getString("id") + "|unlock", today());
        } else if (type == 2) {
            if (u.getInt("points") < cost) throw new Fail("积分不足");
            u.put("points", u.getInt("points") - cost);
        } else {
            throw new Fail("参数错误：type");
        }
        g.unl.add(sid);
        g.upd = now();
        return ok();
    }

    // ---------------------------------------------------------------- lessons, classes, orders

    private JSONObject lesson(Map<String, String> p) throws Exception {
        JSONObject l = lessons.get(num(p, "lessonid", 0));
        int rid = num(p, "rid", 0);
        if (l == null || rid > 0 && l.getInt("rid") != rid) throw new Fail("课程不存在");
        return l;
    }

    private String typeName(int mainType) {
        for (JSONObject t : list("lessontypes")) if (t.optInt("maintype") == mainType) return t.optString("title");
        return "";
    }

    private JSONObject lessonRow(JSONObject x, String base) throws Exception {
        int id = x.getInt("id"), demo = 0;
        JSONObject minDemo = null, minOrder = null;
        for (JSONObject c : classes.values()) {
            if (c.getInt("lessonid") != id) continue;
            JSONObject r = classRow(c);
            if (r.getInt("democlass") == 1) {
                demo++;
                if (minDemo == null || r.getLong("actualprice") < minDemo.getLong("actualprice")) minDemo = r;
            } else if (minOrder == null || r.getLong("actualprice") < minOrder.getLong("actualprice")) {
                minOrder = r;
            }
        }
        Set<String> enrolled = new HashSet<>();
        for (JSONObject o : orders) if (o.getInt("lessonid") == id) enrolled.add(o.getString("userid"));
        JSONObject r = copy(x, "id", "rid", "lessonname", "faceimg", "smallfaceimg", "maintype", "subtype", "thirdtype", "sortnum", "viewcounts", "teacheruserid", "addtime")
                .put("introduce", x.getJSONArray("introduce").toString()).put("typename", typeName(x.getInt("maintype")))
                .put("playdemourl", x.optBoolean("demo") ? base + "/page?t=lesson&id=" + id : "").put("democlassnums", demo)
                .put("enrollcounts", enrolled.size());
        for (String k : new String[] {"demo", "order"}) {
            JSONObject c = k.equals("demo") ? minDemo : minOrder;
            r.put(k + "classminprice", c == null ? 0 : c.getLong("actualprice")).put(k + "classunitprice", c == null ? 0 : c.getLong("unitprice"))
                    .put(k + "classtotalprice", c == null ? 0 : c.getLong("totalprice"));
        }
        return r;
    }

    private JSONObject lessons(Map<String, String> p, String base, String img) throws Exception {
        int skip = num(p, "removelessonid", 0);
        String kw = p.getOrDefault("keyword", "");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : lessons.values()) {
            boolean in = x.getInt("id") != skip && x.getString("lessonname").contains(kw);
            for (String k : new String[] {"rid", "maintype"}) in &= num(p, k, 0) <= 0 || x.getInt(k) == num(p, k, 0);
            if (in && hasClass(x.getInt("id"))) l.add(lessonRow(x, base));
        }
        l.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("sortnum")));
        JSONObject room = rooms.get(num(p, "rid", 0));
        JSONObject r = ok().put("imgprefix", img).put("list", page(l, p)).put("rid", String.valueOf(num(p, "rid", 0)));
        return room == null ? r : r.put("roomname", room.getString("name")).put("roomfaceimg", room.getString("faceimg"));
    }

    private boolean hasClass(int lessonId) {
        for (JSONObject c : classes.values()) if (c.optInt("lessonid") == lessonId) return true;
        return false;
    }

    /** A class with its dates (counted from today), prices and enrolment worked out. */
    private JSONObject classRow(JSONObject c) throws Exception {
        JSONObject l = lessons.get(c.getInt("lessonid")), room = rooms.get(l.getInt("rid"));
        LocalDate d = LocalDate.now().plusDays(c.getInt("startin"));
        long total = c.getLong("unitprice") * c.getInt("totalnumber"), act = c.getInt("democlass") == 1 ? 0 : c.optLong("actualprice", total);
        int enrolled = 0;
        for (JSONObject o : orders) if (o.getInt("classid") == c.getInt("id")) enrolled++;
        return copy(c, "id", "lessonid", "classname", "classmode", "classmodename", "classperiod", "classperiodname", "classcycle",
                "classhour", "starttime", "endtime", "democlass", "unitprice", "totalnumber")
                .put("rid", l.getInt("rid")).put("startdate", d + " " + c.getString("starttime"))
                .put("enddate", d.plusDays((long) c.getInt("classperiod") * (c.getInt("totalnumber") - 1)).toString())
                .put("totalprice", total).put("actualprice", act).put("discount", String.valueOf(total - act)).put("ispublish", 1)
                .put("enrollnums", enrolled).put("lessonname", l.getString("lessonname")).put("lessonfaceimg", l.getString("faceimg"))
                .put("typename", typeName(l.getInt("maintype"))).put("roomname", room == null ? "" : room.getString("name"))
                .put("roomfaceimg", room == null ? "" : room.getString("faceimg"));
    }

    private JSONObject classes(Map<String, String> p, String img) throws Exception {
        JSONObject l = lesson(p), t = teachers.get(l.getString("teacheruserid"));
        l.put("viewcounts", l.getLong("viewcounts") + 1);
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject c : classes.values()) if (c.getInt("lessonid") == l.getInt("id")) r.add(classRow(c));
        return ok().put("imgprefix", img).put("list", page(r, p)).put("teacheruserid", t == null ? "" : t.getString("userid"))
                .put("teachername", t == null ? "" : t.getString("teachername")).put("teacherfaceimg", t == null ? "" : t.getString("faceimg"));
    }

    private JSONObject teacherRow(JSONObject t) throws Exception {
        JSONObject r = new JSONObject(t.toString());
        r.remove("phone");
        StringBuilder names = new StringBuilder();
        long views = 0;
        for (JSONObject l : lessons.values()) {
            if (!l.getString("teacheruserid").equals(t.getString("userid"))) continue;
            names.append(names.length() > 0 ? "、" : "").append(l.getString("lessonname"));
            views += l.getLong("viewcounts");
        }
        return r.put("introduce", t.getJSONArray("introduce").toString()).put("smallfaceimg", t.getString("faceimg"))
                .put("typename", typeName(t.getInt("maintype"))).put("lessonlist", names.toString()).put("viewcounts", views);
    }

    private JSONObject teacherContact(Map<String, String> p, String img) throws Exception {
        JSONObject u = user(p), l = lesson(p), t = teachers.get(l.getString("teacheruserid"));
        boolean ordered = false;
        for (JSONObject o : orders) ordered |= o.getInt("lessonid") == l.getInt("id") && o.getString("userid").equals(u.getString("id"));
        if (!ordered) throw new Fail("报名后才能查看老师联系方式");
        if (t == null) throw new Fail("该课程暂无老师");
        return ok().put("bindrid", t.getInt("rid")).put("headimgpath", img).put("userid", t.getString("userid")).put("wx", t.getString("wxaccount"))
                .put("uname", t.getString("teachername")).put("sex", t.getString("sex")).put("identity", 1)
                .put("phone", t.getString("phone")).put("headimg", t.getString("faceimg"));
    }

    private JSONObject classOf(Map<String, String> p) throws Exception {
        JSONObject c = classes.get(num(p, "classid", 0));
        int lid = num(p, "lessonid", 0);
        if (c == null || lid > 0 && c.getInt("lessonid") != lid) throw new Fail("班级不存在");
        return classRow(c);
    }

    /** Signs the user up for a free class; the only orders kept (the Alipay stand-in never pays). */
    private JSONObject orderClass(Map<String, String> p) throws Exception {
        JSONObject u = user(p), c = classOf(p);
        if (c.getLong("actualprice") > 0) throw new Fail("该班级需要在线支付");
        for (JSONObject o : orders)
            if (o.getInt("classid") == c.getInt("id") && o.getString("userid").equals(u.getString("id"))) throw new Fail("您已报名该班级");
        orders.add(new JSONObject().put("classid", c.getInt("id")).put("lessonid", c.getInt("lessonid")).put("userid", u.getString("id")));
        return ok();
    }

    /** The order string handed to the Alipay stand-in, which never pays it. */
    private Object alipayOrder(Map<String, String> p) throws Exception {
        user(p);
        JSONObject c = classOf(p);
        if (c.getLong("actualprice") <= 0) throw new Fail("该班级免费，无需支付");
        JSONObject biz = new JSONObject().put("out_trade_no", "A" + (++seq)).put("total_amount", String.valueOf(c.getLong("actualprice")))
                .put("subject", c.getString("lessonname") + " " + c.getString("classname"));
        // The order string holds only biz_content and method, with no app_id, timestamp or sign,
        // all of which Alipay's app payment requires. The PayTask stub never reads it.
        return "biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8") + "&method=alipay.trade.app.pay";
    }
}
