/*
 * Bridges an actions dialog to a MyDocsListPresenter: a selection is cast to DocumentTypeItem and
 * passed to MyDocsListPresenter.selectItem, and a cancel re-attaches this callback through
 * DialogHelper.
 */
package com.valritix.mbcphone.widget.presenter;

import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.dialogs.DialogHelper;

public final class DocsListDialogCallback implements ActionsDialog.ActionsDialogListener {

    public final MyDocsListPresenter presenter;

    public DocsListDialogCallback(MyDocsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCancel() {
        DialogHelper.attachListener(this);
    }

    @Override
    public final void onSelect(Object data) {
        MyDocsListPresenter.selectItem(presenter, (MyDocsListPresenter.DocumentTypeItem) data);
    }

}
