/*
 * Assigns SendDocumentTask's package-private AppContext and CookieStore fields; AppComponent calls
 * both while injecting a task.
 */
package app.client;

public final class SendDocumentTaskInjector {
  public static void setAppContext(
      SendDocumentTask sendDocumentTask, AppContext appContext) {
    sendDocumentTask.appContext = appContext;
  }

  public static void setCookieStore(
      SendDocumentTask sendDocumentTask, CookieStore cookieStore) {
    sendDocumentTask.cookieStore = cookieStore;
  }
}
