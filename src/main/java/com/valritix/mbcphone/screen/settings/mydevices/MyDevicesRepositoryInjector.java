/*
 * Sets the repository's package-visible api field, which requestDevices uses to send documents.
 */
package com.valritix.mbcphone.screen.settings.mydevices;

import app.client.DocumentManager;

public final class MyDevicesRepositoryInjector {
  public static void injectApi(MyDevicesRepository target, DocumentManager api) {
    target.api = api;
  }
}
