/*
 * Stand-in for the school's HTTP API server (a server, not rebuilt): plain HTTP on 127.0.0.1 that
 * answers the ApiService paths the app's jobs use, in the envelope the app unwraps
 * ({"status":0,"msg":"...","result":...}; the support-server paths label/list, action_log/add,
 * feedback/addlog and wxkf_config/get answer {"code":1,"msg":"...","data":...}, which
 * ResponseBodyInterceptor maps). It serves a small data set (api_standin_data.json beside this
 * class, read as a classpath resource) and the requests change it in memory: login checks account
 * and password and opens the one current session (its jsessionid is the `token` header the app
 * sends; any other token answers status 2, session expired), password, phone, school year, avatar,
 * recognised answers, checked homework, mastered and read flags, exports and uploads persist; lists
 * page by pageIndex/pageSize. Files (trajectories, dot files, page images, videos, PDFs, the APK)
 * are served under files/ from the data or generated small.
 *
 * Start: new ApiStandInServer(port, socketPort).start() (port 0 = any free port), or fromSettings(),
 * which reads the system properties "standin.api.port" and "standin.socket.port" (default 0).
 * getBaseUrl() ("http://127.0.0.1:<port>/") is what a run passes as -Dserver.url; the user answer
 * carries hostUrl / optSupportUrl (the same server) and forwardSocketIp 127.0.0.1 /
 * forwardSocketPort (the socket stand-in's port). stop() ends it. main() runs it until killed.
 */
package cn.com.dratavo.a_common.app.network.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiStandInServer {

    public static final String PORT_SETTING = "standin.api.port";
    public static final String SOCKET_PORT_SETTING = "standin.socket.port";
    public static final String DATA_RESOURCE = "api_standin_data.json";
    public static final String HOST = "127.0.0.1";

    private static final Gson GSON = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private final int requestedPort;
    private final int socketPort;
    private HttpServer server;
    private ExecutorService pool;
    private JsonObject data;
    private String session = "";
    private String sessionUserId = "";
    private final Map<String, String> captchas = new HashMap<>();      // mobile -> code sent
    private final Map<String, String[]> tickets = new HashMap<>();     // ticket -> {kind, userId}
    private final Map<String, String[]> thirdTokens = new HashMap<>(); // token -> {kind, userId}
    private final Map<String, byte[]> uploads = new HashMap<>();       // files/upload/<name>
    private final List<JsonObject> requests = new ArrayList<>();
    private int counter;

    public ApiStandInServer(int port, int socketPort) {
        this.requestedPort = port;
        this.socketPort = socketPort;
    }

    public static ApiStandInServer fromSettings() {
        return new ApiStandInServer(Integer.getInteger(PORT_SETTING, 0), Integer.getInteger(SOCKET_PORT_SETTING, 0));
    }

    public synchronized ApiStandInServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiStandInServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        data = loadData(getBaseUrl());
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/": the value for -Dserver.url (ApiService.SERVER_URL_CLOUD). */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + getPort() + "/";
    }

    /** The user's hostUrl: the base URL without the trailing slash (the app appends one). */
    public String getHostUrl() {
        String base = getBaseUrl();
        return base.substring(0, base.length() - 1);
    }

    /** The live data set; lock on this server while changing it. */
    public synchronized JsonObject getData() {
        return data;
    }

    /** Every request received: method, path, token and parameters. */
    public synchronized List<JsonObject> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The current session id ("" when nobody is logged in). */
    public synchronized String getSessionId() {
        return session;
    }

    /** Ends the current session, so the app's next call answers status 2 (session expired). */
    public synchronized void expireSession() {
        session = "";
        sessionUserId = "";
    }

    /**
     * What the school does when the socket's check-answer (key 201) arrives: the homework printed as
     * printId is corrected against the recognised answers. False when no homework has that print id.
     */
    public synchronized boolean checkAnswer(String printId) {
        JsonObject h = find(arr(data, "homework"), "printId", printId);
        if (h == null) return false;
        h.addProperty("checked", true);
        return true;
    }

    /**
     * The third-party login page's redirect for the data set's first student (what its form does on
     * a good account and password): ...callback?ticket=&appId=&fromUrl= (ava) or
     * ...callback?access_token=&thirdSchoolId= (qxl).
     */
    public synchronized String thirdPartyRedirectUrl(boolean qxl) {
        return thirdRedirect(qxl ? "qxl" : "ava", arr(data, "students").get(0).getAsJsonObject());
    }

    public static void main(String[] args) throws Exception {
        ApiStandInServer s = fromSettings().start();
        System.out.println("API stand-in on " + s.getBaseUrl() + " (socket port " + s.socketPort + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    private static final class Fail extends Exception {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final class Req {
        String method;
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, List<String>> headers = new HashMap<>();
        final List<Object[]> files = new ArrayList<>(); // {part name, file name, bytes}
        byte[] body = new byte[0];

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(name, Collections.<String>emptyList())) {
                for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
            }
            return out;
        }

        int i(String name, int dflt) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        String header(String name) {
            List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null || v.isEmpty() ? "" : v.get(0);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        Map<String, String> extraHeaders = new HashMap<>();
        try {
            Req r = parse(ex);
            synchronized (this) {
                JsonObject log = new JsonObject();
                log.addProperty("method", r.method);
                log.addProperty("path", r.path);
                log.addProperty("token", r.header("token"));
                log.add("params", GSON.toJsonTree(r.params));
                requests.add(log);
            }
            if (r.path.startsWith("files/")) {
                byte[] file;
                synchronized (this) {
                    file = file(r.path.substring(6));
                }
                if (file == null) {
                    code = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    out = file;
                    type = contentType(r.path);
                }
            } else if (r.path.endsWith(".html") || r.path.startsWith("kf/") || r.path.endsWith("/callback")) {
                type = "text/html;charset=utf-8";
                synchronized (this) {
                    out = page(r).getBytes(StandardCharsets.UTF_8);
                }
            } else if (r.path.matches("OAuth2/(ava|qxl)/login\\.do")) {
                String location;
                synchronized (this) {
                    location = thirdLogin(r);
                }
                if (location == null) {
                    type = "text/html;charset=utf-8";
                    out = "<html><body><p>账号或密码错误</p></body></html>".getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 302;
                    extraHeaders.put("Location", location);
                    out = new byte[0];
                }
            } else {
                boolean support = isSupport(r.path);
                JsonObject env = new JsonObject();
                synchronized (this) {
                    try {
                        JsonElement result = dispatch(r);
                        if (result == null) {
                            code = 404;
                            env.addProperty("status", 1);
                            env.addProperty("msg", "接口不存在: " + r.path);
                        } else {
                            env.addProperty(support ? "code" : "status", support ? 1 : 0);
                            env.addProperty("msg", "成功");
                            env.add(support ? "data" : "result", result);
                        }
                    } catch (Fail f) {
                        env.addProperty(support ? "code" : "status", f.status);
                        env.addProperty("msg", f.getMessage());
                    }
                    out = env.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            out = ("{\"status\":1,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        for (Map.Entry<String, String> h : extraHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || out.length == 0 ? -1 : out.length);
        if (!head && out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        r.path = path.startsWith("/") ? path.substring(1) : path;
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue());
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        r.body = readAll(ex.getRequestBody());
        String ct = r.header("Content-Type");
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (ct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m.find()) parseMultipart(r, m.group(1));
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, List<String>> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] b = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(b, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher name = PART_NAME.matcher(headers.replace("\r\n", ";"));
            Matcher file = PART_FILE.matcher(headers);
            String partName = name.find() ? name.group(1) : "";
            if (file.find()) {
                r.files.add(new Object[]{partName, file.group(1), content});
            } else {
                r.params.computeIfAbsent(partName, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static boolean isSupport(String path) {
        return path.equals("label/list") || path.equals("action_log/add") || path.equals("feedback/addlog") || path.equals("wxkf_config/get");
    }

    // ---------------------------------------------------------------- data loading

    private static JsonObject loadData(String base) throws IOException {
        InputStream in = ApiStandInServer.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) throw new IOException("missing resource " + DATA_RESOURCE);
        String text = new String(readAll(in), StandardCharsets.UTF_8);
        text = text.replace("{base}", base).replace("{host}", base.substring(0, base.length() - 1));
        return (JsonObject) expand(JsonParser.parseString(text));
    }

    /** Lists: an object with "repeat": n becomes n copies with {n} replaced by 1..n. */
    private static JsonElement expand(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), expand(en.getValue()));
            return o;
        }
        if (!e.isJsonArray()) return e;
        JsonArray out = new JsonArray();
        for (JsonElement item : e.getAsJsonArray()) {
            if (item.isJsonObject() && item.getAsJsonObject().has("repeat")) {
                JsonObject tpl = item.getAsJsonObject().deepCopy();
                int n = tpl.remove("repeat").getAsInt();
                String text = tpl.toString();
                for (int i = 1; i <= n; i++) out.add(expand(JsonParser.parseString(text.replace("{n}", String.valueOf(i)))));
            } else {
                out.add(expand(item));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- dispatcher

    private JsonElement dispatch(Req r) throws Fail {
        switch (r.path) {
            // open paths (the cloud and the support server, no session)
            case "server/school/register/search/list/json.do": return searchSchool(r);
            case "j_spring_security_check": return login(r);
            case "app/captcha/captcha.do": return sendCaptcha(r);
            case "app/logonByCaptcha.do": return loginByCaptcha(r);
            case "app/user/updatePassword.do": return resetPassword(r);
            case "blackUrl/getBlackUrlList.do": return arr(data, "blackUrls");
            case "webapp/m/device/updateVersion.do": return updateVersion(r);
            case "server/app/toDownloadApp.do":
                return obj("downLoadSolutionUrl", getBaseUrl() + "html/solution.html?versionName=" + enc(r.p("versionName")));
            case "OAuth2/ava/app/authorize.do": case "OAuth2/qxl/app/authorize.do": return authorize(r);
            case "OAuth2/ava/validateTicket.do": return validateTicket(r, "ava", r.p("ticket"));
            case "OAuth2/qxl/validateTicket.do": return validateTicket(r, "qxl", r.p("accessToken"));
            case "label/list": return arr(data, "feedbackTags");
            case "wxkf_config/get": {
                JsonObject kf = data.getAsJsonObject("wxKf").deepCopy();
                kf.addProperty("appid", r.p("appid"));
                return kf;
            }
            case "action_log/add": {
                JsonElement logs = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
                if (!logs.isJsonArray()) throw new Fail(500, "日志格式错误");
                arr(data, "actionLogs").addAll(logs.getAsJsonArray());
                return new JsonPrimitive("ok");
            }
            case "feedback/addlog": return feedback(r);
            default:
        }
        JsonObject me = requireSession(r);
        switch (r.path) {
            case "app/homework/student/currentLogonInfo.do": return user(me);
            case "app/homework/student/user/beginYear/list.do": return arr(data, "years");
            case "app/homework/student/user/beginYear/save.do": {
                if (find(arr(data, "years"), "beginYear", r.p("beginYear")) == null) throw new Fail(1, "学年不存在");
                me.addProperty("beginYear", r.p("beginYear"));
                return new JsonPrimitive("保存成功");
            }
            case "app/user/updatePasswordByOldPassword.do": {
                if (!s(me, "password").equals(r.p("oldPassword"))) throw new Fail(1, "原密码错误");
                if (!r.p("newPassword").equals(r.p("confirmPassword"))) throw new Fail(1, "两次输入的密码不一致");
                me.addProperty("password", r.p("newPassword"));
                return new JsonPrimitive("密码修改成功");
            }
            case "app/user/updateMobile.do": {
                takeCaptcha(r.p("mobile"), r.p("captcha"));
                me.addProperty("mobileNo", r.p("mobile"));
                return new JsonPrimitive("手机号修改成功");
            }
            case "app/user/saveAvatar.do": {
                if (r.files.isEmpty()) throw new Fail(1, "请选择头像");
                Object[] f = r.files.get(0);
                String name = "avatar_" + s(me, "userId") + "_" + (++counter) + ext((String) f[1], ".png");
                uploads.put(name, (byte[]) f[2]);
                me.addProperty("photo", getBaseUrl() + "files/upload/" + name);
                return new JsonPrimitive(s(me, "photo"));
            }
            case "chonggou/deletestudent.do": {
                if (!s(me, "userId").equals(r.p("studentId"))) throw new Fail(1, "只能注销本人账号");
                arr(data, "students").remove(me);
                expireSession();
                return new JsonPrimitive("注销成功");
            }
            case "app/student/lessonList.do": return subjects(s(r.p("beginYear"), me, "beginYear"));
            case "app/homework/listLessonForSupport.do": return arr(data, "subjects");
            case "app/student/noteList.do": case "app/homework/homeworkNote/list.do": return filter(arr(data, "notes"), "lessonId", r.p("lessonId"));
            case "app/student/homeworkList.do": return homeworkList(r, me);
            case "app/student/checkHomework.do": case "app/student/checkHomeworkForLiveRecord.do":
                return wrapper(homework("testId", r.p("testId")));
            case "homework/dotmatrix/student/selectTestImageByResourcePage.do": return wrapper(homeworkOfPage(r.p("resourcePage")));
            case "app/student/selectPreAndNextHomework.do": return preAndNext(r, me);
            case "app/homework/dotmatrix/student/discernIgnoreOldTrajectory.do": return recognise(r);
            case "app/homework/selectHomeworkWall.do": return wall(homework("testId", r.p("testId")));
            case "homework/selectBackgroundPicByResourcePage.do": return pageDetail(r.p("resourcePage"));
            case "dotmatrix/getDotMatrixString.do": return dotString(r.p("url"));
            case "app/homework/listForSupport.do": return feedbackHomework(r.p("lessonId"));
            case "dianzhenbi/getStudentDianZhenBiListForApp.do": {
                JsonArray pens = new JsonArray();
                for (JsonElement mac : arr(me, "pens")) pens.add(obj("dzbNo", mac.getAsString()));
                return pens;
            }
            case "dianzhenbi/updateDeviceVersion.do": case "deviceStartRecord/saveDeviceStartRecord.do": {
                JsonObject rec = GSON.toJsonTree(r.params).getAsJsonObject();
                rec.addProperty("path", r.path);
                arr(data, "deviceRecords").add(rec);
                return new JsonPrimitive("ok");
            }
            case "pub/getClientSettingInfo.do": return obj("codeList", arr(data, "settings"));
            case "app/homework/ops/student/help/list.do": return arr(data, "helpDocs");
            case "app/userHomework/student/selectListByStudent.do":
                return filter(arr(data, "signRecords"), "beginYear", s(r.p("beginYear"), me, "beginYear"));
            case "homeworkMessage/getStudentMessage.do":
                return page(arr(data, "messages"), r.i("pageIndex", 1), r.i("pageSize", 20), -1);
            case "homeworkMessage/updateMessageRead.do": {
                for (String id : r.list("homeworkMessageUserIds")) {
                    JsonObject m = find(arr(data, "messages"), "homeworkMessageUserId", id);
                    if (m != null) m.addProperty("status", 1);
                }
                return new JsonPrimitive("ok");
            }
            case "homeworkMessage/getStudentMessageCount.do": {
                int unread = 0;
                for (JsonElement m : arr(data, "messages")) if (m.getAsJsonObject().get("status").getAsInt() == 0) unread++;
                return new JsonPrimitive(unread);
            }
            case "app/homework/microlect/student/list.do": {
                JsonArray hits = new JsonArray();
                for (JsonElement w : arr(data, "weike")) if (s(w.getAsJsonObject(), "fileName").contains(r.p("keyword"))) hits.add(w);
                return page(hits, r.i("pageIndex", 1), r.i("pageSize", 20), -1);
            }
            case "app/homework/microlect/student/read.do": {
                JsonObject w = find(arr(data, "weike"), "microlectureId", r.p("microlectureId"));
                if (w == null) throw new Fail(1, "微课不存在");
                w.addProperty("unread", false);
                return page(arr(data, "weike"), 1, 20, -1);
            }
            case "app/homework/student/wrongTitle/topicRefactor.do": return topics(r, me);
            case "app/homework/student/wrongTitle/pageRefactor.do": {
                List<JsonObject> all = wrongs(r, me, -1);
                return page(toArray(wrongs(r, me, r.i("masterStatus", 0))), r.i("pageIndex", 1), r.i("pageSize", 20), all.size());
            }
            case "app/homework/student/wrongTitle/selectPreAndNextRefactor.do": return wrongPreAndNext(r, me);
            case "homeworkMaster/saveOrUpdate.do": {
                JsonObject w = find(arr(data, "wrongQuestions"), "questionId", r.p("questionId"));
                if (w == null) throw new Fail(1, "错题不存在");
                w.addProperty("mastered", r.i("masterStatus", 0) == 1);
                return new JsonPrimitive("ok");
            }
            case "app/homework/student/wrongTitle/wrongTitleExportRefactor.do": return exportWrongs(r, me);
            case "app/homework/student/wrongTitle/selectExportRecordPage.do": {
                JsonObject page = page(arr(data, "exportRecords").deepCopy(), r.i("pageIndex", 1), r.i("pageSize", 20), -1);
                // A listed export that was still being made is finished by the next listing.
                for (JsonElement e : arr(data, "exportRecords")) e.getAsJsonObject().addProperty("exportStatus", 1);
                return page;
            }
            case "app/homework/student/class/classrecord/page.do": return classRecords(r);
            case "live/review": {
                JsonObject c = classRecord(r.p("courseRecordId"));
                return obj("courseRecordId", s(c, "courseRecordId"), "liveLogId", s(c, "liveLogId"),
                        "state", c.get("reviewState").getAsInt(), "videoList", arr(c, "videos"));
            }
            case "localclassroom/selectTeachInteractionByTime/jsonNew.do": {
                JsonObject c = classRecord(r.p("crossCourseRecordId"));
                return obj("classDuration", s(c, "classDuration"),
                        "page", page(arr(c, "interactions"), r.i("pageIndex", 1), r.i("pageSize", 50), -1));
            }
            case "watchLiveBroadCast/saveStudentWatchRecord.do": {
                JsonObject live = data.getAsJsonObject("liveClass");
                if (!s(live, "courseRecordId").equals(r.p("crossCourseRecordId")) && findClass(r.p("crossCourseRecordId")) == null) {
                    throw new Fail(1, "课堂不存在");
                }
                arr(data, "liveWatchRecords").add(obj("courseRecordId", r.p("crossCourseRecordId"), "type", r.p("type"),
                        "learnSecond", r.i("learnSecond", 0), "userId", s(me, "userId")));
                return new JsonPrimitive("ok");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- login and user

    private JsonObject requireSession(Req r) throws Fail {
        String token = r.header("token");
        JsonObject me = find(arr(data, "students"), "userId", sessionUserId);
        if (session.isEmpty() || me == null || !session.equals(token)) throw new Fail(2, "登录已过期，请重新登录");
        return me;
    }

    private JsonObject user(JsonObject st) {
        JsonObject school = find(arr(data, "schools"), "schoolKey", s(st, "schoolKey"));
        JsonObject year = find(arr(data, "years"), "beginYear", s(st, "beginYear"));
        return obj("jsessionid", session, "userId", s(st, "userId"), "shortUserId", s(st, "shortUserId"),
                "studentNo", s(st, "studentNo"), "userName", s(st, "userName"), "photo", s(st, "photo"),
                "mobileNo", s(st, "mobileNo"), "schoolKey", s(st, "schoolKey"), "schoolName", school == null ? "" : s(school, "schoolName"),
                "gradeName", s(st, "gradeName"), "lessonId", "", "noteId", "", "beginYear", s(st, "beginYear"),
                "beginYearDisplay", year == null ? "" : s(year, "beginYearDisplay"), "hostUrl", getHostUrl(),
                "optSupportUrl", getHostUrl(), "customerServicePhone", s(st, "customerServicePhone"),
                "dotFlyFix", st.has("dotFlyFix") ? st.get("dotFlyFix").getAsInt() : 0,
                "forwardSocketIp", HOST, "forwardSocketPort", String.valueOf(socketPort),
                "dotmatrixSocketIp", HOST, "dotmatrixSocketPort", String.valueOf(socketPort));
    }

    private JsonObject openSession(JsonObject st) {
        session = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        sessionUserId = s(st, "userId");
        return user(st);
    }

    private JsonElement login(Req r) throws Fail {
        if (!r.p("thirdProjectCode").isEmpty()) return loginByThirdToken(r);
        String name = r.p("j_username");
        int at = name.lastIndexOf('@');
        String account = at < 0 ? name : name.substring(0, at);
        String schoolKey = at < 0 ? r.header("schoolKey") : name.substring(at + 1);
        if (find(arr(data, "schools"), "schoolKey", schoolKey) == null) throw new Fail(1, "学校不存在");
        for (JsonElement e : arr(data, "students")) {
            JsonObject st = e.getAsJsonObject();
            boolean named = account.equals(s(st, "account")) || account.equals(s(st, "mobileNo"));
            if (named && schoolKey.equals(s(st, "schoolKey")) && s(st, "password").equals(r.p("j_password"))) return openSession(st);
        }
        throw new Fail(1, "账号或密码错误");
    }

    private JsonElement sendCaptcha(Req r) throws Fail {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
        boolean bound = find(arr(data, "students"), "mobileNo", mobile) != null;
        if ("12".equals(r.p("type")) ? bound : !bound) throw new Fail(1, bound ? "该手机号已绑定账号" : "该手机号未绑定账号");
        captchas.put(mobile, s(data, "captcha"));
        return new JsonPrimitive("验证码已发送");
    }

    private void takeCaptcha(String mobile, String code) throws Fail {
        if (code.isEmpty() || !code.equals(captchas.get(mobile))) throw new Fail(1, "验证码错误");
        captchas.remove(mobile);
    }

    private JsonElement loginByCaptcha(Req r) throws Fail {
        JsonObject st = find(arr(data, "students"), "mobileNo", r.p("mobile"));
        if (st == null) throw new Fail(1, "该手机号未绑定账号");
        takeCaptcha(r.p("mobile"), r.p("captcha"));
        return openSession(st);
    }

    private JsonElement resetPassword(Req r) throws Fail {
        JsonObject st = find(arr(data, "students"), "mobileNo", r.p("mobile"));
        if (st == null || (!r.p("schoolKey").isEmpty() && !r.p("schoolKey").equals(s(st, "schoolKey")))) {
            throw new Fail(1, "该学校下没有绑定此手机号的账号");
        }
        if (!r.p("password").equals(r.p("confirmPassword"))) throw new Fail(1, "两次输入的密码不一致");
        takeCaptcha(r.p("mobile"), r.p("captcha"));
        st.addProperty("password", r.p("password"));
        return new JsonPrimitive("密码重置成功");
    }

    private JsonElement searchSchool(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "schools")) {
            JsonObject sc = e.getAsJsonObject();
            if (s(sc, "schoolName").contains(r.p("schoolNameFuzzy"))
                    && (r.p("schoolKey").isEmpty() || r.p("schoolKey").equals(s(sc, "schoolKey")))) out.add(sc);
        }
        return out;
    }

    // third-party (ava / qxl) sign-in: authorize page -> login form -> redirect with a ticket ->
    // validate ticket -> third token -> j_spring_security_check with thirdProjectCode/thirdToken
    private JsonElement authorize(Req r) throws Fail {
        if (find(arr(data, "schools"), "schoolKey", r.p("schoolKey")) == null) throw new Fail(1, "学校不存在");
        String kind = r.path.contains("/qxl/") ? "qxl" : "ava";
        return new JsonPrimitive(getBaseUrl() + "OAuth2/" + kind + "/login.html?schoolKey=" + enc(r.p("schoolKey")));
    }

    private String thirdLogin(Req r) {
        String kind = r.path.contains("/qxl/") ? "qxl" : "ava";
        for (JsonElement e : arr(data, "students")) {
            JsonObject st = e.getAsJsonObject();
            if (s(st, "account").equals(r.p("account")) && s(st, "password").equals(r.p("password"))
                    && (r.p("schoolKey").isEmpty() || s(st, "schoolKey").equals(r.p("schoolKey")))) return thirdRedirect(kind, st);
        }
        return null;
    }

    private String thirdRedirect(String kind, JsonObject st) {
        String ticket = "TK" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new String[]{kind, s(st, "userId")});
        JsonObject tp = data.getAsJsonObject("thirdParty");
        String cb = getBaseUrl() + "OAuth2/" + kind + "/callback?";
        return "qxl".equals(kind) ? cb + "access_token=" + ticket + "&thirdSchoolId=" + enc(s(tp, "thirdSchoolId"))
                : cb + "ticket=" + ticket + "&appId=" + enc(s(tp, "appId")) + "&fromUrl=" + enc(s(tp, "fromUrl"));
    }

    private JsonElement validateTicket(Req r, String kind, String ticket) throws Fail {
        String[] t = tickets.remove(ticket);
        JsonObject tp = data.getAsJsonObject("thirdParty");
        if (t == null || !t[0].equals(kind)) throw new Fail(1, "票据无效或已过期");
        boolean qxl = "qxl".equals(kind);
        if (!r.p(qxl ? "thirdSchoolId" : "appId").equals(s(tp, qxl ? "thirdSchoolId" : "appId"))) throw new Fail(1, "应用信息不匹配");
        String token = "TT" + UUID.randomUUID().toString().replace("-", "");
        thirdTokens.put(token, t);
        return obj("thirdProjectCode", kind, "thirdToken", token, "qlAppKey", qxl ? "" : s(tp, "appId"),
                "thirdSchoolId", qxl ? s(tp, "thirdSchoolId") : "");
    }

    private JsonElement loginByThirdToken(Req r) throws Fail {
        String[] t = thirdTokens.remove(r.p("thirdToken"));
        if (t == null || !t[0].equals(r.p("thirdProjectCode"))) throw new Fail(1, "第三方登录已失效，请重新登录");
        JsonObject st = find(arr(data, "students"), "userId", t[1]);
        if (st == null) throw new Fail(1, "账号不存在");
        if (!r.p("schoolKey").isEmpty() && !r.p("schoolKey").equals(s(st, "schoolKey"))) throw new Fail(1, "学校与账号不匹配");
        return openSession(st);
    }

    // ---------------------------------------------------------------- homework

    private JsonArray subjects(String beginYear) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "subjects")) {
            for (JsonElement h : arr(data, "homework")) {
                if (same(h, "lessonId", e) && (beginYear.isEmpty() || beginYear.equals(s(h.getAsJsonObject(), "beginYear")))) {
                    out.add(e);
                    break;
                }
            }
        }
        return out;
    }

    private List<JsonObject> myHomework(String lessonId, String noteId, String beginYear, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, "homework")) {
            JsonObject h = e.getAsJsonObject();
            if ((lessonId.isEmpty() || lessonId.equals(s(h, "lessonId"))) && (noteId.isEmpty() || noteId.equals(s(h, "noteId")))
                    && (beginYear.isEmpty() || beginYear.equals(s(h, "beginYear"))) && s(h, "name").contains(keyword)) out.add(h);
        }
        return out;
    }

    private JsonElement homeworkList(Req r, JsonObject me) {
        JsonArray rows = new JsonArray();
        for (JsonObject h : myHomework(r.p("lessonId"), r.p("noteId"), s(r.p("beginYear"), me, "beginYear"), r.p("keyword"))) {
            boolean checked = h.get("checked").getAsBoolean();
            int[] right = rightCount(h);
            int status = !checked ? 0 : right[0] == right[1] ? 1 : 2;
            String accuracy = checked ? String.valueOf(right[1] == 0 ? 0 : right[0] * 100 / right[1]) : "";
            rows.add(obj("id", s(h, "testId"), "testId", s(h, "testId"), "classId", s(h, "classId"), "courseId", s(h, "courseId"),
                    "name", s(h, "name"), "lessonId", s(h, "lessonId"), "lessonName", lessonName(s(h, "lessonId")), "noteId", s(h, "noteId"),
                    "correctStatus", status, "correctStatusStr", new String[]{"待检查", "已批改", "需订正"}[status],
                    "createTimeStr", s(h, "createTime"), "gradeStr", checked ? s(h, "grade") : "", "accuracy", accuracy,
                    "accuracyStr", checked ? accuracy + "%" : "", "checkStatus", checked ? "1" : "0"));
        }
        return page(rows, r.i("pageIndex", 1), r.i("pageSize", 20), -1);
    }

    private JsonObject homework(String key, String value) throws Fail {
        JsonObject h = find(arr(data, "homework"), key, value);
        if (h == null) throw new Fail(1, "作业不存在");
        return h;
    }

    private JsonObject homeworkOfPage(String resourcePage) throws Fail {
        for (JsonElement e : arr(data, "homework")) {
            if (find(arr(e.getAsJsonObject(), "pages"), "resourcePage", resourcePage) != null) return e.getAsJsonObject();
        }
        throw new Fail(1, "该作业本没有绑定用户信息");
    }

    private JsonObject wrapper(JsonObject h) {
        return obj("checkAfter", detail(h, true), "checkBefore", detail(h, false), "status", h.get("checked").getAsBoolean() ? "1" : "0");
    }

    private String result(JsonObject q) {
        if ("4".equals(s(q, "typeId"))) return s(q, "result");
        return sortedAnswer(s(q, "applyAnswer")).equals(sortedAnswer(s(q, "answer"))) ? "1" : "0";
    }

    private int[] rightCount(JsonObject h) {
        int right = 0, all = 0;
        for (JsonElement q : arr(h, "questions")) {
            all++;
            if ("1".equals(result(q.getAsJsonObject()))) right++;
        }
        return new int[]{right, all};
    }

    private JsonObject detail(JsonObject h, boolean after) {
        JsonObject size = data.getAsJsonObject("pageSize");
        String testId = s(h, "testId");
        JsonArray pages = new JsonArray();
        for (JsonElement e : arr(h, "pages")) {
            JsonObject pg = e.getAsJsonObject();
            String rp = s(pg, "resourcePage");
            String trajectory = getBaseUrl() + "files/trajectory/" + testId + "/" + rp + "/";
            boolean student = !s(pg, "student").isEmpty();
            pages.add(obj("printId", s(h, "printId"), "page", s(pg, "page"), "resourcePage", rp,
                    "studentPageTrajectory", student ? trajectory + "student.txt" : "",
                    "studentSubmittedPageTrajectory", after && student ? trajectory + "submitted.txt" : "",
                    "teacherPageTrajectory", after && !s(pg, "teacher").isEmpty() ? trajectory + "teacher.txt" : "",
                    "studentPageTrajectoryFilePath", "", "studentSubmittedPageTrajectoryFilePath", "", "teacherPageTrajectoryFilePath", "",
                    "url", getBaseUrl() + "files/img/page_" + rp + ".png", "commentPageUrl", "",
                    "pdfHeight", s(size, "pdfHeight"), "pdfWidth", s(size, "pdfWidth"),
                    "printHeight", s(size, "printHeight"), "printWidth", s(size, "printWidth")));
        }
        boolean checked = after && h.get("checked").getAsBoolean();
        int[] right = rightCount(h);
        String correctStatus = !h.get("checked").getAsBoolean() ? "0" : right[0] == right[1] ? "1" : "2";
        JsonArray seqs = new JsonArray();
        int total = 0, got = 0;
        for (JsonElement e : arr(h, "questions")) {
            JsonObject q = e.getAsJsonObject();
            seqs.add(seq(q, checked, correctStatus));
            total += num(s(q, "score"));
            got += num(gotScore(q));
        }
        JsonElement teacherFrame = JsonNull.INSTANCE;
        JsonArray cf = arr(h, "commentFrame");
        if (checked && cf.size() == 5) {
            JsonObject q = obj("questionId", "comment_" + testId, "seq", "", "typeId", "1000", "options", "", "answer", "", "applyAnswer", "",
                    "score", "", "resourcePage", cf.get(0).getAsString());
            q.add("frame", new JsonArray());
            JsonObject t = seq(q, false, correctStatus);
            t.addProperty("xPos", cf.get(1).getAsString());
            t.addProperty("yPos", cf.get(2).getAsString());
            t.addProperty("width", cf.get(3).getAsString());
            t.addProperty("height", cf.get(4).getAsString());
            teacherFrame = t;
        }
        JsonObject bean = obj("isAfter", after, "hasHomeworkWall", arr(h, "wall").size() > 0, "testId", testId,
                "classId", s(h, "classId"), "courseId", s(h, "courseId"), "homeworkName", s(h, "name"), "homeworkType", s(h, "homeworkType"),
                "printId", s(h, "printId"), "list", pages, "seqList", seqs,
                "accuracy", checked ? String.valueOf(right[1] == 0 ? 0 : right[0] * 100 / right[1]) : "",
                "grade", checked ? s(h, "grade") : "", "comments", checked ? s(h, "comments") : "", "isGrade", checked ? 1 : 0,
                "timeSpent", s(h, "timeSpent"), "studentUseTime", s(h, "timeSpent").replaceAll("\\D", ""), "userId", sessionUserId,
                "totalScore", String.valueOf(total), "useScore", checked ? String.valueOf(got) : "", "correctStatus", correctStatus);
        bean.add("teacherFrame", teacherFrame);
        return bean;
    }

    private String gotScore(JsonObject q) {
        if ("4".equals(s(q, "typeId"))) return s(q, "got");
        return "1".equals(result(q)) ? s(q, "score") : "0";
    }

    private JsonObject seq(JsonObject q, boolean after, String correctStatus) {
        JsonArray f = arr(q, "frame");
        String[] frame = new String[4];
        for (int i = 0; i < 4; i++) frame[i] = f.size() > i ? f.get(i).getAsString() : "";
        boolean checked = after && !frame[0].isEmpty();
        String rp = s(q, "resourcePage");
        JsonElement micro = JsonNull.INSTANCE;
        if (q.has("microlecture")) {
            JsonObject m = q.getAsJsonObject("microlecture");
            JsonArray mf = arr(m, "frame");
            micro = obj("questionId", s(q, "questionId"), "page", rp, "xPos", mf.get(0).getAsString(), "yPos", mf.get(1).getAsString(),
                    "width", mf.get(2).getAsString(), "height", mf.get(3).getAsString(),
                    "microlectureUrl", getBaseUrl() + "files/video/" + s(m, "id") + ".mp4");
        }
        int fx = checked ? num(frame[0]) + num(frame[2]) + 4 : 0;
        JsonObject o = obj("answerFrameXPos", frame[0], "answerFrameYPos", frame[1], "answerFrameWidth", frame[2], "answerFrameHeight", frame[3],
                "xPos", checked ? String.valueOf(fx) : "", "yPos", checked ? frame[1] : "", "width", checked ? "24" : "", "height", checked ? "24" : "",
                "seq", s(q, "seq"), "answer", checked ? s(q, "answer") : "", "applyAnswer", s(q, "applyAnswer"),
                "checkStatus", checked ? 1 : 2, "homeworkCorrectStatus", correctStatus, "options", s(q, "options"),
                "parentQuestionId", "", "questionId", s(q, "questionId"), "result", checked ? result(q) : "",
                "score", checked ? gotScore(q) : "", "scoreSource", checked ? s(q, "score") : "", "typeId", s(q, "typeId"),
                "answerPointList4FromServer", new JsonArray(), "answerPointList", new JsonArray(),
                "answerX", 0, "answerX2", 0, "answerY", 0, "answerY2", 0, "answerW", 0, "answerH", 0,
                "weiX", 0, "weiX2", 0, "weiY", 0, "weiY2", 0, "evaluation", checked ? s(q, "evaluation") : "",
                "questionNumber", s(q, "seq"), "page", pdfPage(rp), "resourcePage", rp, "teacherComments", "",
                "teacherCommentsUrl", "", "teacherCommentsFilePath", "", "areaUrl", getBaseUrl() + "files/img/q_" + s(q, "questionId") + ".png");
        o.add("microlectureArea", micro);
        return o;
    }

    private String pdfPage(String resourcePage) {
        for (JsonElement h : arr(data, "homework")) {
            JsonObject pg = find(arr(h.getAsJsonObject(), "pages"), "resourcePage", resourcePage);
            if (pg != null) return s(pg, "page");
        }
        return "";
    }

    private JsonElement preAndNext(Req r, JsonObject me) throws Fail {
        List<JsonObject> list = myHomework(r.p("lessonId"), r.p("noteId"), s(r.p("beginYear"), me, "beginYear"), "");
        int at = -1;
        for (int i = 0; i < list.size(); i++) {
            if (s(list.get(i), "classId").equals(r.p("classId")) && s(list.get(i), "courseId").equals(r.p("courseId"))) at = i;
        }
        if (at < 0) throw new Fail(1, "作业不存在");
        return obj("preHomework", neighbour(list, at - 1), "nextHomework", neighbour(list, at + 1));
    }

    /** homeworkStatus "0" is what the app reads as "no homework there". */
    private JsonObject neighbour(List<JsonObject> list, int i) {
        if (i < 0 || i >= list.size()) return obj("homeworkStatus", "0");
        JsonObject h = list.get(i);
        return obj("name", s(h, "name"), "classId", s(h, "classId"), "testId", s(h, "testId"), "courseId", s(h, "courseId"),
                "homeworkStatus", h.get("checked").getAsBoolean() ? "3" : "1", "lessonId", s(h, "lessonId"));
    }

    /**
     * Reads the answer the way the printed answer frame is laid out: the frame is split into one
     * cell per option (two for true/false: right, wrong), and the cells the strokes fall in are the
     * answer. The recognised answer is kept for the answer check.
     */
    private JsonElement recognise(Req r) throws Fail {
        JsonObject h = homework("printId", r.p("printId"));
        JsonObject q = find(arr(h, "questions"), "questionId", r.p("questionId"));
        if (q == null) throw new Fail(1, "题目不存在");
        JsonObject size = data.getAsJsonObject("pageSize");
        float scale = Float.parseFloat(s(size, "printWidth")) / Float.parseFloat(s(size, "pdfWidth"));
        JsonElement t;
        try {
            t = JsonParser.parseString(r.p("trajectory"));
        } catch (RuntimeException e) {
            throw new Fail(1, "笔迹格式错误");
        }
        JsonArray points = t.isJsonObject() ? arr(t.getAsJsonObject(), "pointList") : new JsonArray();
        String type = s(q, "typeId");
        int cells = "3".equals(type) ? 2 : Math.max(1, num(s(q, "options")));
        JsonArray frame = arr(q, "frame");
        float x0 = num(r.p("xPos"), frame.get(0).getAsFloat()), w = num(r.p("width"), frame.get(2).getAsFloat());
        if (w <= 0) throw new Fail(1, "作答区域无效");
        int[] hits = new int[cells];
        int max = 0;
        for (JsonElement p : points) {
            int cell = (int) Math.floor((p.getAsJsonObject().get("x").getAsFloat() / scale - x0) / (w / cells));
            if (cell >= 0 && cell < cells) max = Math.max(max, ++hits[cell]);
        }
        StringBuilder answer = new StringBuilder();
        if ("4".equals(type)) {
            answer.append(points.size() > 0 ? "1" : "");
        } else {
            for (int i = 0; i < cells && max > 0; i++) {
                boolean chosen = "2".equals(type) ? hits[i] * 3 >= max : hits[i] == max && answer.length() == 0;
                if (!chosen) continue;
                if (answer.length() > 0) answer.append(',');
                answer.append("3".equals(type) ? (i == 0 ? "1" : "0") : String.valueOf(i + 1));
            }
        }
        if (!h.get("checked").getAsBoolean()) q.addProperty("applyAnswer", answer.toString());
        return obj("applyAnswer", answer.toString(), "questionId", s(q, "questionId"));
    }

    private JsonElement wall(JsonObject h) {
        JsonArray list = new JsonArray();
        int excellent = 0, wrong = 0;
        List<String> pageUrls = new ArrayList<>();
        for (JsonElement pg : arr(h, "pages")) pageUrls.add(getBaseUrl() + "files/img/page_" + s(pg.getAsJsonObject(), "resourcePage") + ".png");
        for (JsonElement e : arr(h, "wall")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject q = find(arr(h, "questions"), "questionId", s(w, "questionId"));
            JsonArray users = new JsonArray();
            int ex = 0, wr = 0;
            for (JsonElement u : arr(w, "users")) {
                JsonObject user = u.getAsJsonObject();
                boolean good = "1".equals(s(user, "evaluation"));
                if (good) ex++; else wr++;
                users.add(obj("userId", s(user, "userId"), "userName", s(user, "userName"), "evaluation", s(user, "evaluation"),
                        "snapshotUrl", getBaseUrl() + "files/img/wall_" + s(w, "questionId") + "_" + s(user, "userId") + ".png"));
            }
            excellent += ex;
            wrong += wr;
            JsonObject row = obj("seq", q == null ? "" : s(q, "seq"), "questionNumber", q == null ? "" : s(q, "seq"),
                    "subQuestionTypeId", s(w, "subQuestionTypeId"), "excellent", String.valueOf(ex), "wrong", String.valueOf(wr), "userList", users);
            row.add("paperUrls", GSON.toJsonTree(pageUrls));
            list.add(row);
        }
        return obj("courseType", "1", "cardType", "1", "excellent", String.valueOf(excellent), "wrong", String.valueOf(wrong), "questionList", list);
    }

    private JsonElement pageDetail(String resourcePage) throws Fail {
        JsonObject size = data.getAsJsonObject("pageSize");
        JsonObject live = find(arr(data, "livePages"), "resourcePage", resourcePage);
        String type = live != null ? s(live, "type") : "0";
        if (live == null) homeworkOfPage(resourcePage);
        return obj("index", 0, "courseRecordId", "", "resourcePage", resourcePage, "type", type,
                "url", getBaseUrl() + "files/img/page_" + resourcePage + ".png", "pdfHeight", s(size, "pdfHeight"),
                "pdfWidth", s(size, "pdfWidth"), "printHeight", s(size, "printHeight"), "printWidth", s(size, "printWidth"));
    }

    private JsonElement dotString(String url) throws Fail {
        String name = url.substring(url.lastIndexOf('/') + 1);
        JsonObject files = data.getAsJsonObject("dotFiles");
        if (!files.has(name)) throw new Fail(1, "笔迹文件不存在");
        return files.get(name);
    }

    private JsonElement feedbackHomework(String lessonId) {
        JsonArray out = new JsonArray();
        for (JsonObject h : myHomework(lessonId, "", "", "")) {
            out.add(obj("isSelect", false, "lessonId", s(h, "lessonId"), "lessonName", lessonName(s(h, "lessonId")),
                    "homeworkId", s(h, "testId"), "homeworkName", s(h, "name"), "homeworkTypeName", "课后作业"));
        }
        return out;
    }

    private JsonElement feedback(Req r) throws Fail {
        if (r.p("opinion").isEmpty() && r.p("labels").isEmpty()) throw new Fail(500, "请填写反馈内容");
        JsonObject rec = GSON.toJsonTree(r.params).getAsJsonObject();
        JsonArray files = new JsonArray();
        for (Object[] f : r.files) {
            String name = "feedback_" + (++counter) + "_" + f[1];
            uploads.put(name, (byte[]) f[2]);
            files.add(obj("part", (String) f[0], "name", (String) f[1], "size", ((byte[]) f[2]).length,
                    "url", getBaseUrl() + "files/upload/" + name));
        }
        rec.add("files", files);
        rec.addProperty("uid", r.header("uid"));
        arr(data, "feedbacks").add(rec);
        return new JsonPrimitive("反馈成功");
    }

    private JsonElement updateVersion(Req r) {
        JsonObject v = data.getAsJsonObject("appVersion");
        int current = num(r.p("currentVersionCode"));
        String upgrade = current < num(s(v, "minVersionCode")) ? "1" : current > num(s(v, "versionCode")) ? "2" : "0";
        String apk = getBaseUrl() + "files/apk/" + s(v, "apkName");
        return obj("appFileName", s(v, "apkName"), "description", s(v, "description"), "deviceType", r.p("deviceType"),
                "downloadCount", "0", "fileHostUrl", getBaseUrl(), "projectCode", r.p("projectCode"), "saveAddress", apk,
                "size", s(v, "size"), "softwareId", "1", "upgrade", upgrade, "uploadPeople", "", "validCls", "",
                "versionCode", s(v, "versionCode"), "versionName", s(v, "versionName"));
    }

    // ---------------------------------------------------------------- wrong questions

    private List<JsonObject> wrongs(Req r, JsonObject me, int masterStatus) {
        String lessonId = r.p("lessonId"), beginYear = s(r.p("beginYear"), me, "beginYear");
        List<String> topicIds = r.list("topicIds");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, "wrongQuestions")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject h = find(arr(data, "homework"), "testId", s(w, "homeworkId"));
            if (h == null || (!lessonId.isEmpty() && !lessonId.equals(s(h, "lessonId")))) continue;
            if (!beginYear.isEmpty() && !beginYear.equals(s(h, "beginYear"))) continue;
            if (!r.p("noteId").isEmpty() && !r.p("noteId").equals(s(h, "noteId"))) continue;
            if (masterStatus >= 0 && w.get("mastered").getAsBoolean() != (masterStatus == 1)) continue;
            boolean topicHit = topicIds.isEmpty();
            for (JsonElement t : arr(w, "topicIds")) topicHit |= topicIds.contains(t.getAsString());
            if (!topicHit) continue;
            JsonObject q = find(arr(h, "questions"), "questionId", s(w, "questionId"));
            JsonArray f = arr(q, "frame");
            JsonArray urls = new JsonArray();
            urls.add(obj("width", f.get(2).getAsFloat(), "height", f.get(3).getAsFloat(),
                    "questionUrl", getBaseUrl() + "files/img/q_" + s(q, "questionId") + ".png"));
            JsonObject row = obj("gradeQuestionAccuracy", s(w, "gradeQuestionAccuracy"), "childrenCount", "0",
                    "homeworkId", s(h, "testId"), "questionId", s(q, "questionId"), "questionUrl", urls.get(0).getAsJsonObject().get("questionUrl").getAsString(),
                    "questionAccuracy", s(w, "questionAccuracy"), "noteId", s(h, "noteId"), "topicIds", arr(w, "topicIds"),
                    "lessonId", s(h, "lessonId"), "width", f.get(2).getAsString(), "height", f.get(3).getAsString(),
                    "questionStemUrl", "", "questionStemWidth", "", "questionStemHeight", "", "questionNo", s(q, "seq"),
                    "hasMicrolecture", q.has("microlecture"), "questionStemUrlList", new JsonArray(), "questionUrlList", urls,
                    "smallQuestionList", new JsonArray(), "masterStatus", w.get("mastered").getAsBoolean() ? 1 : 0, "homeworkName", s(h, "name"));
            out.add(row);
        }
        return out;
    }

    private JsonElement topics(Req r, JsonObject me) {
        List<JsonObject> all = wrongs(r, me, -1);
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "topics")) {
            JsonObject t = e.getAsJsonObject();
            if (!r.p("lessonId").isEmpty() && !r.p("lessonId").equals(s(t, "lessonId"))) continue;
            int n = 0;
            for (JsonObject w : all) if (arr(w, "topicIds").contains(t.get("id"))) n++;
            if (n > 0) out.add(obj("id", s(t, "id"), "name", s(t, "name"), "total", String.valueOf(n), "isSelected", false));
        }
        return out;
    }

    private JsonElement wrongPreAndNext(Req r, JsonObject me) {
        List<JsonObject> list = wrongs(r, me, r.i("masterStatus", 0));
        int at = -1;
        for (int i = 0; i < list.size(); i++) {
            if (s(list.get(i), "homeworkId").equals(r.p("curHomeworkId")) && s(list.get(i), "questionId").equals(r.p("curQuestionId"))) at = i;
        }
        return obj("preWrongTitle", wrongNeighbour(list, at < 0 ? -1 : at - 1), "nextWrongTitle", wrongNeighbour(list, at < 0 ? -1 : at + 1));
    }

    private JsonObject wrongNeighbour(List<JsonObject> list, int i) {
        if (i < 0 || i >= list.size()) return obj("wrongTitleStatus", 0, "homeworkId", "", "questionId", "");
        return obj("wrongTitleStatus", 1, "homeworkId", s(list.get(i), "homeworkId"), "questionId", s(list.get(i), "questionId"));
    }

    private JsonElement exportWrongs(Req r, JsonObject me) throws Fail {
        List<JsonObject> list = wrongs(r, me, r.i("masterStatus", 0));
        int count = Math.min(list.size(), Math.max(0, r.i("pageSize", list.size())));
        if (count == 0) throw new Fail(1, "没有错题可导出哦~");
        JsonArray questions = new JsonArray();
        for (int i = 0; i < count; i++) questions.add(s(list.get(i), "homeworkId") + "/" + s(list.get(i), "questionId"));
        String id = "E" + (++counter);
        String name = lessonName(r.p("lessonId")) + "错题导出" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        JsonObject rec = obj("id", id, "name", name, "exportStatus", 0, "fileUrl", getBaseUrl() + "files/pdf/" + id + ".pdf",
                "containsAnswer", r.i("containsAnswer", 1), "questions", questions);
        JsonArray records = new JsonArray();
        records.add(rec);
        records.addAll(arr(data, "exportRecords"));
        data.add("exportRecords", records);
        return new JsonPrimitive("导出中");
    }

    // ---------------------------------------------------------------- class records

    private JsonElement classRecords(Req r) {
        JsonArray done = new JsonArray();
        for (JsonElement e : arr(data, "classRecords")) done.add(classBean(e.getAsJsonObject(), false));
        JsonObject page = page(done, r.i("pageIndex", 1), r.i("pageSize", 20), -1);
        page.remove("allQuestionCount");
        JsonObject out = obj("revExpiredDate", data.get("revExpiredDate").getAsInt(), "finishClassRecord", page);
        JsonObject live = data.getAsJsonObject("liveClass");
        if (live.get("on").getAsBoolean()) out.add("beginningClassRecord", classBean(live, true));
        return out;
    }

    private JsonObject classBean(JsonObject c, boolean live) {
        String start, end, date;
        if (live) {
            long t = System.currentTimeMillis() - c.get("startedMinutesAgo").getAsLong() * 60000L;
            start = String.valueOf(t);
            end = "";
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(t));
        } else {
            date = s(c, "date");
            start = millis(date, s(c, "start"));
            end = millis(date, s(c, "end"));
        }
        return obj("courseRecordId", s(c, "courseRecordId"), "socketGroupId", s(c, "socketGroupId"), "classId", s(c, "classId"),
                "classStatus", live ? "1" : "2", "teacherName", s(c, "teacherName"), "lessonName", s(c, "lessonName"),
                "createDate", date, "startTime", start, "endTime", end, "rtmpAddress", s(c, "rtmpAddress"), "hlsAddress", s(c, "hlsAddress"));
    }

    private JsonObject findClass(String courseRecordId) {
        return find(arr(data, "classRecords"), "courseRecordId", courseRecordId);
    }

    private JsonObject classRecord(String courseRecordId) throws Fail {
        JsonObject c = findClass(courseRecordId);
        if (c == null) throw new Fail(1, "课堂记录不存在");
        return c;
    }

    private static String millis(String date, String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(date + " " + time).getTime());
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- pages and files

    private String page(Req r) {
        if (r.path.matches("OAuth2/(ava|qxl)/login\\.html")) {
            String kind = r.path.split("/")[1];
            return "<html><body><h3>统一身份认证</h3><form method=\"post\" action=\"" + getBaseUrl() + "OAuth2/" + kind + "/login.do\">"
                    + "<input type=\"hidden\" name=\"schoolKey\" value=\"" + r.p("schoolKey").replace("\"", "") + "\"/>"
                    + "<input name=\"account\"/><input name=\"password\" type=\"password\"/><button type=\"submit\">登录</button></form></body></html>";
        }
        if (r.path.startsWith("html/solution")) {
            return "<html><body><h3>版本说明</h3><p>当前版本 " + r.p("versionName").replace("<", "") + " 高于学校支持的版本，请安装 "
                    + s(data.getAsJsonObject("appVersion"), "versionName") + "：<a href=\"" + getBaseUrl() + "files/apk/"
                    + s(data.getAsJsonObject("appVersion"), "apkName") + "\">下载</a></p></body></html>";
        }
        return "<html><head><title>stand-in</title></head><body><p>API stand-in page: /" + r.path + "</p></body></html>";
    }

    private byte[] file(String path) {
        String[] p = path.split("/");
        String name = p[p.length - 1];
        switch (p[0]) {
            case "upload":
                return uploads.get(name);
            case "img":
                return name.endsWith(".png") ? png(name) : null;
            case "video":
                return ("\0\0\0\u0018ftypmp42 stand-in video " + name).getBytes(StandardCharsets.ISO_8859_1);
            case "dot": {
                JsonObject files = data.getAsJsonObject("dotFiles");
                return files.has(name) ? files.get(name).getAsString().getBytes(StandardCharsets.UTF_8) : null;
            }
            case "trajectory": {
                // trajectory/<testId>/<resourcePage>/<student|submitted|teacher>.txt
                if (p.length != 4) return null;
                JsonObject h = find(arr(data, "homework"), "testId", p[1]);
                JsonObject pg = h == null ? null : find(arr(h, "pages"), "resourcePage", p[2]);
                if (pg == null) return null;
                String kind = name.replace(".txt", "");
                String text = s(pg, "teacher".equals(kind) ? "teacher" : "student");
                return text.isEmpty() ? null : (text + "\n").getBytes(StandardCharsets.UTF_8);
            }
            case "pdf": {
                JsonObject rec = find(arr(data, "exportRecords"), "id", name.replace(".pdf", ""));
                List<String> lines = new ArrayList<>();
                if (rec != null) {
                    lines.add("Wrong questions export " + s(rec, "id") + (rec.get("containsAnswer").getAsInt() == 1 ? " (with answers)" : ""));
                    for (JsonElement q : arr(rec, "questions")) {
                        String[] ids = q.getAsString().split("/");
                        JsonObject h = find(arr(data, "homework"), "testId", ids[0]);
                        JsonObject qq = h == null ? null : find(arr(h, "questions"), "questionId", ids[1]);
                        lines.add(q.getAsString() + " no." + (qq == null ? "?" : s(qq, "seq"))
                                + (rec.get("containsAnswer").getAsInt() == 1 && qq != null ? " answer " + s(qq, "answer").replaceAll("<[^>]*>", "") : ""));
                    }
                } else {
                    lines.add("Document " + name);
                }
                return pdf(lines);
            }
            case "apk": {
                JsonObject v = data.getAsJsonObject("appVersion");
                if (!name.equals(s(v, "apkName"))) return null;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(out)) {
                        zip.putNextEntry(new ZipEntry("stand-in.txt"));
                        zip.write(("stand-in APK " + s(v, "versionName") + " (" + s(v, "versionCode") + ")").getBytes(StandardCharsets.UTF_8));
                        zip.closeEntry();
                    }
                    return out.toByteArray();
                } catch (IOException e) {
                    return null;
                }
            }
            default:
                return null;
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (path.endsWith(".txt")) return "text/plain;charset=utf-8";
        return "application/octet-stream";
    }

    /** A small solid PNG (A4 proportions for page images), its colour taken from the name. */
    private static byte[] png(String name) {
        int w = name.startsWith("page_") ? 119 : 64, h = name.startsWith("page_") ? 168 : 64;
        int c = name.startsWith("page_") ? 0xFFFFFF : 0x808080 | (name.hashCode() & 0x7F7F7F);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = body.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(body, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}, 0, 4);
    }

    /** A one-page PDF listing the lines (ASCII, Helvetica). */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                .replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- JSON helpers

    /** PageListData: pageCount, pageIndex, pageSize, recordCount, allQuestionCount, data. */
    private static JsonObject page(JsonArray all, int pageIndex, int pageSize, int allCount) {
        int size = pageSize < 1 ? 20 : pageSize, index = Math.max(1, pageIndex);
        JsonArray rows = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) rows.add(all.get(i));
        return obj("pageCount", (all.size() + size - 1) / size, "pageIndex", index, "pageSize", size, "recordCount", all.size(),
                "allQuestionCount", allCount < 0 ? all.size() : allCount, "data", rows);
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) return new JsonArray();
        return o.getAsJsonArray(key);
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** The request's value, or the user's own when the request left it empty. */
    private static String s(String given, JsonObject me, String key) {
        return given.isEmpty() ? s(me, key) : given;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray filter(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) if (value.isEmpty() || value.equals(s(e.getAsJsonObject(), key))) out.add(e);
        return out;
    }

    private static boolean same(JsonElement a, String key, JsonElement b) {
        return s(a.getAsJsonObject(), key).equals(s(b.getAsJsonObject(), key));
    }

    private String lessonName(String lessonId) {
        JsonObject l = find(arr(data, "subjects"), "lessonId", lessonId);
        return l == null ? "" : s(l, "lessonName");
    }

    private static String sortedAnswer(String answer) {
        String[] parts = answer.replace(" ", "").split(",");
        Arrays.sort(parts);
        return String.join(",", parts);
    }

    private static int num(String v) {
        try {
            return (int) Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float num(String v, float dflt) {
        try {
            return Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String ext(String fileName, String dflt) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? dflt : fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return v;
        }
    }
}
