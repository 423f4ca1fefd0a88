/*
 * Runs a local HTTP backend on 127.0.0.1. Its users, friends and rooms are loaded once from a JSON
 * data file, and requests such as register and password reset then change them only in memory.
 * Each request's query string and url-encoded body are merged into one parameter map, with body
 * keys winning. The map is routed by path through answer, and the reply is a
 * resultCode/resultMsg/data object; unknown paths get 404. A password login from a serial not in
 * the user's devices returns an authKey that stays pending until approve is called, after which
 * auth/check adds the device. SMS codes are printed to stdout, kept per "areaCode telephone" and
 * removed once used.
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the chat app's backend server: a small local HTTP server (JDK httpserver + fastjson) answering every
 * request the app makes (AppConfig's URLs and RXNetManager's) over the users, friends and rooms of a JSON data file.
 */
public class StubServer {
    private final HttpServer server;
    private final JSONArray users;
    private final JSONObject friends;
    private final JSONArray rooms;
    private final Map<String, String> smsCodes = new HashMap<>();
    // authKey -> {userId, serial, approved}
    private final Map<String, JSONObject> authKeys = new LinkedHashMap<>();
    private final List<String> messageTo = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Random random = new Random();

    private StubServer(int port, File dataFile) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        friends = data.getJSONObject("friends");
        rooms = data.getJSONArray("rooms");
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            // The data file holds plain passwords, and their lowercase MD5 hex is stored here.
            // Login compares the password parameter to this string as given, and register stores
            // the parameter unchanged.
            u.put("md5", md5(u.getString("password")));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port, File dataFile) {
        try {
            return new StubServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized String lastSmsCode(String areaCode, String telephone) {
        return smsCodes.get(areaCode + " " + telephone);
    }

    public synchronized List<String> pendingAuthKeys() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : authKeys.entrySet()) {
            if (!e.getValue().getBooleanValue("approved")) list.add(e.getKey());
        }
        return list;
    }

    public synchronized void approve(String authKey) {
        JSONObject a = authKeys.get(authKey);
        if (a != null) a.put("approved", true);
    }

    public synchronized List<JSONObject> receivedMessages() {
        return new ArrayList<>(messages);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
        System.out.println("StubServer listening on " + start(port, data).getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        String html = null;
        JSONObject answer = null;
        if (path.equals("pages/agreement.html")) {
            html = "<html><body><h1>User Agreement</h1><p>Stand-in user agreement.</p></body></html>";
        } else if (path.equals("pages/privacy.html")) {
            html = "<html><body><h1>Privacy Policy</h1><p>Stand-in privacy policy.</p></body></html>";
        } else {
            answer = answer(path, p);
        }
        byte[] out;
        if (html != null) {
            out = html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
        } else if (answer == null) {
            out = "Not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, out.length);
        } else {
            out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
        }
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * This method is synchronized together with the public helpers, so requests on the server
     * thread and callers of approve, lastSmsCode and the others share one lock. The approve call
     * from auth/approve re-enters that same lock.
     */
    private synchronized JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "basic/randcode/sendSms": {
                if (userByPhone(p.get("areaCode"), p.get("telephone")) == null) {
                    return error("This phone number is not registered");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(p.get("areaCode") + " " + p.get("telephone"), code);
                System.out.println("SMS code for +" + p.get("areaCode") + " " + p.get("telephone") + ": " + code);
                return ok(new JSONObject());
            }
            case "user/login":
                return login(p);
            case "auth/check": {
                JSONObject a = authKeys.get(p.get("authKey"));
                if (a == null) return error("Login request expired");
                if (!a.getBooleanValue("approved")) return result(101988, "Waiting for approval");
                authKeys.remove(p.get("authKey"));
                userById(a.getString("userId")).getJSONArray("devices").add(a.getString("serial"));
                return result(101987, "Approved");
            }
            case "auth/approve": {
                if (!authKeys.containsKey(p.get("authKey"))) return error("Login request expired");
                approve(p.get("authKey"));
                return ok(new JSONObject());
            }
            case "user/register": {
                if (userByPhone(p.get("areaCode"), p.get("telephone")) != null) {
                    return error("This phone number is already registered");
                }
                if (userByAccount(p.get("account")) != null) return error("This user name is already taken");
                int max = 0;
                for (int i = 0; i < users.size(); i++) {
                    // A new id is one above the largest existing userId, so every userId must
                    // parse as an integer; for example, ids 1, 2 and 5 give 6.
                    max = Math.max(max, Integer.parseInt(users.getJSONObject(i).getString("userId")));
                }
                JSONObject u = new JSONObject();
                u.put("userId", String.valueOf(max + 1));
                u.put("nickName", p.get("nickname"));
                u.put("areaCode", p.get("areaCode"));
                u.put("telephone", p.get("telephone"));
                u.put("account", p.get("account"));
                u.put("md5", p.get("password"));
                JSONArray devices = new JSONArray();
                devices.add(p.get("serial"));
                u.put("devices", devices);
                JSONObject settings = new JSONObject();
                settings.put("showLastLoginTime", -1);
                u.put("settings", settings);
                users.add(u);
                return ok(loginResult(u));
            }
            case "user/password/reset": {
                if (!useCode(p.get("areaCode"), p.get("telephone"), p.get("randcode"))) {
                    return error("Wrong verification code");
                }
                userByPhone(p.get("areaCode"), p.get("telephone")).put("md5", p.get("newPassword"));
                return ok(new JSONObject());
            }
            case "friends/list": {
                JSONArray list = new JSONArray();
                JSONArray own = friends.getJSONArray(p.get("userId"));
                for (int i = 0; own != null && i < own.size(); i++) {
                    JSONObject f = own.getJSONObject(i);
                    JSONObject u = userById(f.getString("userId"));
                    JSONObject o = new JSONObject();
                    o.put("userId", f.getString("userId"));
                    o.put("nickName", u.getString("nickName"));
                    o.put("remarkName", f.getString("remarkName") == null ? "" : f.getString("remarkName"));
                    o.put("status", f.getIntValue("status"));
                    o.put("showLastLoginTime", u.getJSONObject("settings").getIntValue("showLastLoginTime"));
                    o.put("roomFlag", 0);
                    o.put("isEncryptionGroup", "0");
                    list.add(o);
                }
                return ok(list);
            }
            case "room/list": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < rooms.size(); i++) {
                    JSONObject r = rooms.getJSONObject(i);
                    if (!isMember(r, p.get("userId"))) continue;
                    JSONObject o = new JSONObject();
                    o.put("userId", r.getString("jid"));
                    o.put("roomId", r.getString("roomId"));
                    o.put("nickName", r.getString("name"));
                    o.put("roomFlag", 1);
                    o.put("isEncryptionGroup", r.getString("isEncryptionGroup"));
                    list.add(o);
                }
                return ok(list);
            }
            case "room/member/list": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < rooms.size(); i++) {
                    JSONObject r = rooms.getJSONObject(i);
                    if (!r.getString("roomId").equals(p.get("roomId"))) continue;
                    JSONArray members = r.getJSONArray("members");
                    for (int j = 0; j < members.size(); j++) {
                        JSONObject m = members.getJSONObject(j);
                        JSONObject u = userById(m.getString("userId"));
                        JSONObject o = new JSONObject();
                        o.put("roomId", r.getString("roomId"));
                        o.put("userId", m.getString("userId"));
                        o.put("nickName", u.getString("nickName"));
                        o.put("role", m.getIntValue("role"));
                        o.put("online", u.getBooleanValue("online"));
                        o.put("lastLoginTime", u.getLongValue("lastLoginTime"));
                        o.put("showLastLoginTime", u.getJSONObject("settings").getIntValue("showLastLoginTime"));
                        o.put("thumbnailUrl", "");
                        list.add(o);
                    }
                }
                return ok(list);
            }
            case "message/send":
                messageTo.add(p.get("to"));
                messages.add(JSON.parseObject(p.get("body")));
                return ok(new JSONObject());
            case "message/list": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < messages.size(); i++) {
                    if (messageTo.get(i).equals(p.get("to"))) list.add(messages.get(i));
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> p) {
        JSONObject u;
        if (p.get("openId") != null) {
            u = null;
            for (int i = 0; i < users.size(); i++) {
                if (p.get("openId").equals(users.getJSONObject(i).getString("qqOpenId"))) u = users.getJSONObject(i);
            }
            if (u == null) return error("This QQ account is not bound");
            return ok(loginResult(u));
        }
        u = "2".equals(p.get("loginType")) ? userByAccount(p.get("account")) : userByPhone(p.get("areaCode"), p.get("account"));
        if (u == null) return error("Account does not exist");
        if (p.get("smsCode") != null) {
            if (!useCode(u.getString("areaCode"), u.getString("telephone"), p.get("smsCode"))) {
                return error("Wrong verification code");
            }
            return ok(loginResult(u));
        }
        if (!u.getString("md5").equals(p.get("password"))) return error("Wrong password");
        if (!u.getJSONArray("devices").contains(p.get("serial"))) {
            String key = UUID.randomUUID().toString();
            JSONObject a = new JSONObject();
            a.put("userId", u.getString("userId"));
            a.put("serial", p.get("serial"));
            a.put("approved", false);
            authKeys.put(key, a);
            JSONObject d = new JSONObject();
            d.put("authKey", key);
            return ok(d);
        }
        return ok(loginResult(u));
    }

    private JSONObject loginResult(JSONObject u) {
        JSONObject d = new JSONObject();
        for (String k : new String[]{"userId", "nickName", "telephone", "areaCode", "account"}) d.put(k, u.getString(k));
        d.put("accessToken", UUID.randomUUID().toString());
        d.put("isupdate", 0);
        d.put("settings", u.getJSONObject("settings"));
        return d;
    }

    private boolean useCode(String areaCode, String telephone, String code) {
        String key = areaCode + " " + telephone;
        if (code == null || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    private boolean isMember(JSONObject room, String userId) {
        JSONArray members = room.getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            if (members.getJSONObject(i).getString("userId").equals(userId)) return true;
        }
        return false;
    }

    private JSONObject userById(String userId) {
        return find("userId", userId, null, null);
    }

    private JSONObject userByAccount(String account) {
        return find("account", account, null, null);
    }

    private JSONObject userByPhone(String areaCode, String telephone) {
        return find("areaCode", areaCode, "telephone", telephone);
    }

    private JSONObject find(String k1, String v1, String k2, String v2) {
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (Objects.equals(u.getString(k1), v1) && (k2 == null || Objects.equals(u.getString(k2), v2))) return u;
        }
        return null;
    }

    private static JSONObject ok(Object data) {
        JSONObject r = result(1, "Success");
        r.put("data", data);
        return r;
    }

    private static JSONObject error(String msg) {
        return result(0, msg);
    }

    private static JSONObject result(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("resultCode", code);
        r.put("resultMsg", msg);
        return r;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
