package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import binding.ViewBinder;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

/**
 * ButterKnife.bind in SBPOrgInfoBottomFragment creates this class. It maps title, inn and
 * sbpCustomerId to their views.
 */
public class SBPOrgInfoBottomFragment_ViewBinding implements Unbinder {
    public SBPOrgInfoBottomFragment_ViewBinding(SBPOrgInfoBottomFragment target, View source) {
        target.title = ViewBinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.inn = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.inn, "field 'inn'", TextView.class);
        target.sbpCustomerId = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.sbpCustomerId, "field 'sbpCustomerId'", TextView.class);
    }

}
