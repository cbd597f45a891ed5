/*
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener, which no registry here serves:
 * only what this app calls, written from its calls.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /**
     * Called once when a pull past the threshold starts a refresh.
     */
    void onRefreshStarted(View view);

}
