/*
 * Binds the three text views of the customer info sheet into the fragment's fields and clears them
 * on unbind.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

public class SBPOrgInfoBottomFragment_ViewBinding implements Unbinder {
        private SBPOrgInfoBottomFragment target;

    public SBPOrgInfoBottomFragment_ViewBinding(SBPOrgInfoBottomFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when an id is missing from source or names a view that is
        // not a TextView.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.inn = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.inn, "field 'inn'", TextView.class);
        target.sbpCustomerId = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.sbpCustomerId, "field 'sbpCustomerId'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is cleared last because the lines before it write through it.
        target.title = null;
        target.inn = null;
        target.sbpCustomerId = null;
        target = null;
    }
}
