package com.zendelix.showcase.framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/** A spinning progress indicator shown while BUSY and gone while IDLE (the start state). */
public class LoadingStateView extends ProgressBar {

    public enum State { BUSY, IDLE }

    public LoadingStateView(Context context) {
        this(context, null);
    }

    public LoadingStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setState(State.IDLE);
    }

    public void setState(State state) {
        setVisibility(state == State.BUSY ? VISIBLE : GONE);
    }
}
