package com.valritix.mbcphone.push;

import app.client.DocumentManager;

// Sets the document manager field of the service.
public final class PushHandlingServiceHelper {

    /**
     * Writes the package-visible field directly; nothing else is set up.
     */
    public static void setDocumentService(PushHandlingService service, DocumentManager documentService) {
        service.documentClient = documentService;
    }

}
