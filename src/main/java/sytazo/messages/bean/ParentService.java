/*
 * Gives each service its context and a bus field that the generated subclass fills; sendEvent
 * posts through that bus, and the progress pair posts a "progress" event carrying true or false.
 */
package sytazo.messages.bean;

import sytazo.messages.model.event.Event;

import android.content.Context;

import org.androidannotations.annotations.Bean;

/**
 * Base of the services: the context they work in and the events they send.
 */
public class ParentService {

    protected Context context;

    @Bean
    public BusProvider busProvider;

    public ParentService(Context context) {
        this.context = context;
    }

    public void sendEvent(Event event) {
        busProvider.post(event);
    }

    public void startProgress() {
        Event event = new Event("progress");
        event.setValue(true);
        sendEvent(event);
    }

    public void stopProgress() {
        Event event = new Event("progress");
        event.setValue(false);
        sendEvent(event);
    }

}
