package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's API server at api.vendor.example:18001. Every call is a form POST to
 * /api/<function> answering {"status":bool,"error":text,"data":…}. It serves the common info from
 * the data file stubs/test/stubs/apidata.json ("commoninfo"), keeps users by clientcode in memory,
 * and handles: get_commoninfo; update_user (stores every sent field but a/ver/clientcode, answers
 * the user without the password); get_user_baseinfo (answers {"user":…,"subjects": the file's "subject_groups"}); and
 * the two code functions named in the common info's API_functions: the registration code (refused
 * for a mobile that has an account: "账号已存在") and the reset code (refused for a mobile with no
 * account: "账号不存在"); check_verificationcode accepts only the code last sent to the mobile ("验证码错误"
 * else) and stores a password sent with it on the account of that mobile. The users live in JDK maps kept in the system properties, so tests in
 * any Robolectric class loader see the state of the one running server.
 */
public final class ApiServer {
    public static final int PORT = 18001;
    private static final String DATA = "stubs/test/stubs/apidata.json";
    private static boolean started = false;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/api/", ApiServer::handle);
            // the dispatcher thread is made from a daemon thread, so it is a daemon too
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (BindException e) {
            // already served by this class under another test class loader
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The users by clientcode (live: tests may read or set fields). */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> users() {
        return (Map<String, Map<String, String>>) System.getProperties()
                .computeIfAbsent("stubs.ApiServer.users", k -> new ConcurrentHashMap<>());
    }

    /** The last code sent to each mobile. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> codes() {
        return (Map<String, String>) System.getProperties()
                .computeIfAbsent("stubs.ApiServer.codes", k -> new ConcurrentHashMap<>());
    }

    public static void reset() {
        users().clear();
        codes().clear();
    }

    private static void handle(HttpExchange exchange) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject common = data.getAsJsonObject("commoninfo");
            JsonObject functions = common.getAsJsonObject("API_functions");
            String function = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> params = form(exchange.getRequestBody());
            JsonElement answer;
            if (function.equals("get_commoninfo")) {
                answer = common;
            } else if (function.equals("update_user")) {
                Map<String, String> user = user(params);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!e.getKey().equals("a") && !e.getKey().equals("ver") && !e.getKey().equals("clientcode")) {
                        user.put(e.getKey(), e.getValue());
                    }
                }
                answer = shown(user);
            } else if (function.equals("get_user_baseinfo")) {
                JsonObject info = new JsonObject();
                info.add("user", shown(user(params)));
                info.add("subjects", data.get("subject_groups"));
                answer = info;
            } else if (function.equals(functions.get("send_mobile_verificationcode").getAsString())) {
                answer = sendCode(need(params, "mobile"), false);
            } else if (function.equals(functions.get("forget_password_verificationcode").getAsString())) {
                answer = sendCode(need(params, "mobile"), true);
            } else if (function.equals("check_verificationcode")) {
                answer = checkCode(need(params, "mobile"), need(params, "code"), params.get("password"));
            } else {
                throw new IllegalArgumentException("未知接口 " + function);
            }
            reply.addProperty("status", true);
            reply.addProperty("error", "");
            reply.add("data", answer);
        } catch (Exception e) {
            reply.addProperty("status", false);
            reply.addProperty("error", String.valueOf(e.getMessage()));
            reply.addProperty("data", "");
        }
        try {
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
        }
    }

    /** The user of the request's clientcode, made on first use with no city and no subject. */
    private static Map<String, String> user(Map<String, String> params) {
        return users().computeIfAbsent(need(params, "clientcode"), k -> {
            Map<String, String> user = new ConcurrentHashMap<>();
            user.put("city", "");
            user.put("subject", "");
            return user;
        });
    }

    /** The user as answered: every field but the password. */
    private static JsonElement shown(Map<String, String> user) {
        JsonObject shown = new Gson().toJsonTree(user).getAsJsonObject();
        shown.remove("password");
        return shown;
    }

    private static JsonObject sendCode(String mobile, boolean mustExist) {
        boolean exists = users().values().stream().anyMatch(u -> mobile.equals(u.get("mobile")));
        if (exists != mustExist) {
            throw new IllegalStateException(exists ? "账号已存在" : "账号不存在");
        }
        codes().put(mobile, String.format("%06d", new Random().nextInt(1000000)));
        JsonObject sent = new JsonObject();
        sent.addProperty("mobile", mobile);
        return sent;
    }

    /** Accepts only the last code sent to the mobile; a password sent with it becomes that account's. */
    private static JsonObject checkCode(String mobile, String code, String password) {
        if (!code.equals(codes().get(mobile))) {
            throw new IllegalArgumentException("验证码错误");
        }
        codes().remove(mobile);
        for (Map<String, String> user : users().values()) {
            if (password != null && mobile.equals(user.get("mobile"))) {
                user.put("password", password);
            }
        }
        JsonObject checked = new JsonObject();
        checked.addProperty("mobile", mobile);
        return checked;
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("缺少参数 " + name);
        }
        return value;
    }

    private static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
