package app.membership;

import android.content.Context;

import com.zendelix.navigation.R;

/** Whether the membership screen is offered: the app's membership__enabled flag. */
public final class MembershipFeature {

    private MembershipFeature() {
    }

    public static boolean isAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.membership__enabled);
    }
}
