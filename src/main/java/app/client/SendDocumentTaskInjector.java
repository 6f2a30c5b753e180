package app.client;

/**
 * Sets the package-private fields that SendDocumentTask reads in sendRequest.
 */
public final class SendDocumentTaskInjector {
  public static void setDocumentService(
      SendDocumentTask sendDocumentTask, AppContext documentService) {
    sendDocumentTask.documentService = documentService;
  }

  public static void setSessionProvider(
      SendDocumentTask sendDocumentTask, CookieStore sessionProvider) {
    sendDocumentTask.sessionProvider = sessionProvider;
  }
}
