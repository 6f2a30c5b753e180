/*
 * Static factory that returns a new MyDevicesPresenterImpl on each call, with nothing injected
 * into it.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import di.Factory;

public final class MyDevicesPresenterProvider implements Factory {
  public static MyDevicesPresenterImpl providePresenter() {
    return new MyDevicesPresenterImpl();
  }
}
