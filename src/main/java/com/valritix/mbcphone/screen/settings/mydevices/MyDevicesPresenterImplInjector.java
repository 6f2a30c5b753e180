/*
 * Sets the presenter's package-visible model field, which refresh and attachView read.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import app.client.AppContext;

public final class MyDevicesPresenterImplInjector {
  public static void injectModel(MyDevicesPresenterImpl target, AppContext model) {
    target.model = model;
  }
}
