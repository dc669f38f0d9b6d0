/*
 * Checks AccountWebFragment and ConnectedAccountsFragment inside MainActivity under Robolectric:
 * the URL the web view loads, the user agent picked by host, how links are routed, popup windows,
 * screen orientation and the fragment result that makes the accounts list reload. setUp builds a
 * new activity for each test, show puts a fragment in the module pane and drains the main looper,
 * and the tests then call the web view's client callbacks directly through its shadow. Sessions
 * come from signing in through OAX, and the platform_server preferences are edited or polled to
 * change profile data and see syncs.
 */
package app.travel;

import static android.content.pm.ActivityInfo.*;
import static com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.bottomsheets.BottomSheet;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.showcase.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import de.alpstein.alpregio.Neanderlandsteig.R;
import testing.Await;

@RunWith(RobolectricTestRunner.class)
public class AccountWebFragmentTest {

    private static final String PAGE = "https://example.org/account";
    /** The portal on the manifest's API server. */
    private static final String PORTAL = "https://platform-api.example.com/alpportal";
    /**
     * Result key on the activity's fragment manager; a result under it makes the accounts list
     * reload, and the web screen sets one when it stops.
     */
    private static final String KEY = "connect_account_module_fragment_refresh_connected_accounts";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FragmentManager fm;

    @Before
    public void setUp() {
        // setup takes the activity to resumed; the controller is kept so a test can pause and
        // resume it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fm = activity.getSupportFragmentManager();
    }

    private <T extends Fragment> T show(T fragment) {
        // Returns the fragment it was given once the transaction has run, so its view exists.
        activity.showFragment(fragment, null);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private WebView open(String url) {
        return show(AccountWebFragment.Companion.newInstance(url)).currentWebView();
    }

    private Session signIn() {
        // A random address gives each call its own user; sync returns the session.
        return new OAX(activity).communityX().user().login(UUID.randomUUID() + "@example.org", "secret").sync();
    }

    /** The platform stand-in's own store. */
    private SharedPreferences store() {
        return activity.getSharedPreferences("platform_server", Context.MODE_PRIVATE);
    }

    /**
     * Depth-first search for a TextView whose text equals text, in child order; null if none
     * matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void navigatorOpensPageInWebView() {
        assertEquals(PAGE, shadowOf(open(PAGE)).getLastLoadedUrl());
    }

    @Test
    public void userAgentByHost() {
        // Both social login hosts get the fixed Safari user agent, while other pages get the SDK's
        // own.
        assertEquals("Safari", open("https://www.facebook.com/login").getSettings().getUserAgentString());
        assertEquals("Safari", open("https://m.facebook.com/login").getSettings().getUserAgentString());
        assertEquals(OAX.userAgent(activity), open(PAGE).getSettings().getUserAgentString());
    }

    @Test
    public void popupWindowInBottomSheetClosedByButton() {
        WebView web = open(PAGE);
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        // Called as the page would for a popup from a user gesture, not a dialog; the fragment
        // puts a new WebView into the transport and shows it in a bottom sheet.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getDialogBehavior() instanceof BottomSheet);
        // The popup's WebView is the first child of the dialog's content view.
        assertSame(transport.getWebView(), ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
        getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectedAccountUrlRequestsSyncAndOpensConnectedAccounts() throws Exception {
        SharedPreferences store = store();
        // The sync marker is removed so its return proves that the connected-account link asked
        // for a profile sync.
        store.edit().remove("sync:USER_PROFILE").commit();
        WebView web = open(PAGE);
        // A plain link is loaded by the view itself
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/other");
        // A link on the page's own host is loaded in place.
        assertEquals("https://example.org/other", shadowOf(web).getLastLoadedUrl());

        // This link is not loaded: it asks for the sync and shows ConnectedAccountsFragment, so
        // the last loaded URL stays the one before.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://example.org/alpportal/alpportal.connected.account.ctrl?state=1");
        Await.until(() -> store.contains("sync:USER_PROFILE"));
        assertTrue(fm.findFragmentById(R.id.module_pane) instanceof ConnectedAccountsFragment);
        assertEquals("https://example.org/other", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkToAnotherHostOpensOwnScreenAndReplacedPageLeavesHistory() {
        Session session = signIn();
        WebView web = open(PAGE);
        // Completes the first page load before any link is followed.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // A link on the page's host loads in place and keeps the history
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/other", shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        // The portal reloaded with the token replaces the page before it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PORTAL + "/start");
        shadowOf(Looper.getMainLooper()).idle();
        // Signed in, a portal URL without a token is loaded again with ?token= and the session
        // token, and the history is cleared so going back skips the page before it.
        assertEquals(PORTAL + "/start?token=" + session.getToken(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        // A link to another host opens a new AccountWebFragment in the module pane instead of
        // loading in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/login");
        shadowOf(Looper.getMainLooper()).idle();
        WebView child = ((AccountWebFragment) fm.findFragmentById(R.id.module_pane)).currentWebView();
        assertNotSame(web, child);
        assertEquals("https://m.facebook.com/login", shadowOf(child).getLastLoadedUrl());
        assertEquals("Safari", child.getSettings().getUserAgentString());
    }

    @Test
    public void portalUrlWithoutTokenGetsSessionToken() {
        String portal = PORTAL + "/alpportal.connect.account.ctrl";
        // Cases: signed out, the URL loads unchanged; signed in, ?token= and the session token are
        // added; a URL that already has a token keeps it; another host with the same path gets
        // none.
        assertEquals(portal, shadowOf(open(portal)).getLastLoadedUrl());
        Session session = signIn();
        assertEquals(portal + "?token=" + session.getToken(), shadowOf(open(portal)).getLastLoadedUrl());
        assertEquals(portal + "?token=abc", shadowOf(open(portal + "?token=abc")).getLastLoadedUrl());
        // Another host gets no token
        assertEquals("https://example.org/alpportal/start", shadowOf(open("https://example.org/alpportal/start")).getLastLoadedUrl());
    }

    @Test
    public void orientationOnResumeAndPause() {
        open(PAGE);
        // Resume locks to sensor portrait, or to sensor landscape with landscape qualifiers; pause
        // sets it back to unspecified.
        assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        controller.pause();
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.resume();
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void refreshResultOnStopReloadsConnectedAccounts() throws Exception {
        Session session = signIn();
        ConnectedAccountsFragment accounts = show(new ConnectedAccountsFragment());
        // The empty-list text shows once the first load has finished.
        Await.until(() -> find(accounts.getView(), activity.getString(R.string.travel_no_connected_accounts)) != null);

        // An account connected in the portal shows once the result arrives
        String profileKey = "profile:" + session.getUserId();
        // Edits the stored profile JSON so connectedAccounts holds one entry; only an exact empty
        // array is replaced.
        store().edit().putString(profileKey, store().getString(profileKey, "")
                .replace("\"connectedAccounts\":[]", "\"connectedAccounts\":[\"hiking-club\"]")).commit();
        // A result set by hand is enough to make the list reload.
        fm.setFragmentResult(KEY, new Bundle());
        Await.until(() -> find(accounts.getView(), "hiking-club") != null);

        // The connect button opens the portal, which sends the result when it stops
        Bundle[] result = new Bundle[1];
        // Registered with the activity as lifecycle owner to catch the result the web screen sets.
        fm.setFragmentResultListener(KEY, activity, (key, bundle) -> result[0] = bundle);
        find(accounts.getView(), activity.getString(R.string.travel_connect_account)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.module_pane) instanceof AccountWebFragment);
        // No result yet while the portal is shown; popping it stops the fragment, which sets
        // refresh_connected_accounts to true.
        assertNull(result[0]);
        fm.popBackStackImmediate();
        assertTrue(result[0].getBoolean("refresh_connected_accounts"));
    }
}
