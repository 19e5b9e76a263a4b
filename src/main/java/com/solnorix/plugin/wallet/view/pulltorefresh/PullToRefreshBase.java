/*
 * Wraps a scrolling view so that pulls at its edges start a reload or a next-page load.
 * onInterceptTouchEvent decides when to take a gesture from the wrapped view, and onTouchEvent
 * follows it. Both start a drag through startDragIfPulled, then pullEvent turns finger distance
 * into this layout's scrollY and moves between states. Negative scrollY uncovers the header and
 * positive scrollY the footer. On release, setState(REFRESHING) scrolls the loading layout into
 * view and calls the listener; onRefreshComplete goes back to RESET and scrolls back to 0.
 * onSizeChanged sizes the loading layouts and sets the padding that hides them.
 */
package com.solnorix.plugin.wallet.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.plugin.wallet.R;

/**
 * Wraps a scrolling view so that pulling past its start asks for a reload and pulling past its end
 * asks for the next page. The loading layouts sit above and below the view, outside the visible
 * area; a pull scrolls this layout to uncover them. Releasing beyond the loading layout's height
 * starts refreshing and calls the listener; {@link #onRefreshComplete()} ends it.
 *
 * @param <T> the view that scrolls
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * A pull moves the layout by half the finger's distance.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of every animation run by smoothScrollTo.
     */
    private static final int SMOOTH_SCROLL_DURATION = 200;

    /**
     * Which pulls refresh. The values are those of the ptrMode attribute.
     */
    public enum Mode {
        DISABLED(0x0),
        PULL_FROM_START(0x1),
        PULL_FROM_END(0x2),
        BOTH(0x3),
        MANUAL_REFRESH_ONLY(0x4);

        private final int intValue;

        Mode(int intValue) {
            this.intValue = intValue;
        }

        /**
         * Any value not listed here gives PULL_FROM_START.
         */
        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.intValue == value) {
                    return mode;
                }
            }
            return getDefault();
        }

        static Mode getDefault() {
            return PULL_FROM_START;
        }

        /**
         * DISABLED and MANUAL_REFRESH_ONLY permit neither pull, so both touch handlers return
         * false at once and no pull starts.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * RESET is idle; PULL_TO_REFRESH means pulled less than the loading content;
     * RELEASE_TO_REFRESH means pulled past it; REFRESHING lasts until onRefreshComplete.
     */
    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /**
     * Pull down (from the start) asks for a reload, pull up (from the end) for more.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    private Mode mode;
    // The direction of the pull or refresh under way
    private Mode currentMode;
    private State state;
    private OnRefreshListener2<T> onRefreshListener;

    /**
     * The least movement the platform treats as a drag rather than a tap.
     */
    private int touchSlop;
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Y at the down event; pullEvent measures the whole pull from here, while lastMotionY follows
     * the finger.
     */
    private float initialMotionY;
    private boolean isBeingDragged;
    /**
     * Set in onSizeChanged and 0 before that, so setHeaderScroll clamps every scroll to 0 until
     * the first size.
     */
    private int maxPullScroll;
    /**
     * The one running scroll animation; smoothScrollTo cancels it before starting another.
     */
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        state = State.RESET;

        // With null attrs there is no value, so the default mode applies.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = a.hasValue(R.styleable.PullToRefresh_ptrMode)
                ? Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0)) : Mode.getDefault();
        currentMode = Mode.PULL_FROM_START;
        a.recycle();

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        headerLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
        footerLayout = new LoadingLayout(context, Mode.PULL_FROM_END);

        // Header and footer start with height 0 until onSizeChanged gives them one; the wrapper's
        // weight gives it the rest of the height.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Builds the view that scrolls. Called from the constructor, before subclass fields are set.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true when the view shows its very start, so a pull down may begin
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * @return true when the view shows its very end, so a pull up may begin
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    /**
     * A refresh under way goes on; the new mode applies to the next pull.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Ends the refreshing state and hides the loading layout. Does nothing when not refreshing.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            // RESET runs onReset, which hides the loading layouts again.
            setState(State.RESET);
        }
    }

    /**
     * @return the direction of the current (or last) refresh
     */
    protected final Mode getCurrentMode() {
        return currentMode;
    }

    /**
     * DISABLED and MANUAL_REFRESH_ONLY are never ready.
     */
    private boolean isReadyForPull() {
        switch (mode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mode.permitsPullFromStart() && !mode.permitsPullFromEnd()) {
            return false;
        }

        final int action = event.getActionMasked();
        // The end of a gesture clears the drag flag and is not intercepted, so the wrapped view
        // gets its up or cancel.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once dragging, every later event is taken, so it reaches onTouchEvent instead of the
        // child.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // While refreshing, the view keeps still.
                if (isRefreshing()) {
                    // Moves are taken while refreshing, and onTouchEvent consumes them, so the
                    // wrapped view does not scroll.
                    return true;
                }
                startDragIfPulled(event);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    // The down itself is not taken, so the wrapped view still gets it and can
                    // handle taps or its own scrolling.
                    isBeingDragged = false;
                }
                break;
            }
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullFromStart() && !mode.permitsPullFromEnd()) {
            return false;
        }
        if (isRefreshing()) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // The gesture comes here directly when no child took it (nothing to intercept).
                if (!isBeingDragged) {
                    startDragIfPulled(event);
                } else {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    // pullEvent uses the lastMotionY just stored.
                    pullEvent();
                }
                return isBeingDragged;
            }
            case MotionEvent.ACTION_DOWN: {
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    // Taking the down makes the later moves of this gesture come here.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A pull past the threshold refreshes only with a listener set; otherwise the
                    // pull is reset and scrolls back.
                    if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else if (isRefreshing()) {
                        smoothScrollTo(0);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Starts a drag once the finger has moved beyond the touch slop, mostly vertically, in a
     * direction the mode allows and the view is ready for.
     */
    private void startDragIfPulled(MotionEvent event) {
        if (!isReadyForPull()) {
            return;
        }
        final float y = event.getY();
        final float x = event.getX();
        final float diff = y - lastMotionY;
        final float absDiff = Math.abs(diff);
        // Movement is measured from the down point, since lastMotionY is not updated before a drag
        // starts. With a slop of 8, dy 12 and dx 5 starts a drag; dy 12 and dx 15 does not.
        if (absDiff > touchSlop && absDiff > Math.abs(x - lastMotionX)) {
            // A positive diff is a finger moving down, which uncovers the header at the start.
            if (mode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
                currentMode = Mode.PULL_FROM_START;
            } else if (mode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
                currentMode = Mode.PULL_FROM_END;
            } else {
                return;
            }
            // initialMotionY stays at the down point, so pullEvent's distance includes the slop
            // already moved.
            lastMotionY = y;
            lastMotionX = x;
            isBeingDragged = true;
        }
    }

    /**
     * Follows the finger: uncovers the loading layout and switches between "pull" and "release"
     * once the pull passes the loading layout's height.
     */
    private void pullEvent() {
        final int newScroll;
        final int itemDimension;
        if (currentMode == Mode.PULL_FROM_END) {
            // From the end, only upward movement counts: 300 px up gives 150; movement the other
            // way gives 0.
            newScroll = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
            itemDimension = footerLayout.getContentSize();
        } else {
            // From the start, the pull is negative: 300 px down gives -150.
            newScroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
            itemDimension = headerLayout.getContentSize();
        }

        setHeaderScroll(newScroll);

        // A scroll of 0 leaves the state as it was.
        if (newScroll != 0 && !isRefreshing()) {
            // With content 120 px tall, a scroll of -150 means release and -100 means pull.
            if (Math.abs(newScroll) > itemDimension) {
                // The state is set only when it changes, so labels and arrow are not reapplied on
                // every move.
                if (state != State.RELEASE_TO_REFRESH) {
                    setState(State.RELEASE_TO_REFRESH);
                }
            } else if (state != State.PULL_TO_REFRESH) {
                setState(State.PULL_TO_REFRESH);
            }
        }
    }

    /**
     * The state is stored first, so isRefreshing is already true when the listener runs, and a
     * synchronous onRefreshComplete from it takes effect.
     */
    private void setState(State state) {
        this.state = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                getLoadingLayout(currentMode).pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                getLoadingLayout(currentMode).releaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                if (onRefreshListener != null) {
                    if (currentMode == Mode.PULL_FROM_END) {
                        onRefreshListener.onPullUpToRefresh(this);
                    } else {
                        onRefreshListener.onPullDownToRefresh(this);
                    }
                }
                break;
        }
    }

    /**
     * Every mode other than PULL_FROM_END maps to the header.
     */
    private LoadingLayout getLoadingLayout(Mode direction) {
        return direction == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    /**
     * Shows the refreshing loading layout. A subclass may show its own instead.
     */
    protected void onRefreshing() {
        if (currentMode == Mode.PULL_FROM_END) {
            footerLayout.refreshing();
            // Scrolling to exactly the content height leaves just the spinner and text in view
            // while refreshing.
            smoothScrollTo(footerLayout.getContentSize());
        } else {
            headerLayout.refreshing();
            smoothScrollTo(-headerLayout.getContentSize());
        }
    }

    /**
     * Hides the loading layouts again.
     */
    protected void onReset() {
        // Both layouts are reset whatever the direction of the last pull.
        isBeingDragged = false;
        headerLayout.reset();
        footerLayout.reset();
        smoothScrollTo(0);
    }

    protected final void setHeaderScroll(int value) {
        // A pull can uncover no more than the loading layouts' height.
        value = Math.max(-maxPullScroll, Math.min(maxPullScroll, value));
        scrollTo(0, value);
    }

    protected final void smoothScrollTo(int scrollValue) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // The previous animation is cancelled even when no new one is needed, so nothing keeps
        // moving the layout.
        if (getScrollY() == scrollValue) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollValue);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setHeaderScroll, so the clamp applies here too.
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The loading layouts are as tall as the farthest pull and lie outside the padding, so
        // that only a pull shows them; the wrapped view keeps this layout's own height.
        maxPullScroll = Math.round(h / FRICTION);
        setPadding(getPaddingLeft(), -maxPullScroll, getPaddingRight(), -maxPullScroll);
        headerLayout.setHeight(maxPullScroll);
        footerLayout.setHeight(maxPullScroll);
        // Posted, so the new heights and padding are laid out in a later pass rather than within
        // the layout that reported the size.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Arrow, spinner and text shown at the start or end while pulling and refreshing. The content
     * sits at the edge next to the wrapped view.
     */
    static class LoadingLayout extends FrameLayout {

        /**
         * Its height is the threshold a pull must pass.
         */
        private final View innerLayout;
        private final ImageView imageView;
        private final View progressView;
        private final TextView textView;

        /**
         * The footer's arrow is turned 180 degrees so it points the other way from the header's.
         */
        private final float imageRotation;
        private final String pullLabel;
        private final String refreshingLabel;
        private final String releaseLabel;

        LoadingLayout(Context context, Mode mode) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.ptr_header_vertical, this);
            innerLayout = findViewById(R.id.ptr_fl_inner);
            imageView = (ImageView) findViewById(R.id.ptr_image);
            progressView = findViewById(R.id.ptr_progress);
            textView = (TextView) findViewById(R.id.ptr_text);

            LayoutParams lp = (LayoutParams) innerLayout.getLayoutParams();
            if (mode == Mode.PULL_FROM_END) {
                lp.gravity = Gravity.TOP;
                imageRotation = 180f;
                pullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
                refreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
                releaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
            } else {
                lp.gravity = Gravity.BOTTOM;
                imageRotation = 0f;
                pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
                refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
                releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
            }
            innerLayout.setLayoutParams(lp);
            // A new layout starts with the pull label, the arrow showing and the spinner hidden.
            reset();
        }

        void setHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Without a parent there are no layout params, and the height stays unchanged.
            if (lp != null) {
                lp.height = height;
                requestLayout();
            }
        }

        /**
         * @return the height of the arrow and text, which a pull must pass to refresh
         */
        int getContentSize() {
            // This is 0 before layout, so until then any pull that moves the layout counts as past
            // the threshold.
            return innerLayout.getHeight();
        }

        void reset() {
            textView.setText(pullLabel);
            imageView.setVisibility(VISIBLE);
            imageView.setRotation(imageRotation);
            progressView.setVisibility(GONE);
        }

        void pullToRefresh() {
            textView.setText(pullLabel);
            imageView.setRotation(imageRotation);
        }

        void releaseToRefresh() {
            textView.setText(releaseLabel);
            // The arrow turns half a turn from its base to show that releasing will refresh.
            imageView.setRotation(imageRotation + 180f);
        }

        void refreshing() {
            textView.setText(refreshingLabel);
            // INVISIBLE keeps the arrow's space in the layout while the spinner shows.
            imageView.setVisibility(INVISIBLE);
            progressView.setVisibility(VISIBLE);
        }
    }
}
