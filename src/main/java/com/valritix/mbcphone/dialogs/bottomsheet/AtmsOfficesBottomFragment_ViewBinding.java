package com.valritix.mbcphone.dialogs.bottomsheet;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ViewBinder;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

/**
 * ButterKnife.bind in AtmsOfficesBottomFragment creates this class. phone_container,
 * build_route_btn and label_choose_department must stay the ids that the fragment's onClick
 * switches on.
 */
public class AtmsOfficesBottomFragment_ViewBinding implements Unbinder {
    public AtmsOfficesBottomFragment_ViewBinding(AtmsOfficesBottomFragment target, View source) {
        target.labelName = ViewBinder.findRequiredViewAsType(source, R.id.name, "field 'labelName'", TextView.class);
        target.labelAddress = ViewBinder.findRequiredViewAsType(source, R.id.address, "field 'labelAddress'", TextView.class);
        target.workingTimeContainer = ViewBinder.findRequiredViewAsType(source, R.id.working_time_container, "field 'workingTimeContainer'", LinearLayout.class);
        target.labelWorkingTime = ViewBinder.findRequiredViewAsType(source, R.id.working_time, "field 'labelWorkingTime'", TextView.class);
        target.individualEntityContainer = ViewBinder.findRequiredViewAsType(source, R.id.individual_entity_container, "field 'individualEntityContainer'", LinearLayout.class);
        target.labelWorkingEntity = ViewBinder.findRequiredViewAsType(source, R.id.working_entity, "field 'labelWorkingEntity'", TextView.class);
        target.labelWorkingIndividual = ViewBinder.findRequiredViewAsType(source, R.id.working_individual, "field 'labelWorkingIndividual'", TextView.class);
        target.phoneContainer = ViewBinder.findRequiredViewAsType(source, R.id.phone_container, "field 'phoneContainer'", LinearLayout.class);
        target.labelPhoneNumber = ViewBinder.findRequiredViewAsType(source, R.id.phone_number, "field 'labelPhoneNumber'", TextView.class);
        target.buildRouteBtn = ViewBinder.findRequiredViewAsType(source, R.id.build_route_btn, "field 'buildRouteBtn'", Button.class);
        // labelChooseDepartment is bound as a plain View, so any view type in the layout works.
        target.labelChooseDepartment = ViewBinder.findRequiredView(source, R.id.label_choose_department, "field 'labelChooseDepartment'");
    }

}
