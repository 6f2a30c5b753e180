/*
 * Assigns the document manager straight to the interactor's package-private field, the one marked
 * with @Inject.
 */
package com.valritix.mbcphone.screen.settings.changepassword;

import app.client.DocumentManager;

/**
 * Инъектор, внедряющий сервис документов в интерактор
 */
public final class ChangePasswordInteractorInjector {
    public static void injectDocumentService(ChangePasswordInteractor interactor, DocumentManager documentManager) {
        interactor.documentService = documentManager;
    }
}
