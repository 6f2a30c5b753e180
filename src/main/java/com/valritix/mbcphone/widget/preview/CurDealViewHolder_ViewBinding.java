/*
 * Fills CurDealViewHolder's package-private view fields from an inflated view tree by resource id.
 * ButterKnife.bind reaches this constructor through the _ViewBinding naming convention. Each
 * lookup passes a description naming the field, which ButterKnife uses in its error message.
 */
package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class CurDealViewHolder_ViewBinding implements Unbinder {
    public CurDealViewHolder_ViewBinding(CurDealViewHolder target, View source) {
        // Optional lookups return null when the id is absent, and they cast the view to the given
        // class. A holder method that touches such a field would then hit a NullPointerException
        // rather than a bind-time error.
        target.dealType = Utils.findOptionalViewAsType(source, R.id.dealType, "field 'dealType'", TextView.class);
        target.labelUniqueContractNumber = Utils.findOptionalViewAsType(source, R.id.labelUniqueContractNumber, "field 'labelUniqueContractNumber'", TextView.class);
        target.uniqueContractNumber = Utils.findOptionalViewAsType(source, R.id.uniqueContractNumber, "field 'uniqueContractNumber'", TextView.class);
        target.labelDealName = Utils.findOptionalViewAsType(source, R.id.labelDealName, "field 'labelDealName'", TextView.class);
        target.dealName = Utils.findOptionalViewAsType(source, R.id.dealName, "field 'dealName'", TextView.class);
        target.labelGrndDocDate = Utils.findOptionalViewAsType(source, R.id.labelGrndDocDate, "field 'labelGrndDocDate'", TextView.class);
        target.grndDocDate = Utils.findOptionalViewAsType(source, R.id.grndDocDate, "field 'grndDocDate'", TextView.class);
        target.labelGrndDateOfRefund = Utils.findOptionalViewAsType(source, R.id.labelGrndDateOfRefund, "field 'labelGrndDateOfRefund'", TextView.class);
        target.grndDateOfRefund = Utils.findOptionalViewAsType(source, R.id.grndDateOfRefund, "field 'grndDateOfRefund'", TextView.class);
        target.note = Utils.findOptionalViewAsType(source, R.id.note, "field 'note'", TextView.class);
        // The three section labels are required: if any of these ids is missing from the layout,
        // binding fails at once with an IllegalStateException that names the field.
        target.labelOperationsList = Utils.findRequiredView(source, R.id.labelOperationsList, "field 'labelOperationsList'");
        target.operationsList = Utils.findOptionalViewAsType(source, R.id.operationsList, "field 'operationsList'", LinearLayout.class);
        target.labelGroundDocList = Utils.findRequiredView(source, R.id.labelGroundDocList, "field 'labelGroundDocList'");
        target.groundDocList = Utils.findOptionalViewAsType(source, R.id.groundDocList, "field 'groundDocList'", LinearLayout.class);
        target.labelAttachmentsList = Utils.findRequiredView(source, R.id.labelAttachmentsList, "field 'labelAttachmentsList'");
        target.attachmentsList = Utils.findOptionalViewAsType(source, R.id.attachmentsList, "field 'attachmentsList'", LinearLayout.class);
    }

    /**
     * Does nothing. The holder's fields keep their view references after unbind.
     */
    @Override
    public void unbind() {
    }
}
