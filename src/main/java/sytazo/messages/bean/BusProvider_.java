package sytazo.messages.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusProvider_
    extends BusProvider
{

    private static BusProvider_ instance_;
    private Context context_;

    private BusProvider_(Context context) {
        super();
        context_ = context;
    }

    /**
     * Built once, on first call, and shared by every bean, fragment and activity, so they all
     * post to and register with the same bus.
     */
    public static BusProvider_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BusProvider_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
