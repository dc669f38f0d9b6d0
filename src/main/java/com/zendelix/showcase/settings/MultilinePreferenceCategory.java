/*
 * Changes only how a preference category's summary is drawn: after the usual binding, it lifts the
 * single-line, line-count and ellipsis limits so long summaries wrap in full.
 */
package com.zendelix.showcase.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

/** A category whose summary shows all its lines instead of one. */
public class MultilinePreferenceCategory extends PreferenceCategory {

    public MultilinePreferenceCategory(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // Rows bound without a summary view are left as they are.
        if (summary != null) {
            summary.setSingleLine(false);
            summary.setMaxLines(Integer.MAX_VALUE);
            summary.setEllipsize(null);
        }
    }
}
