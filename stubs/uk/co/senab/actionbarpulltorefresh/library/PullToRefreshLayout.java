/*
 * Stand-in for ActionBar-PullToRefresh's layout, which no registry here serves: only what this
 * app calls, written from its calls. A downward pull from the top of its content, past a
 * threshold, shows a progress bar at its top and starts the listener's refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullToRefreshLayout extends FrameLayout {

    /**
     * This stub starts a refresh after a fixed 64dp pull, while the library measures the pull
     * against a fraction of the view's height.
     */
    private static final int THRESHOLD_DP = 64;

    private final ProgressBar progressBar;
    private final int touchSlop;
    private final float threshold;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        // This stub puts its progress bar at the top of the layout itself, while the library shows
        // its refresh header over the action bar.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            progressBar.bringToFront();
        }
    }

    private boolean isContentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressBar && child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return listener != null && !refreshing && event.getY() - downY > touchSlop && isContentAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null && !refreshing
                && event.getY() - downY > threshold && isContentAtTop()) {
            setRefreshing(true);
            listener.onRefreshStarted(this);
        }
        return true;
    }

}
