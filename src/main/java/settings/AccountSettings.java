package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zendelix.navigation.R;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.Configuration.ApiServer;
import com.zendelix.sdk.ManifestReader;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;

/** The current account and the API server the SDK uses. */
public class AccountSettings {

    /** An account without an SDK session. */
    public static class Account {
    }

    private final Context context;

    public AccountSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public Account getAccount() {
        return new OAX(context).communityX().user().getActiveSession() != null ? new SignedInAccount() : new Account();
    }

    /**
     * Stores the server's host in the default preferences under ManifestReader.KEY_API_SERVER (where the SDK's
     * configuration reads it back) and applies it to the shared configuration.
     */
    public void useApiServer(Context context, ApiServer apiServer) {
        preferences(context).edit().putString(ManifestReader.KEY_API_SERVER, apiServer.getValue()).apply();
        Configuration base = OA.getSharedConfiguration();
        if (base == null) {
            base = ManifestReader.getConfiguration(context);
        }
        if (base != null) {
            OA.setSharedConfiguration(base.newBuilder().apiServer(apiServer).build());
        }
    }

    /**
     * The server chosen on the developer screen (applied at this start, hence its restart hint). "default" or no
     * choice drops the stored server, so the manifest's one applies.
     */
    public void useDefaultApiServer(Context context) {
        SharedPreferences preferences = preferences(context);
        String choice = preferences.getString(context.getString(R.string.preference_key_app_developer_api_server), "");
        String host = preferences.getString(context.getString(R.string.preference_key_app_developer_api_server_other_hostname), "");
        ApiServer server = null;
        if (choice.equals(context.getString(R.string.preference_value_app_developer_api_server_production))) {
            server = ApiServer.production();
        } else if (choice.equals(context.getString(R.string.preference_value_app_developer_api_server_approval))) {
            server = ApiServer.approval();
        } else if (choice.equals(context.getString(R.string.preference_value_app_developer_api_server_development))) {
            server = ApiServer.development();
        } else if (choice.equals(context.getString(R.string.preference_value_app_developer_api_server_other))
                && host != null && !host.isEmpty()) {
            server = ApiServer.custom(host);
        }
        if (server != null) {
            useApiServer(context, server);
            return;
        }
        preferences.edit().remove(ManifestReader.KEY_API_SERVER).apply();
        Configuration configuration = ManifestReader.getConfiguration(context);
        if (configuration != null) {
            OA.setSharedConfiguration(configuration);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
