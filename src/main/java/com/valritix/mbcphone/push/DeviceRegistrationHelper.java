package com.valritix.mbcphone.push;

import app.client.DocumentManager;

// Sets the document manager field of the service.
public final class DeviceRegistrationHelper {

    /**
     * Writes the package-visible field directly; nothing else is set up.
     */
    public static void setDocumentService(DeviceRegistrationService service, DocumentManager documentService) {
        service.documentClient = documentService;
    }

}
