package com.solnorix.plugin.wallet.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The server's state: the data file as parsed JSON, held in memory and changed by the handlers.
 * Top-level sections: "sessions" (sid, st, member, takenOver), "members" (by member id), and one
 * section per job area (e.g. "iou").
 */
public final class WalletState {

    private final JsonObject data;

    WalletState(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public JsonObject data() {
        return data;
    }

    /**
     * A top-level object section, created empty when the file has none.
     */
    public JsonObject section(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /**
     * A top-level array section, created empty when the file has none.
     */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /**
     * The session with this sid and st, or null.
     */
    public JsonObject findSession(String sid, String st) {
        for (JsonElement element : list("sessions")) {
            JsonObject session = element.getAsJsonObject();
            if (session.get("sid").getAsString().equals(sid) && session.get("st").getAsString().equals(st)) {
                return session;
            }
        }
        return null;
    }

    public JsonObject member(String memberId) {
        return memberId == null ? null : section("members").getAsJsonObject(memberId);
    }

    /**
     * A value as text, or null when it is missing or null.
     */
    public static String str(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    /**
     * A value as a boolean, false when it is missing or null.
     */
    public static boolean bool(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() && object.get(name).getAsBoolean();
    }

    /**
     * An entry as the plug-in gets it: a copy without its "member".
     */
    public static JsonObject shown(JsonObject entry) {
        JsonObject out = entry.deepCopy();
        out.remove("member");
        return out;
    }

    /**
     * Page number page (from 1) of size entries, as shown.
     */
    public static JsonArray page(List<JsonObject> entries, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(entries.size(), page * size); i++) {
            out.add(shown(entries.get(i)));
        }
        return out;
    }
}
