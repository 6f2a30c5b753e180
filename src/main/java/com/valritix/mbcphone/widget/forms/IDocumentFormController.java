package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;

import com.valritix.mbcphone.structures.BaseDocument;

/**
 * Form controller of a document: DocumentLoadTask hands it the loaded document or the failure.
 */
public interface IDocumentFormController extends IFormController {

    void onLoadDocumentDone(BaseDocument document);

    void onLoadDocumentFailed(Bundle errorData);
}
