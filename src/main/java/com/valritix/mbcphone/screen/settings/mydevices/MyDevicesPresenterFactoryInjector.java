/*
 * Sets the factory's package-visible presenter field, the value that
 * MyDevicesPresenterFactory.create returns after injection.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

public final class MyDevicesPresenterFactoryInjector {
  public static void injectPresenter(MyDevicesPresenterFactory target,
      MyDevicesPresenterImpl presenter) {
    target.presenter = presenter;
  }
}
