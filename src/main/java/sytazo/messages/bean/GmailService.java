package sytazo.messages.bean;

import android.content.Context;

import org.androidannotations.annotations.EBean;

/**
 * Injected into EmailActivity, which calls none of its members yet.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GmailService {

    public GmailService(Context context) {
    }

}
