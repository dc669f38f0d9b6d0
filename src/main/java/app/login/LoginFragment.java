/*
 * Builds its sign-in form in code: a toolbar, email and password fields, a button and a status
 * line, stacked in a vertical LinearLayout. Tapping the button sends the credentials to the SDK's
 * user login asynchronously. The result callback enables the button again and shows a failure text
 * when there is no session. On success it may request a community sync, and then it either stays
 * and names the signed-in user or pops this screen, as the arguments from newInstance decide.
 */
package app.login;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zendelix.navigation.R;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.showcase.framework.ModuleFragment;

/** Email and password sign-in through the SDK; on success it goes back to the previous screen. */
public class LoginFragment extends ModuleFragment {

    private static final String ARG_KEEP_OPEN = "keep_open";
    private static final String ARG_ORIGIN = "origin";

    private EditText email;
    private EditText password;
    private Button button;
    private TextView status;

    public static LoginFragment newInstance(boolean keepOpen, LoginOrigin origin) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_KEEP_OPEN, keepOpen);
        // The origin is stored as its enum name. onSignedIn compares that string with
        // LoginOrigin.COMMUNITY.name() instead of converting it back to an enum.
        args.putString(ARG_ORIGIN, origin.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        Toolbar toolbar = new Toolbar(context);
        toolbar.setTitle(R.string.screens_sign_in);
        setupToolbar(toolbar);
        email = new EditText(context);
        email.setHint(R.string.screens_email);
        // This input type brings up an email keyboard. Whitespace is removed only when signing in.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(context);
        password.setHint(R.string.screens_password);
        // The password variation works only together with TYPE_CLASS_TEXT, and it masks the typed
        // characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button = new Button(context);
        button.setText(R.string.screens_sign_in);
        button.setOnClickListener(v -> signIn());
        status = new TextView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Views are added top to bottom in this order. None gets explicit layout params, so each
        // one takes the vertical LinearLayout's defaults.
        for (View view : new View[]{toolbar, email, password, button, status}) {
            layout.addView(view);
        }
        return layout;
    }

    private void signIn() {
        // Disabling the button keeps a second tap from starting another login while one is
        // running. onSignedIn enables it again for both a null and a real session.
        button.setEnabled(false);
        status.setText(null);
        // Only the address is trimmed. The password is sent exactly as typed.
        String address = email.getText().toString().trim();
        oax().communityX().user().login(address, password.getText().toString()).async(this::onSignedIn);
    }

    private void onSignedIn(@Nullable Session session) {
        // The login can finish after the fragment has left its host, and then the views and
        // arguments are not touched.
        if (!isAdded()) {
            return;
        }
        button.setEnabled(true);
        if (session == null) {
            status.setText(R.string.screens_sign_in_failed);
            return;
        }
        // A missing origin argument gives null, which never equals the name, so no sync is
        // requested.
        if (LoginOrigin.COMMUNITY.name().equals(requireArguments().getString(ARG_ORIGIN))) {
            RepositoryManager.instance(requireContext()).requestCommunitySync();
        }
        // With keepOpen true, the status line shows the signed-in user name and the screen stays.
        // With false, this screen is popped from the parent's back stack.
        if (requireArguments().getBoolean(ARG_KEEP_OPEN)) {
            status.setText(getString(R.string.screens_signed_in_as, session.getUsername()));
        } else {
            getParentFragmentManager().popBackStack();
        }
    }
}
