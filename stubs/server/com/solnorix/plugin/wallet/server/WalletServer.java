package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet server replacement: a small working stand-in for the wallet's backend, on
 * 127.0.0.1 and a free port (plain com.sun.net.httpserver). Its state lives in memory, loaded
 * from a JSON data file ({@link #DEFAULT_DATA_FILE} unless a run names another). It answers the
 * paths the tasks call in the envelope the plug-in parses, computed from the request and the
 * state. start() sets the system property "wallet.server" to its base URL, which makes the HTTP
 * library send requests for ApiHost's hosts here (the path stays, so wallet paths start with
 * {@link #WALLET}).
 * <p>
 * Each job area registers its paths in its own class ({@link LoginHandlers}, {@link IouHandlers});
 * add a class and a line in the constructor. A path registered with {@link #handle} needs a
 * session: an unknown sid/st is answered 120001, one the data marks "takenOver" 120002. Answers to
 * an encrypted request are encrypted (header encryptedVersion). Every code the server issues is
 * written to its log (stdout), where a tester reads it.
 * <p>
 * Run: {@code main([dataFile])} starts it and prints the base URL.
 */
public final class WalletServer {

    public static final String DEFAULT_DATA_FILE = "stubs/server/wallet-data.json";
    public static final String SERVER_PROPERTY = "wallet.server";
    /** Path prefix of the WALLET host. */
    public static final String WALLET = "/mwallet";
    public static final String SESSION_TIME_OUT = "120001";
    public static final String LOGIN_OTHER_DEVICE = "120002";

    private final HttpServer http;
    private final WalletState state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> needsSession = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();

    private WalletServer(Path dataFile) throws IOException {
        state = new WalletState(dataFile);
        LoginHandlers.register(this);
        IouHandlers.register(this);
        IouStatusHandlers.register(this);
        WithdrawHandlers.register(this);
        TradeHandlers.register(this);
        CouponHandlers.register(this);
        GatheringHandlers.register(this);
        PasswordHandlers.register(this);
        AuthHandlers.register(this);
        NewCardHandlers.register(this);
        IouPayHandlers.register(this);
        ChannelHandlers.register(this);
        PaymentHandlers.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
    }

    public static WalletServer start() throws IOException {
        return start(Paths.get(DEFAULT_DATA_FILE));
    }

    public static WalletServer start(Path dataFile) throws IOException {
        WalletServer server = new WalletServer(dataFile);
        server.http.start();
        System.setProperty(SERVER_PROPERTY, server.baseUrl());
        server.log("started at " + server.baseUrl() + " with " + dataFile);
        return server;
    }

    /**
     * Stops answering; the property stays, so requests now fail to connect.
     */
    public void stop() {
        http.stop(0);
        log("stopped");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public WalletState state() {
        return state;
    }

    /**
     * Registers a path that needs a known session.
     */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
        needsSession.put(path, true);
    }

    /**
     * Registers a path answered without a session.
     */
    public void handlePublic(String path, Handler handler) {
        handlers.put(path, handler);
        needsSession.put(path, false);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[wallet-server] " + line);
    }

    public List<String> logLines() {
        return new ArrayList<>(log);
    }

    /**
     * A fresh 6-digit code, written to the log as "code <purpose>: <code>".
     */
    public String issueCode(String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        log("code " + purpose + ": " + code);
        return code;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        WalletRequest request = null;
        try {
            request = new WalletRequest(this, exchange);
            Handler handler = handlers.get(path);
            if (handler == null) {
                status = 404;
                body = request.error("404", "no such path: " + path);
            } else {
                body = answer(request, handler, needsSession.get(path));
            }
        } catch (Exception e) {
            status = 500;
            body = "server error: " + e;
            e.printStackTrace();
        }
        boolean encrypt = request != null && request.encrypted() && status == 200;
        log(path + (encrypt ? " [encrypted]" : "") + " -> " + status + " " + body);
        if (encrypt) {
            body = ServerCrypto.encrypt(body);
            exchange.getResponseHeaders().add("encryptedVersion", "1");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(WalletRequest request, Handler handler, boolean withSession) throws Exception {
        if (withSession) {
            JsonObject session = state.findSession(request.param("sid"), request.param("st"));
            if (session == null) {
                return request.error(SESSION_TIME_OUT, "登录已过期，请重新登录");
            }
            if (session.has("takenOver") && session.get("takenOver").getAsBoolean()) {
                return request.error(LOGIN_OTHER_DEVICE, "您的账号已在其他设备登录");
            }
            request.session = session;
        }
        return handler.handle(request);
    }

    public static void main(String[] args) throws IOException {
        WalletServer server = start(Paths.get(args.length > 0 ? args[0] : DEFAULT_DATA_FILE));
        System.out.println(SERVER_PROPERTY + "=" + server.baseUrl());
    }
}
