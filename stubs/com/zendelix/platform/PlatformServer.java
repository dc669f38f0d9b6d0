// Stand-in for the platform server behind the SDK (sign-in, token check, user profile, sync, content,
// suggest search, travel time). It runs in-process, keeps its state in the app's SharedPreferences and
// answers only from what it was given or stored.
package com.zendelix.platform;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class PlatformServer {

    /** Content key of the content items (objects with "title") that suggest searches. */
    public static final String SNIPPETS = "snippets";
    private static final double WALKING_KMH = 4.0;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static PlatformServer instance;

    private final Context context;
    private final SharedPreferences store;

    private PlatformServer(Context context) {
        this.context = context;
        store = context.getSharedPreferences("platform_server", Context.MODE_PRIVATE);
    }

    /** One server for the application. */
    public static synchronized PlatformServer get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PlatformServer(context.getApplicationContext());
        }
        return instance;
    }

    /** What a valid sign-in or token stands for. */
    public static final class Grant {
        public final String token, email, userId, accountId;

        Grant(String token, String email, String userId, String accountId) {
            this.token = token;
            this.email = email;
            this.userId = userId;
            this.accountId = accountId;
        }
    }

    /** Registers the account on the first use of an email, afterwards checks the password. Null when refused. */
    @Nullable
    public synchronized Grant signIn(String email, String password) {
        if (email == null || password == null || email.trim().isEmpty() || password.isEmpty()) {
            return null;
        }
        String id = email.trim().toLowerCase(Locale.ROOT);
        String stored = store.getString("pw:" + id, null);
        if (stored == null) {
            String salt = UUID.randomUUID().toString();
            String userId = UUID.randomUUID().toString();
            String accountId = String.valueOf(store.getInt("accounts", 0) + 1);
            ObjectNode profile = MAPPER.createObjectNode().put("id", userId);
            profile.putObject("contact").put("email", id);
            profile.putArray("connectedAccounts");
            store.edit().putString("pw:" + id, salt + ":" + hash(salt, password))
                    .putString("uid:" + id, userId).putString("aid:" + id, accountId)
                    .putInt("accounts", Integer.parseInt(accountId))
                    .putString("profile:" + userId, profile.toString()).apply();
        } else {
            String salt = stored.substring(0, stored.indexOf(':'));
            if (!stored.equals(salt + ":" + hash(salt, password))) {
                return null;
            }
        }
        String token = UUID.randomUUID().toString();
        store.edit().putString("token:" + token, id).apply();
        return validateToken(token);
    }

    /** The account a stored token belongs to, or null. */
    @Nullable
    public synchronized Grant validateToken(String token) {
        String id = store.getString("token:" + token, null);
        if (id == null || !store.contains("pw:" + id)) {
            return null;
        }
        return new Grant(token, id, store.getString("uid:" + id, null), store.getString("aid:" + id, null));
    }

    public synchronized void signOut(String token) {
        store.edit().remove("token:" + token).apply();
    }

    /** The stored profile JSON of the token's user, or null. */
    @Nullable
    public synchronized String profile(String token) {
        Grant grant = validateToken(token);
        return grant == null ? null : store.getString("profile:" + grant.userId, null);
    }

    /** Removes the profile and the account of the token's user. */
    public synchronized boolean deleteProfile(String token) {
        Grant grant = validateToken(token);
        if (grant == null) {
            return false;
        }
        store.edit().remove("profile:" + grant.userId).remove("pw:" + grant.email).remove("uid:" + grant.email)
                .remove("aid:" + grant.email).remove("token:" + token).apply();
        return true;
    }

    /** Records a sync request with its time. */
    public synchronized void sync(String what) {
        store.edit().putLong("sync:" + what, System.currentTimeMillis()).apply();
    }

    /** Stores content JSON under a key, e.g. "routing/tree/TOUR" or SNIPPETS. */
    public synchronized void putContent(String key, String json) {
        store.edit().putString("content:" + key, json).apply();
    }

    /** The stored content JSON, or null when nothing was stored. */
    @Nullable
    public synchronized String content(String key) {
        return store.getString("content:" + key, null);
    }

    /** The stored content items whose title contains the text (all of them for empty text). */
    public List<JsonNode> suggest(String text) throws IOException {
        List<JsonNode> result = new ArrayList<>();
        String json = content(SNIPPETS);
        if (json == null) {
            return result;
        }
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (JsonNode item : MAPPER.readTree(json)) {
            if (item.path("title").asText("").toLowerCase(Locale.ROOT).contains(needle)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Walking time in minutes along the great circle between two points. */
    public long travelTimeMinutes(double fromLat, double fromLng, double toLat, double toLng) {
        return Math.round(distanceKm(fromLat, fromLng, toLat, toLng) / WALKING_KMH * 60);
    }

    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
