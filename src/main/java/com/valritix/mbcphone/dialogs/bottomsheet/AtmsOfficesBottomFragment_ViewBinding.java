/*
 * Looks up each view of the office and ATM details layout by id and stores it in the matching
 * field of the given fragment, then clears those fields again on unbind. The ids must match both
 * the layout that createContentView inflates and the ids that the fragment's onClick switches on.
 */
package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

public class AtmsOfficesBottomFragment_ViewBinding implements Unbinder {
        /**
         * Kept so that unbind can clear the fields; it is null after unbind.
         */
        private AtmsOfficesBottomFragment target;

    public AtmsOfficesBottomFragment_ViewBinding(AtmsOfficesBottomFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when the id is missing from source or the view is not of
        // the given class, and the quoted field name goes into that error message.
        target.labelName = Utils.findRequiredViewAsType(source, R.id.name, "field 'labelName'", TextView.class);
        target.labelAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'labelAddress'", TextView.class);
        target.workingTimeContainer = Utils.findRequiredViewAsType(source, R.id.working_time_container, "field 'workingTimeContainer'", LinearLayout.class);
        target.labelWorkingTime = Utils.findRequiredViewAsType(source, R.id.working_time, "field 'labelWorkingTime'", TextView.class);
        target.individualEntityContainer = Utils.findRequiredViewAsType(source, R.id.individual_entity_container, "field 'individualEntityContainer'", LinearLayout.class);
        target.labelWorkingEntity = Utils.findRequiredViewAsType(source, R.id.working_entity, "field 'labelWorkingEntity'", TextView.class);
        target.labelWorkingIndividual = Utils.findRequiredViewAsType(source, R.id.working_individual, "field 'labelWorkingIndividual'", TextView.class);
        target.phoneContainer = Utils.findRequiredViewAsType(source, R.id.phone_container, "field 'phoneContainer'", LinearLayout.class);
        target.labelPhoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'labelPhoneNumber'", TextView.class);
        target.buildRouteBtn = Utils.findRequiredViewAsType(source, R.id.build_route_btn, "field 'buildRouteBtn'", Button.class);
        // Uses findRequiredView, which checks only that the view is present, because the field is
        // declared as a plain View.
        target.labelChooseDepartment = Utils.findRequiredView(source, R.id.label_choose_department, "field 'labelChooseDepartment'");
    }

    @Override
    public void unbind() {
        // Each field is set to null so that the fragment stops referencing the views, and the
        // fragment must not touch them after this; target is cleared last because the lines above
        // write through it.
        target.labelName = null;
        target.labelAddress = null;
        target.workingTimeContainer = null;
        target.labelWorkingTime = null;
        target.individualEntityContainer = null;
        target.labelWorkingEntity = null;
        target.labelWorkingIndividual = null;
        target.phoneContainer = null;
        target.labelPhoneNumber = null;
        target.buildRouteBtn = null;
        target.labelChooseDepartment = null;
        target = null;
    }
}
