/*
 * Assigns each view field of CancellationRequestViewHolder by finding its id in the source view
 * and checking its class. The constructor does all the work, and unbind changes nothing.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class CancellationRequestViewHolder_ViewBinding implements Unbinder {
    public CancellationRequestViewHolder_ViewBinding(CancellationRequestViewHolder target, View source) {
        // An id that is not found, or a view of another class, throws, and the quoted field name
        // appears in the message.
        target.documentTypeNumber = Utils.findRequiredViewAsType(source, R.id.documentTypeNumber, "field 'documentTypeNumber'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.documentDate = Utils.findRequiredViewAsType(source, R.id.documentDate, "field 'documentDate'", TextView.class);
        // The view under this id must be a Button.
        target.mainActionBtn = Utils.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
        target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
        target.cancelDocNumber = Utils.findRequiredViewAsType(source, R.id.cancelDocNumber, "field 'cancelDocNumber'", TextView.class);
        target.cancelDocumentDate = Utils.findRequiredViewAsType(source, R.id.cancelDocumentDate, "field 'cancelDocumentDate'", TextView.class);
        target.cancelDocumentType = Utils.findRequiredViewAsType(source, R.id.cancelDocumentType, "field 'cancelDocumentType'", TextView.class);
        target.cancelDocMandatoryFields = Utils.findRequiredViewAsType(source, R.id.cancelDocMandatoryFields, "field 'cancelDocMandatoryFields'", TextView.class);
        target.cancelDocNotification = Utils.findRequiredViewAsType(source, R.id.cancelDocNotification, "field 'cancelDocNotification'", TextView.class);
    }

    /**
     * Fields remain set after unbind.
     */
    @Override
    public void unbind() {
    }
}
