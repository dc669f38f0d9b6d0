/*
 * Wraps platform calls in BaseRequest objects that callers run with sync() or async(). Each
 * accessor returns a new, stateless inner group that shares the outer context. Content loads go
 * through load(), which reads a JSON file in the cache directory unless told to reload, and
 * otherwise fetches from PlatformServer, stores the reply and returns it. UserApi keeps the
 * session in private SharedPreferences. login and prepareLogin write it; autoLogin, loadProfile,
 * deleteProfile and logout read it; logout, deleteProfile and a rejected autoLogin clear it.
 */
package com.zendelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendelix.platform.PlatformServer;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.search.SuggestQuery;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.objects.routing.TravelTimeSearchMode;
import com.zendelix.sdk.objects.search.OoiSuggestion;
import com.zendelix.sdk.objects.search.Suggestion;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;

/** Entry point to the platform APIs. Content loads are cached in <cacheDir>/oax until clearCache(). */
public class OAX {

    /** Work run by util().block(). */
    public interface Block {
        void run();
    }

    private final Context context;

    public OAX(Context context) {
        // Only the application context is kept, so an OAX built from an activity does not keep
        // that activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds "package/version (Android release; model)"; when the package cannot be found the
     * version part reads "unknown".
     */
    public static String userAgent(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknown";
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Deletes only the direct entries of the cache directory. listFiles returns null when the
     * directory does not exist, and that case is skipped. Delete results are ignored, so a
     * subdirectory that is not empty stays.
     */
    public void clearCache() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    private File cacheDir() {
        return new File(context.getCacheDir(), "oax");
    }

    /**
     * Looked up on each call through PlatformServer.get with the application context.
     */
    private PlatformServer server() {
        return PlatformServer.get(context);
    }

    /** Stored content of the key: from the cache unless reloading, else from the platform (empty array when none). */
    private BaseRequest<JsonNode> load(String key, boolean reload) {
        return new BaseRequest<>(() -> {
            ObjectMapper mapper = ObjectMappers.getSharedMapper();
            // Slashes become underscores so that each key maps to one flat file name; for example,
            // routing/tree/X is stored as routing_tree_X.json.
            File file = new File(cacheDir(), key.replace('/', '_') + ".json");
            // A cached file is used only when reload is false; a reload always goes to the server
            // and overwrites the file with the new reply.
            if (!reload && file.exists()) {
                return mapper.readTree(file);
            }
            String json = server().content(key);
            // A null reply gives an empty array and writes nothing to the cache, so the next load
            // of the same key asks the server again.
            if (json == null) {
                return mapper.createArrayNode();
            }
            JsonNode node = mapper.readTree(json);
            // mkdirs returns false when the directory already exists, hence the isDirectory
            // fallback. If the directory cannot be made, the node is still returned but is not
            // cached.
            if (cacheDir().mkdirs() || cacheDir().isDirectory()) {
                mapper.writeValue(file, node);
            }
            return node;
        });
    }

    public Util util() {
        return new Util();
    }

    public Routing routing() {
        return new Routing();
    }

    public Search search() {
        return new Search();
    }

    public Project project() {
        return new Project();
    }

    public PlatformData platformData() {
        return new PlatformData();
    }

    public Category category() {
        return new Category();
    }

    public Cms cms() {
        return new Cms();
    }

    public Community community() {
        return new Community();
    }

    public Community communityX() {
        return community();
    }

    public final class Util {
        /**
         * Wraps the block so it can run on the executor through async(). Unit means the block
         * finished; an exception thrown by the block makes sync() return null.
         */
        public BaseRequest<Unit> block(Block block) {
            return new BaseRequest<>(() -> {
                block.run();
                return Unit.INSTANCE;
            });
        }
    }

    public final class Routing {
        public BaseRequest<JsonNode> loadTree(OoiType type) {
            return load("routing/tree/" + type.name(), false);
        }

        /** Minutes between the two points; time and mode only matter for timetable routing, walking needs neither. */
        public BaseRequest<Long> travelTime(ApiLocation from, Calendar time, TravelTimeSearchMode mode, ApiLocation to) {
            return new BaseRequest<>(() -> server().travelTimeMinutes(
                    from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude()));
        }
    }

    public final class Search {
        /** Stored content whose title matches, of the wanted types, nearest first when the query has a location. */
        public BaseRequest<List<Suggestion>> suggest(SuggestQuery query) {
            return new BaseRequest<>(() -> {
                List<OoiSuggestion> found = new ArrayList<>();
                // Each server hit is converted with the lenient shared mapper, so unknown JSON
                // properties do not fail the search.
                for (JsonNode item : server().suggest(query.getText())) {
                    OoiSnippet snippet = ObjectMappers.getSharedMapper().treeToValue(item, OoiSnippet.class);
                    Suggestion.Type type = typeOf(snippet.getType());
                    // A snippet whose OoiType has no Suggestion.Type of the same name is kept
                    // whatever types the query asks for.
                    if (type == null || query.getTypes().contains(type)) {
                        OoiSuggestion suggestion = new OoiSuggestion();
                        suggestion.setSnippet(snippet);
                        suggestion.setTitle(snippet.getTitle());
                        found.add(suggestion);
                    }
                }
                ApiLocation near = query.getLocation();
                if (near != null) {
                    // Snippets without a point get Double.MAX_VALUE and sort after every located
                    // one. List.sort is stable, so snippets at equal distance keep the server's
                    // order.
                    found.sort(Comparator.comparingDouble(s -> distanceTo(near, s.getSnippet().getPoint())));
                }
                // Copied into a new list because List<OoiSuggestion> cannot be returned as
                // List<Suggestion>.
                return new ArrayList<>(found);
            });
        }

        @Nullable
        private Suggestion.Type typeOf(OoiType type) {
            for (Suggestion.Type candidate : Suggestion.Type.values()) {
                if (type != null && candidate.name().equals(type.name())) {
                    return candidate;
                }
            }
            return null;
        }

        private double distanceTo(ApiLocation from, @Nullable ApiLocation to) {
            return to == null ? Double.MAX_VALUE
                    : PlatformServer.distanceKm(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        }
    }

    public final class Project {
        public BaseRequest<JsonNode> contentTypes() {
            return load("project/contentTypes", false);
        }
    }

    public final class PlatformData {
        /** Loads in the background and hands the icons to the listener, if any. */
        public void loadWaypointIcons(@Nullable ResultListener<JsonNode> listener) {
            // async() runs the load on the executor and posts to the main thread; a failed load
            // reaches the listener as null.
            load("platformData/waypointIcons", false).async(listener);
        }

        public BaseRequest<JsonNode> loadTrackStatsCategories() {
            return load("platformData/trackStatsCategories", false);
        }
    }

    public final class Category {
        public BaseRequest<JsonNode> loadTree(OoiType type, boolean reload) {
            return load("category/tree/" + type.name(), reload);
        }
    }

    public final class Cms {
        public CommunityAddon communityAddon() {
            return new CommunityAddon();
        }
    }

    public final class CommunityAddon {
        public BaseRequest<JsonNode> fetchResponsibles() {
            return load("cms/communityAddon/responsibles", false);
        }
    }

    public final class Community {
        public UserApi user() {
            return new UserApi();
        }
    }

    /** The signed-in user. The session is kept in SharedPreferences across restarts. */
    public final class UserApi {

        /**
         * A private preferences file that holds the single active session, with one key per
         * Session field.
         */
        private SharedPreferences sessionStore() {
            return context.getSharedPreferences("oax_session", Context.MODE_PRIVATE);
        }

        @Nullable
        public Session getActiveSession() {
            SharedPreferences store = sessionStore();
            String token = store.getString("token", null);
            // Only the token decides whether a session exists; other fields that are missing come
            // back as null, and lastAuth as 0.
            return token == null ? null : new Session(token, store.getString("username", null),
                    store.getString("userId", null), store.getString("accountId", null), store.getLong("lastAuth", 0));
        }

        private Session activate(Session session) {
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once, so a getActiveSession() right after this call sees the new session.
            sessionStore().edit().putString("token", session.getToken()).putString("username", session.getUsername())
                    .putString("userId", session.getUserId()).putString("accountId", session.getAccountId())
                    .putLong("lastAuth", session.getLastAuthenticationAt()).apply();
            return session;
        }

        private void endSession() {
            // Removes every key in the session file, so getActiveSession() returns null
            // afterwards.
            sessionStore().edit().clear().apply();
        }

        /** Unit when a stored session exists, null otherwise. */
        public BaseRequest<Unit> canAutoLogin() {
            // Checks local storage only; the token is not sent to the server here, so it may still
            // be rejected later by autoLogin().
            return new BaseRequest<>(() -> getActiveSession() != null ? Unit.INSTANCE : null);
        }

        /** The stored session once the platform accepts its token; an expired session is ended. */
        public BaseRequest<Session> autoLogin() {
            return new BaseRequest<>(() -> {
                Session session = getActiveSession();
                if (session == null) {
                    return null;
                }
                // Any null grant, not only an expiry, clears the stored session before null is
                // returned.
                if (server().validateToken(session.getToken()) == null) {
                    endSession();
                    return null;
                }
                return session;
            });
        }

        /** Sign-in; null when refused. */
        public BaseRequest<Session> login(String email, String password) {
            return new BaseRequest<>(() -> {
                // A granted session uses the grant's email as the user name and the current time
                // as the last authentication time. It is stored as the active session before it is
                // returned.
                PlatformServer.Grant grant = server().signIn(email, password);
                return grant == null ? null : activate(
                        new Session(grant.token, grant.email, grant.userId, grant.accountId, System.currentTimeMillis()));
            });
        }

        /** A session for the token under the given user name, not yet active; null for an unknown token. */
        public BaseRequest<Session> validateToken(String user, String token) {
            return new BaseRequest<>(() -> {
                PlatformServer.Grant grant = server().validateToken(token);
                // Nothing is stored here; passing the result to prepareLogin makes it the active
                // session.
                return grant == null ? null
                        : new Session(token, user, grant.userId, grant.accountId, System.currentTimeMillis());
            });
        }

        /** Makes the session the active one, optionally requesting a community sync. */
        public BaseRequest<Session> prepareLogin(Session session, boolean requestSync) {
            return new BaseRequest<>(() -> {
                // A null session, such as one from a failed validateToken, passes through as null
                // and leaves the store untouched.
                if (session == null) {
                    return null;
                }
                activate(session);
                if (requestSync) {
                    // The community sync runs asynchronously inside RepositoryManager, so this
                    // request can return before the sync finishes.
                    RepositoryManager.instance(context).requestCommunitySync();
                }
                return session;
            });
        }

        /** The signed-in user's profile, null when signed out. */
        public BaseRequest<User> loadProfile() {
            return new BaseRequest<>(() -> {
                Session session = getActiveSession();
                // A null json, caused either by having no session or by no reply from the server,
                // yields null. The lenient mapper ignores unknown profile fields.
                String json = session == null ? null : server().profile(session.getToken());
                return json == null ? null : ObjectMappers.getSharedMapper().readValue(json, User.class);
            });
        }

        /** Deletes the profile on the platform and ends the session; null when signed out or refused. */
        public BaseRequest<Unit> deleteProfile() {
            return new BaseRequest<>(() -> {
                Session session = getActiveSession();
                // The session is ended only after the server confirms the deletion; a refusal
                // leaves the local session in place.
                if (session == null || !server().deleteProfile(session.getToken())) {
                    return null;
                }
                endSession();
                return Unit.INSTANCE;
            });
        }

        /** Revokes the token and ends the session. */
        public BaseRequest<Unit> logout() {
            return new BaseRequest<>(() -> {
                Session session = getActiveSession();
                if (session != null) {
                    // The result of signOut is ignored, and the local session is cleared even when
                    // signed out. If signOut throws, endSession is skipped and sync() returns
                    // null.
                    server().signOut(session.getToken());
                }
                endSession();
                return Unit.INSTANCE;
            });
        }
    }
}
