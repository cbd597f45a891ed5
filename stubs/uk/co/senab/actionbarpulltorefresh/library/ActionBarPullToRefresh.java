/*
 * Stand-in for ActionBar-PullToRefresh's setup builder, which no registry here serves: only what
 * this app calls, written from its calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

import android.app.Activity;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {

        private OnRefreshListener listener;

        /**
         * Every child of the layout can be pulled; this stand-in pulls its content that way always.
         */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setOnRefreshListener(listener);
        }

    }

}
