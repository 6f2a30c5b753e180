/*
 * Assigns a DocumentManager to a PushSettingsService's documentService field from this package.
 */
package com.valritix.mbcphone.push;

import app.client.DocumentManager;

public final class PushSettingsServiceHelper {
    public static void setDocumentService(PushSettingsService target, DocumentManager service) {
        target.documentService = service;
    }
}
