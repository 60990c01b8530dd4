/*
 * BackendStub: a stand-in for the party-member JSON-RPC backend (http://203.0.113.10:8211), which
 * can't be had. It runs on the JDK's HTTP server for the tests and the start; the app's requests
 * reach it only through the JVM proxy settings (http.proxyHost/http.proxyPort), so it answers by
 * the path of the absolute URL in the request line:
 *   POST /json.rpc                          JSON-RPC methods (see call())
 *   POST /Service/UploadHeadService.ashx    multipart head image upload (field data, file faceImgFile)
 *   GET  /FaceImg/<id>.png                  the uploaded head image (404 before an upload)
 *   GET  /download/...                      the APK of the latest version (stand-in bytes)
 * The store lives in memory, loaded from stubs/backend-data.json (relative to the working dir).
 * Every reply: {"jsonrpc":"2.0","id":...,"result":{"Data":...,"Msg":"...","Success":true|false}}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStub {

    static final String DATA_FILE = "stubs/backend-data.json";
    static final String HOST = "http://203.0.113.10:8211";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static HttpServer server;
    private static JsonObject db;
    private static final Map<String, byte[]> faces = new HashMap<>();   // "<id>.png" -> image
    private static final Map<String, String> trades = new HashMap<>();  // "id-year-month" -> TradeNo
    private static int tradeSeq;

    /** A refusal: answered as Success false with this Msg. */
    static final class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    /** Starts the server on 127.0.0.1:port once; later calls do nothing. */
    public static synchronized void start(int port) {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", BackendStub::handle);
        server.start();
    }

    /** Reloads the data file: a fresh store, no uploads, no issued trade numbers. */
    public static synchronized void reset() {
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        faces.clear();
        trades.clear();
    }

    /** Sets the latest app version that GetAppVersion reports. */
    public static synchronized void setLatestVersion(int code, String name) {
        JsonObject v = db.getAsJsonObject("version");
        v.addProperty("VersionCode", code);
        v.addProperty("VersionName", name);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            synchronized (BackendStub.class) {
                if (path.equals("/json.rpc")) {
                    send(ex, 200, "application/json;charset=utf-8", rpc(new String(in, UTF_8), null).getBytes(UTF_8));
                } else if (path.equals("/Service/UploadHeadService.ashx")) {
                    Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), in);
                    byte[] data = parts.get("data");
                    String body = rpc(data == null ? "{}" : new String(data, UTF_8), parts.get("faceImgFile"));
                    send(ex, 200, "application/json;charset=utf-8", body.getBytes(UTF_8));
                } else if (path.startsWith("/FaceImg/") && faces.containsKey(path.substring(9))) {
                    send(ex, 200, "image/png", faces.get(path.substring(9)));
                } else if (path.startsWith("/download/")) {
                    String apk = "qinzhouparty " + db.getAsJsonObject("version").get("VersionName").getAsString() + " (stand-in apk)";
                    send(ex, 200, "application/vnd.android.package-archive", apk.getBytes(UTF_8));
                } else {
                    send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Multipart body -> part name -> bytes (enough for text parts and one binary file part). */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(part.substring(n + 6, part.indexOf('"', n + 6)), content.getBytes(ISO_8859_1));
        }
        return parts;
    }

    /** One JSON-RPC request text -> reply text; file is the uploaded head image (or null). */
    static String rpc(String body, byte[] file) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonObject result;
        try {
            result = call(str(req, "method"), params(req.get("params")), file);
        } catch (Refused e) {
            result = fail(e.getMessage());
        } catch (RuntimeException e) {
            result = fail("请求参数有误");
        }
        JsonObject out = new JsonObject();
        out.addProperty("jsonrpc", "2.0");
        out.add("id", req.get("id"));
        out.add("result", result);
        return GSON.toJson(out);
    }

    /**
     * The params object. On a device xUtils sends it nested as is; where org.json is not a boot
     * class (a JVM, as in the tests) xUtils 3.8.5 writes the JSONObject by reflection, so its map
     * arrives under "nameValuePairs". A params text is parsed too.
     */
    static JsonObject params(JsonElement p) {
        if (p == null || p.isJsonNull()) return new JsonObject();
        if (p.isJsonPrimitive()) p = JsonParser.parseString(p.getAsString());
        JsonObject o = p.getAsJsonObject();
        return o.has("nameValuePairs") ? o.getAsJsonObject("nameValuePairs") : o;
    }

    static JsonObject call(String method, JsonObject p, byte[] file) {
        switch (String.valueOf(method)) {
            case "PartyMemberLogin": {
                JsonObject m = find("members", "MobileNum", str(p, "MobileNum"));
                if (m == null || !str(m, "Password").equalsIgnoreCase(str(p, "Password"))) throw new Refused("手机号或密码错误");
                return ok(user(m), "登录成功");
            }
            case "ChangePw": {
                JsonObject m = member(num(p, "PartyMemberID"));
                if (!str(m, "Password").equalsIgnoreCase(str(p, "Password"))) throw new Refused("原密码错误");
                if (str(p, "NewPassword").isEmpty()) throw new Refused("新密码不能为空");
                m.addProperty("Password", str(p, "NewPassword").toLowerCase());
                return ok(null, "密码修改成功");
            }
            case "GetCashier": {
                JsonObject org = find("orgs", "PartyOrgID", num(p, "PartyOrgID"));
                if (org == null) throw new Refused("未找到该党组织");
                JsonObject c = member(num(org, "CashierID")), d = new JsonObject();
                for (String k : new String[]{"PartyMemberID", "Name", "MobileNum"}) d.add(k, c.get(k));
                for (String k : new String[]{"AliPayAccount", "WeixinAccount", "BestPayAccount"}) d.add(k, org.get(k));
                return ok(d, "获取收款人信息成功");
            }
            case "GetTraceNo": {
                int id = num(member(num(p, "PartyMemberID")), "PartyMemberID"), y = num(p, "PayYear"), mo = month(p);
                if (record(id, y, mo) != null) throw new Refused("您" + y + "年" + mo + "月的党费已缴纳，请勿重复缴费");
                String no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id + (++tradeSeq);
                trades.put(id + "-" + y + "-" + mo, no);
                JsonObject d = new JsonObject();
                d.addProperty("TradeNo", no);
                return ok(d, "获取交易号成功");
            }
            case "SetTracePaySign": {
                JsonObject m = member(num(p, "PartyMemberID"));
                int id = num(m, "PartyMemberID"), y = num(p, "PayYear"), mo = month(p);
                if (record(id, y, mo) != null) throw new Refused("您" + y + "年" + mo + "月的党费已缴纳，请勿重复缴费");
                JsonObject r = new JsonObject();
                r.addProperty("PartyMemberID", id);
                r.addProperty("PayYear", y);
                r.addProperty("PayMonth", mo);
                String no = trades.remove(id + "-" + y + "-" + mo);
                r.addProperty("TradeNo", no != null ? no : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id + (++tradeSeq));
                r.add("TotalFee", m.get("PartyMembershipDues"));
                r.addProperty("ManualPaySign", 1);
                r.addProperty("PaymentMethodID", num(p, "PaymentMethodID"));
                r.addProperty("PayDatetime", now());
                r.add("ConfirmTime", null);
                db.getAsJsonArray("records").add(r);
                return ok(null, "缴费已登记，等待收款人确认");
            }
            case "GetTradeList":
            case "GetTradeListTop20": {
                int id = num(member(num(p, "PartyMemberID")), "PartyMemberID");
                JsonArray d = new JsonArray();
                for (JsonObject r : records(id)) {
                    if (method.equals("GetTradeList") ? num(r, "PayYear") != num(p, "PayYear") : d.size() >= 20) continue;
                    JsonObject h = new JsonObject();
                    for (String k : new String[]{"PayDatetime", "TradeNo", "PayYear", "PayMonth", "TotalFee", "ManualPaySign"}) h.add(k, r.get(k));
                    d.add(h);
                }
                return ok(d, "获取缴费记录成功");
            }
            case "GetTradeListByCashier": {
                JsonObject c = member(num(p, "PartyMemberID")), org = org(c);
                if (num(org, "CashierID") != num(c, "PartyMemberID")) throw new Refused("您不是本支部的收款人");
                int y = num(p, "PayYear"), mo = month(p);
                JsonArray d = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("members")) {
                    JsonObject m = e.getAsJsonObject(), r = record(num(m, "PartyMemberID"), y, mo), t = new JsonObject();
                    if (num(m, "PartyOrgID") != num(org, "PartyOrgID")) continue;
                    for (String k : new String[]{"PartyMemberID", "Name", "MobileNum"}) t.add(k, m.get(k));
                    t.add("TotalFee", r != null ? r.get("TotalFee") : m.get("PartyMembershipDues"));
                    t.addProperty("ManualPaySign", r != null ? num(r, "ManualPaySign") : 0);
                    t.add("PayTime", r != null ? r.get("PayDatetime") : null);
                    t.add("ConfirmTime", r != null ? r.get("ConfirmTime") : null);
                    d.add(t);
                }
                return ok(d, "获取成功");
            }
            case "ConfirmPaySign": {
                JsonObject r = record(num(p, "PartyMemberID"), num(p, "PayYear"), month(p));
                if (r == null) throw new Refused("未找到该月的缴费记录");
                if (num(r, "ManualPaySign") == 2) throw new Refused("该笔党费已确认收款");
                r.addProperty("ManualPaySign", 2);
                r.addProperty("ConfirmTime", now());
                return ok(null, "确认收款成功");
            }
            case "DeletePayRecord": {
                JsonObject r = record(num(p, "PartyMemberID"), num(p, "PayYear"), month(p));
                if (r == null) throw new Refused("未找到该月的缴费记录");
                db.getAsJsonArray("records").remove(r);
                return ok(null, "删除成功");
            }
            case "SendBaiduMsg": {
                String content = str(p, "MsgContent");
                if (content == null || content.trim().isEmpty()) throw new Refused("消息内容不能为空");
                List<JsonObject> targets = new ArrayList<>();
                for (String s : String.valueOf(str(p, "TargetPartyMemberIDs")).split(",")) {
                    if (!s.trim().isEmpty()) targets.add(member(Integer.parseInt(s.trim())));
                }
                if (targets.isEmpty()) throw new Refused("请选择接收人");
                JsonArray msgs = db.getAsJsonArray("messages");
                for (JsonObject t : targets) {
                    int next = 1;
                    for (JsonElement e : msgs) next = Math.max(next, num(e.getAsJsonObject(), "MsgID") + 1);
                    JsonObject cashier = find("members", "PartyMemberID", num(org(t), "CashierID")), msg = new JsonObject();
                    msg.addProperty("MsgID", next);
                    msg.add("PartyMemberID", t.get("PartyMemberID"));
                    msg.addProperty("SendName", cashier != null ? str(cashier, "Name") : "系统");
                    msg.addProperty("MessageTypeID", 1);
                    msg.addProperty("Content", content);
                    msg.addProperty("CreateTime", now());
                    msg.addProperty("ReadStatus", 0);
                    msgs.add(msg);
                }
                return ok(null, "提醒消息已发送");
            }
            case "GetMsgList": {
                int id = num(member(num(p, "PartyMemberID")), "PartyMemberID");
                int page = p.has("PageIndex") ? num(p, "PageIndex") : 1, rows = p.has("PageRows") ? num(p, "PageRows") : 10;
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("messages")) {
                    if (num(e.getAsJsonObject(), "PartyMemberID") == id) list.add(e.getAsJsonObject());
                }
                list.sort(Comparator.comparing((JsonObject m) -> str(m, "CreateTime")).thenComparingInt(m -> num(m, "MsgID")).reversed());
                JsonArray d = new JsonArray();
                for (int i = Math.max(0, (page - 1) * rows); i < Math.min(list.size(), page * rows); i++) d.add(list.get(i).deepCopy());
                return ok(d, "获取消息成功");
            }
            case "SetMsgReadStatus": {
                JsonObject m = member(num(p, "PartyMemberID")), msg = find("messages", "MsgID", num(p, "MsgID"));
                if (msg == null || num(msg, "PartyMemberID") != num(m, "PartyMemberID")) throw new Refused("未找到该消息");
                msg.addProperty("ReadStatus", 1);
                return ok(user(m), "消息已读");
            }
            case "GetAppVersion":
                return ok(db.get("version").deepCopy(), "获取版本信息成功");
            case "UploadHeadImg": {
                int id = num(member(num(p, "PartyMemberID")), "PartyMemberID");
                if (file == null || file.length == 0) throw new Refused("未收到头像文件");
                faces.put(id + ".png", file);
                JsonObject d = new JsonObject();
                d.addProperty("FaceImgPath", HOST + "/FaceImg/" + id + ".png");
                return ok(d, "头像上传成功");
            }
            default:
                throw new Refused("未知的请求方法：" + method);
        }
    }

    /** The user object of the login (and of SetMsgReadStatus). PaySign: this month is paid. */
    static JsonObject user(JsonObject m) {
        JsonObject u = new JsonObject();
        for (String k : new String[]{"PartyMemberID", "Name", "MobileNum", "PartyOrgID", "PartyMembershipDues", "PaymentMethodStr"}) u.add(k, m.get(k));
        u.add("PartyOrgName", org(m).get("PartyOrgName"));
        LocalDate today = LocalDate.now();
        u.addProperty("PaySign", record(num(m, "PartyMemberID"), today.getYear(), today.getMonthValue()) != null);
        u.addProperty("FaceImgPath", HOST + "/FaceImg/" + num(m, "PartyMemberID") + ".png");
        return u;
    }

    static JsonObject member(int id) {
        JsonObject m = find("members", "PartyMemberID", id);
        if (m == null) throw new Refused("用户不存在");
        return m;
    }

    static JsonObject org(JsonObject member) {
        return find("orgs", "PartyOrgID", num(member, "PartyOrgID"));
    }

    /** The member's records, newest month first. */
    static List<JsonObject> records(int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("records")) {
            if (num(e.getAsJsonObject(), "PartyMemberID") == id) list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingInt((JsonObject r) -> num(r, "PayYear") * 100 + num(r, "PayMonth")).reversed());
        return list;
    }

    static JsonObject record(int id, int year, int month) {
        for (JsonObject r : records(id)) {
            if (num(r, "PayYear") == year && num(r, "PayMonth") == month) return r;
        }
        return null;
    }

    static JsonObject find(String table, String key, Object value) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (String.valueOf(value).equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static int month(JsonObject p) {
        int mo = num(p, "PayMonth");
        if (mo < 1 || mo > 12) throw new Refused("月份有误");
        return mo;
    }

    /** A number sent as number or text ("2026", "3"). */
    static int num(JsonObject o, String key) {
        return Integer.parseInt(o.get(key).getAsString().trim());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static JsonObject ok(JsonElement data, String msg) {
        return result(data, msg, true);
    }

    static JsonObject fail(String msg) {
        return result(null, msg, false);
    }

    static JsonObject result(JsonElement data, String msg, boolean success) {
        JsonObject r = new JsonObject();
        r.add("Data", data);
        r.addProperty("Msg", msg);
        r.addProperty("Success", success);
        return r;
    }
}
