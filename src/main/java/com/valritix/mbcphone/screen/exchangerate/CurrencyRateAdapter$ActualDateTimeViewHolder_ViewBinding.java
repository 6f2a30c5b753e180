/*
 * ButterKnife binding for the date footer holder: it fills the holder's text field from the item
 * view with findRequiredViewAsType, which throws when the id is missing or the view has another
 * type; unbind does nothing.
 */
package com.valritix.mbcphone.screen.exchangerate;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

public class CurrencyRateAdapter$ActualDateTimeViewHolder_ViewBinding implements Unbinder {
    public CurrencyRateAdapter$ActualDateTimeViewHolder_ViewBinding(CurrencyRateAdapter.ActualDateTimeViewHolder holder, View view) {
        holder.relevant_date_time_message = Utils.findRequiredViewAsType(view, R.id.actual_date_time_message, "field 'relevant_date_time_message'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
