/*
 * Gives the app table the inherited ORMLite access and adds no queries of its own.
 */
package sytazo.messages.dao;

import sytazo.messages.model.App;

import android.content.Context;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class AppDao extends OrmLiteDao<App> {

    protected AppDao(Context context) {
        super(App.class, context);
    }

}
