package com.valritix.mbcphone.widget.preview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

public class CurDealViewHolder_ViewBinding implements Unbinder {
    /**
     * Runs once per holder, with the root inflated in the holder's constructor as source.
     */
    public CurDealViewHolder_ViewBinding(CurDealViewHolder target, View source) {
        target.dealType = ViewBinder.findViewAsType(source, R.id.dealType, "field 'dealType'", TextView.class);
        target.labelUniqueContractNumber = ViewBinder.findViewAsType(source, R.id.labelUniqueContractNumber, "field 'labelUniqueContractNumber'", TextView.class);
        target.uniqueContractNumber = ViewBinder.findViewAsType(source, R.id.uniqueContractNumber, "field 'uniqueContractNumber'", TextView.class);
        target.labelDealName = ViewBinder.findViewAsType(source, R.id.labelDealName, "field 'labelDealName'", TextView.class);
        target.dealName = ViewBinder.findViewAsType(source, R.id.dealName, "field 'dealName'", TextView.class);
        target.labelGrndDocDate = ViewBinder.findViewAsType(source, R.id.labelGrndDocDate, "field 'labelGrndDocDate'", TextView.class);
        target.grndDocDate = ViewBinder.findViewAsType(source, R.id.grndDocDate, "field 'grndDocDate'", TextView.class);
        target.labelGrndDateOfRefund = ViewBinder.findViewAsType(source, R.id.labelGrndDateOfRefund, "field 'labelGrndDateOfRefund'", TextView.class);
        target.grndDateOfRefund = ViewBinder.findViewAsType(source, R.id.grndDateOfRefund, "field 'grndDateOfRefund'", TextView.class);
        target.note = ViewBinder.findViewAsType(source, R.id.note, "field 'note'", TextView.class);
        // The three list labels are looked up as plain View to match their View-typed fields, so
        // the layout may use any view type for them.
        target.labelOperationsList = ViewBinder.findView(source, R.id.labelOperationsList, "field 'labelOperationsList'");
        target.operationsList = ViewBinder.findViewAsType(source, R.id.operationsList, "field 'operationsList'", LinearLayout.class);
        target.labelGroundDocList = ViewBinder.findView(source, R.id.labelGroundDocList, "field 'labelGroundDocList'");
        target.groundDocList = ViewBinder.findViewAsType(source, R.id.groundDocList, "field 'groundDocList'", LinearLayout.class);
        target.labelAttachmentsList = ViewBinder.findView(source, R.id.labelAttachmentsList, "field 'labelAttachmentsList'");
        target.attachmentsList = ViewBinder.findViewAsType(source, R.id.attachmentsList, "field 'attachmentsList'", LinearLayout.class);
    }

}
