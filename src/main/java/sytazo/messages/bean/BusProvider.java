/*
 * Wraps one Otto bus that accepts posts from any thread, and moves posts made off the main thread
 * onto the main looper, so subscribers run on the main thread.
 */
package sytazo.messages.bean;

import sytazo.messages.model.event.Event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.androidannotations.annotations.EBean;

/**
 * The app's event bus. Events posted from any thread are delivered on the main thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BusProvider {

    /**
     * ThreadEnforcer.ANY lets register, unregister and post run on any thread; which thread
     * delivers is decided in post below.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void register(Object object) {
        bus.register(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    public void post(final Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            // Off the main thread the post is queued and runs later, after the caller has moved
            // on; on the main thread delivery happens before post returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }

}
