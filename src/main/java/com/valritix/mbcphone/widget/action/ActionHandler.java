/*
 * Callbacks through which action code shows documents, errors, messages and dialogs, switches
 * loading and progress, and shares or prints files.
 */
package com.valritix.mbcphone.widget.action;

import android.os.Bundle;

import com.valritix.mbcphone.widget.action.model.ActionDialog;

import java.io.File;

public interface ActionHandler {

    void showDocument(String type, String id, String operation, boolean readOnly);

    void showError(String error, boolean finish);

    void showMessage(final String message);

    void shareFile(File file);

    void showDialog(ActionDialog dialog, Bundle args);

    void setLoading(boolean loading);

    void hideProgress();

    void printFile(File file);
}
