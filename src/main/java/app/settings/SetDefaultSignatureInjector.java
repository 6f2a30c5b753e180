/*
 * Assigns the presenter's package-private DocumentManager field from outside its constructor.
 */
package app.settings;

import app.client.DocumentManager;

public final class SetDefaultSignatureInjector {
  public static void injectClient(SetDefaultSignaturePresenter instance, DocumentManager client) {
    instance.client = client;
  }
}
