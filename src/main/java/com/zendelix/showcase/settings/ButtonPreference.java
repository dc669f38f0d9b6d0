package com.zendelix.showcase.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.alpstein.alpregio.Neanderlandsteig.R;

/**
 * A preference shown as a button labelled with its title. The button has its own click listener;
 * without one, taps go through to the row.
 */
public class ButtonPreference extends Preference {

    @Nullable
    private View.OnClickListener buttonListener;

    public ButtonPreference(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_button);
    }

    public ButtonPreference(Context context) {
        this(context, null);
    }

    public void setOnButtonClickListener(@Nullable View.OnClickListener listener) {
        buttonListener = listener;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Button button = (Button) holder.findViewById(R.id.preference_button);
        button.setText(getTitle());
        button.setOnClickListener(buttonListener);
        button.setClickable(buttonListener != null);
    }
}
