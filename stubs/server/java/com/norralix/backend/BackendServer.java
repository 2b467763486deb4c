// Backend replacement server for the Android event app (test stub, NOT the real backend).
// Answers the app's form-encoded POSTs on every path (index.php, favorites.php, chat.php, ...) by
// looking up the "action" parameter in a registry and computing the reply from an in-memory Store.
// Beside it runs the live connection's replacement (SocketServer), on its own loopback port.
package com.norralix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Registry. Keys are either a plain action name ("multievent_get"), which matches on any path,
     * or "<file>:<action>" ("favorites.php:get_all"), which matches only when the request path ends
     * in that file name and wins over the plain name.
     */
    private final Map<String, Action> actions = new ConcurrentHashMap<>();
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final SocketServer socket;
    private static volatile SocketServer liveSocket;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        MultieventActions.register(actions);
        AccountActions.register(actions);
        EventActions.register(actions);
        AttendeeActions.register(actions);
        FavoriteActions.register(actions);
        ContentActions.register(actions);
        DocumentActions.register(actions);
        AbstractActions.register(actions);
        MediaActions.register(actions);
        StandMeetingActions.register(actions);
        LinkedInStandIn.register(actions);
        StaffActions.register(actions);
        NotificationActions.register(actions);
        PollActions.register(actions);
        QAActions.register(actions);
        QuizActions.register(actions);
        GamificationActions.register(actions);
        GameQRActions.register(actions);
        GalleryActions.register(actions);
        SurveyActions.register(actions);
        ShellActions.register(actions);
        ChatActions.register(actions);
        MeetingActions.register(actions);
        SpeedMeetingActions.register(actions);
        PeopleActions.register(actions);
        AgendaActions.register(actions);
        BoardActions.register(actions);
        IMapActions.register(actions);
        PaymentActions.register(actions);
        // Later areas: XxxActions.register(actions);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        socket = SocketServer.start();
        liveSocket = socket;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with a fresh store seeded from /seed.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, Store.fromSeed());
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend server on port " + port, e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public Store store() { return store; }

    /**
     * The socket.io server's base, for the system property "norralix.socket". The app keeps one
     * socket (SocketInstance): a test that connects it ends with SocketInstance.disconnect(), as the
     * app's logout does, so that the next test's socket takes its server's new port.
     */
    public String socketUrl() { return socket.baseUrl(); }

    /**
     * The socket.io server of the running backend, for actions that push what the live server
     * would, e.g. chat_add_message:
     * BackendServer.socket().emit("message_received_" + event + "_" + toUser, messageId).
     */
    public static SocketServer socket() { return liveSocket; }

    /** Adds or replaces an action (plain name or "file.php:name"). */
    public void register(String key, Action action) { actions.put(key, action); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        socket.stop();
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                // JsonObjectRequest (the interaction log) sends its parameters as a JSON object.
                for (var e : com.google.gson.JsonParser.parseString(body).getAsJsonObject().entrySet())
                    params.put(e.getKey(), e.getValue().getAsString());
            } else {
                parseForm(body, params);
            }
            // The LinkedIn stand-in reads the bearer token of the profile requests.
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) params.put("Authorization", auth);
            String path = ex.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            String name = params.getOrDefault("action", "");
            Action a = actions.get(file + ":" + name);
            if (a == null) a = actions.get(name);
            if (a == null) {
                reply = Action.error("unknown action " + name);
            } else {
                try {
                    reply = a.handle(params, store);
                } catch (Exception e) {
                    reply = Action.error(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        } catch (Exception e) {
            reply = Action.error(e.toString());
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** application/x-www-form-urlencoded (UTF-8); later pairs override earlier ones. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.baseUrl());
        System.out.println(s.socketUrl());
    }
}
