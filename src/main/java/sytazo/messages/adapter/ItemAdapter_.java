/*
 * Builds ItemAdapter instances and injects busProvider from BusProvider_. rebind re-injects using
 * a new context; ItemAdapter's own view-building context is unchanged.
 */
package sytazo.messages.adapter;

import sytazo.messages.bean.BusProvider_;

import android.content.Context;

public final class ItemAdapter_ extends ItemAdapter {
  
  private Context context_;
  
  private ItemAdapter_(Context context) {
    super(context);
    context_ = context;
    init_();
  }
  
  public static ItemAdapter_ getInstance_(Context context) {
    return new ItemAdapter_(context);
  }
  
  private void init_() {
    busProvider = BusProvider_.getInstance_(context_);
  }
  
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
  
}
