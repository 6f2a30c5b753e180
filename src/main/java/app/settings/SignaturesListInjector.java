/*
 * Assigns the DocumentManager field that SignaturesListPresenter sends its list requests through.
 */
package app.settings;

import app.client.DocumentManager;

public final class SignaturesListInjector {
  public static void injectClient(SignaturesListPresenter instance, DocumentManager client) {
    instance.client = client;
  }
}
