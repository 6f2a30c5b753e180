package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

public class CancellationRequestViewHolder_ViewBinding implements Unbinder {
    /**
     * Fills each field of the cancellation request holder from the source by id and type; the
     * string names the field.
     */
    public CancellationRequestViewHolder_ViewBinding(CancellationRequestViewHolder target, View source) {
        target.documentTypeNumber = ViewBinder.findRequiredViewAsType(source, R.id.documentTypeNumber, "field 'documentTypeNumber'", TextView.class);
        target.status = ViewBinder.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.documentDate = ViewBinder.findRequiredViewAsType(source, R.id.documentDate, "field 'documentDate'", TextView.class);
        // Bound here but never set in bind, so the button keeps whatever state the caller gives
        // it.
        target.mainActionBtn = ViewBinder.findRequiredViewAsType(source, R.id.mainActionBtn, "field 'mainActionBtn'", Button.class);
        target.actionsContainer = ViewBinder.findRequiredViewAsType(source, R.id.actions_container, "field 'actionsContainer'", ViewGroup.class);
        target.cancelDocNumber = ViewBinder.findRequiredViewAsType(source, R.id.cancelDocNumber, "field 'cancelDocNumber'", TextView.class);
        target.cancelDocumentDate = ViewBinder.findRequiredViewAsType(source, R.id.cancelDocumentDate, "field 'cancelDocumentDate'", TextView.class);
        target.cancelDocumentType = ViewBinder.findRequiredViewAsType(source, R.id.cancelDocumentType, "field 'cancelDocumentType'", TextView.class);
        target.cancelDocMandatoryFields = ViewBinder.findRequiredViewAsType(source, R.id.cancelDocMandatoryFields, "field 'cancelDocMandatoryFields'", TextView.class);
        target.cancelDocNotification = ViewBinder.findRequiredViewAsType(source, R.id.cancelDocNotification, "field 'cancelDocNotification'", TextView.class);
    }

    /**
     * Releases nothing, so the holder keeps its view references after unbind.
     */
    @Override
    public void unbind() {
    }
}
