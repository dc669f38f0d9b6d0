/*
 * position holds the handle's top and drives the layout: onLayout places the handle there and the
 * content right below it, and setPosition moves both between layouts. moveTo changes opened at
 * once, then jumps or animates position toward the target. settle reports a change to a listener
 * only when it differs from the last one reported. A down on the handle is intercepted; once past
 * the touch slop it drags the handle between the two targets, and on release the drawer animates
 * to the nearer end, or toggles on a tap.
 */
package com.zendelix.framework.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A vertical drawer: the first child is the handle, the second the content below it. Closed, the handle
 * sits at the bottom edge and the content is below the drawer; opened, the handle's top is at
 * expandedOffset and the content fills the rest. Tapping or dragging the handle moves it unless locked.
 */
public class SlidingDrawer extends ViewGroup {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private static final long ANIMATION_MS = 250;

    private final int touchSlop;
    private int expandedOffset;
    private boolean opened;
    private boolean announced; // the state last reported to the listeners
    private boolean locked;
    /**
     * True from an intercepted down on the handle until up or cancel. While it is set, layout
     * keeps the dragged position.
     */
    private boolean tracking;
    /**
     * Set once the finger has moved beyond the touch slop; it tells a drag from a tap.
     */
    private boolean moved;
    private float downY;
    /**
     * The distance from the handle's top to the finger, so the handle keeps its place under the
     * finger while dragging.
     */
    private float grabOffset;
    /**
     * The handle's current top, in this view's coordinates.
     */
    private int position;
    private ValueAnimator animator;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public SlidingDrawer(Context context) {
        this(context, null);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public int getExpandedOffset() {
        return expandedOffset;
    }

    public void setExpandedOffset(int expandedOffset) {
        // Takes effect at the next layout; updatePosition requests one.
        this.expandedOffset = expandedOffset;
    }

    /** Re-measures and puts the handle where the current state wants it (after an offset change). */
    public void updatePosition() {
        stopAnimation();
        requestLayout();
        invalidate();
    }

    public void open() {
        moveTo(true, false);
    }

    public void close() {
        moveTo(false, false);
    }

    public void animateOpen() {
        moveTo(true, true);
    }

    public void animateClose() {
        moveTo(false, true);
    }

    private View handle() {
        return getChildAt(0);
    }

    private View content() {
        return getChildAt(1);
    }

    private int target(boolean open) {
        // Closed, the handle's bottom meets this view's bottom: a height of 800 with a 100 px
        // handle gives 700.
        return open ? expandedOffset : getHeight() - handle().getMeasuredHeight();
    }

    private void moveTo(boolean open, boolean animate) {
        boolean running = animator != null && animator.isRunning();
        // A repeated request toward the state already being animated keeps the running animation.
        // A request in the other direction cancels it and starts again from the current position.
        if (open == opened && running) {
            return; // already on its way there
        }
        stopAnimation();
        opened = open;
        // Before the first layout only the state changes, and onLayout later places the handle at
        // the target.
        if (!animate || !isLaidOut()) {
            if (isLaidOut()) {
                setPosition(target(open));
            }
            settle();
            return;
        }
        animator = ValueAnimator.ofInt(position, target(open));
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> setPosition((Integer) a.getAnimatedValue()));
        // cancel() also fires onAnimationEnd. The flag stops a cancelled run from reporting, and
        // the call that cancelled it takes over.
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settle();
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Reports a finished state change once; an open reverted before it ended reports nothing. */
    private void settle() {
        if (opened == announced) {
            return;
        }
        announced = opened;
        if (opened && openListener != null) {
            openListener.onDrawerOpened();
        } else if (!opened && closeListener != null) {
            closeListener.onDrawerClosed();
        }
    }

    private void setPosition(int top) {
        View handle = handle();
        position = top;
        // Moves the children by offsets instead of a new layout; the content follows the handle's
        // new bottom.
        handle.offsetTopAndBottom(top - handle.getTop());
        content().offsetTopAndBottom(handle.getBottom() - content().getTop());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View handle = handle();
        // The handle is measured with the parent's specs, so its height can be at most the
        // drawer's height.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        // The content gets the height left below the open handle, never less than zero: a height
        // of 800, an offset of 200 and a 100 px handle give 500.
        int contentHeight = Math.max(0, height - expandedOffset - handle.getMeasuredHeight());
        content().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Outside a drag or an animation, layout resets position to the current state's target, so
        // offset and size changes apply.
        if (!tracking && (animator == null || !animator.isRunning())) {
            position = target(opened);
        }
        View handle = handle();
        View content = content();
        int handleBottom = position + handle.getMeasuredHeight();
        handle.layout(0, position, handle.getMeasuredWidth(), handleBottom);
        content.layout(0, handleBottom, content.getMeasuredWidth(), handleBottom + content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // After an accepted down, later events are taken from the children for as long as
            // tracking lasts.
            return tracking;
        }
        View handle = handle();
        // Downs outside the handle's vertical bounds, or on a locked drawer, go to the children.
        if (locked || event.getY() < handle.getTop() || event.getY() >= handle.getBottom()) {
            return false;
        }
        // Grabbing the handle stops any animation where it is; opened keeps the value that
        // animation set.
        stopAnimation();
        tracking = true;
        moved = false;
        downY = event.getY();
        grabOffset = downY - handle.getTop();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            moved |= Math.abs(event.getY() - downY) > touchSlop;
            if (moved) {
                int top = (int) (event.getY() - grabOffset);
                // The handle is clamped between the open and the closed target.
                setPosition(Math.max(expandedOffset, Math.min(target(false), top)));
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            if (moved) {
                // A release above the midpoint opens: with an offset of 100 and a closed target of
                // 700 the midpoint is 400, so a top at 390 opens.
                moveTo(position < (expandedOffset + target(false)) / 2, true);
            } else if (action == MotionEvent.ACTION_UP) {
                // A tap toggles the drawer.
                moveTo(!opened, true);
            } else {
                // A cancelled tap returns the drawer to its current state.
                moveTo(opened, true);
            }
        }
        return true;
    }
}
