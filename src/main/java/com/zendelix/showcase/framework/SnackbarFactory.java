package com.zendelix.showcase.framework;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.snackbar.Snackbar;

/** Makes the app's snackbars. */
public final class SnackbarFactory {

    private SnackbarFactory() {
    }

    /**
     * An indefinite snackbar stays until dismissed, otherwise it is long. A non-zero iconRes is
     * drawn before the text; error tints the bar with the theme's error colour.
     */
    public static Snackbar create(Context context, View view, String text, boolean indefinite, int iconRes, boolean error) {
        Snackbar snackbar = Snackbar.make(view, text, indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
        if (iconRes != 0) {
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
            textView.setCompoundDrawablePadding(Math.round(8 * context.getResources().getDisplayMetrics().density));
        }
        if (error) {
            snackbar.setBackgroundTint(MaterialColors.getColor(view, com.google.android.material.R.attr.colorError));
        }
        return snackbar;
    }
}
