package com.solnorix.plugin.wallet.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the server replacement: its form values (an encrypted "param" already opened and
 * merged in), uploaded files, the session it names and its member's entries, and the envelope
 * helpers.
 */
public final class WalletRequest {

    private static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final WalletServer server;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();
    private boolean encrypted;
    JsonObject session;

    WalletRequest(WalletServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        // The plug-in joins the encrypted values as "k=v&k=v" without URL-encoding them.
        String param = params.get("param");
        if (ServerCrypto.isEncrypted(param)) {
            encrypted = true;
            String plain = ServerCrypto.decrypt(param);
            for (String pair : plain == null ? new String[0] : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            Matcher fileName = FILE_NAME.matcher(head);
            if (fileName.find()) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                fileNames.put(name.group(1), fileName.group(1));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    public Map<String, String> params() {
        return params;
    }

    public String param(String name) {
        return params.get(name);
    }

    /**
     * An int param: otherwise when it is missing, -1 when it is no number.
     */
    public int number(String name, int otherwise) {
        String value = params.get(name);
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A value the plug-in encrypted on its own (data1, data2, passwords), opened; plain values come
     * back unchanged.
     */
    public String secret(String name) {
        return ServerCrypto.decrypt(params.get(name));
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public String fileName(String name) {
        return fileNames.get(name);
    }

    /**
     * Whether the values came encrypted in "param"; the answer is then encrypted as well.
     */
    public boolean encrypted() {
        return encrypted;
    }

    /**
     * The session named by sid and st (null on paths registered without one).
     */
    public JsonObject session() {
        return session;
    }

    /**
     * The id of the session's member.
     */
    public String memberId() {
        return session.get("member").getAsString();
    }

    /**
     * The member of the session.
     */
    public JsonObject member() {
        return session == null ? null : state().member(memberId());
    }

    /**
     * The refusal for a session whose member is missing or frozen, else null.
     */
    public String memberRefusal() {
        JsonObject member = member();
        if (member == null) {
            return error("100001", "企业会员不存在");
        }
        if ("FROZEN".equals(WalletState.str(member, "status"))) {
            return error("100002", "企业账户已冻结，请联系客服");
        }
        return null;
    }

    /**
     * The entries of a top-level list that name the session's member as their "member".
     */
    public List<JsonObject> own(String list) {
        List<JsonObject> items = new ArrayList<>();
        synchronized (state()) {
            for (JsonElement element : state().list(list)) {
                JsonObject item = element.getAsJsonObject();
                if (memberId().equals(WalletState.str(item, "member"))) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public WalletState state() {
        return server.state();
    }

    public WalletServer server() {
        return server;
    }

    /**
     * {"success":true,"data":...}; data is a JsonElement, or any object Gson turns into one.
     */
    public String ok(Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.add("data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return envelope.toString();
    }

    /**
     * {"success":false,"errorCode":...,"message":...}
     */
    public String error(String code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        envelope.addProperty("errorCode", code);
        envelope.addProperty("message", message);
        return envelope.toString();
    }
}
