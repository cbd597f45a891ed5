/*
 * Lists the stored apps as view items, one AppItem per row from the app DAO, each built with the
 * service's context. Unlike the other services it does not extend ParentService and posts no
 * events.
 */
package sytazo.messages.bean;

import sytazo.messages.dao.AppDao;
import sytazo.messages.item.AppItem;
import sytazo.messages.model.App;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The apps that asked for access to the messages.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppService {

    private Context context;

    @Bean
    public AppDao appDao;

    public AppService(Context context) {
        this.context = context;
    }

    public List<AppItem> getAppItems() {
        List<AppItem> appItems = new ArrayList<AppItem>();
        for (App app : appDao.findAll()) {
            AppItem appItem = new AppItem(context);
            appItem.setApp(app);
            appItems.add(appItem);
        }
        return appItems;
    }

}
