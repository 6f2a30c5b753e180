/*
 * Binds each PushViewHolder field to its view in a push card by id. ButterKnife.bind locates this
 * class by name from the holder's class. Every lookup is "required", so ButterKnife throws if an
 * id is missing from the inflated card; the quoted field name appears in that error. unbind has an
 * empty body, so the holder keeps its view references.
 */
package com.valritix.mbcphone.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

public class PushListFragment$PushListRVAdapter$PushViewHolder_ViewBinding implements Unbinder {
	public PushListFragment$PushListRVAdapter$PushViewHolder_ViewBinding(
		PushListFragment.PushListRVAdapter.PushViewHolder target, View source)
	{
		// The "AsType" lookups also check the view's class: TextView for the text fields, Button
		// for the two buttons.
		target.pushTitle = butterknife.internal.Utils.findRequiredViewAsType(
			source, R.id.push_title, "field 'pushTitle'", TextView.class);
		target.pushTime = butterknife.internal.Utils.findRequiredViewAsType(
			source, R.id.push_time, "field 'pushTime'", TextView.class);
		target.pushText = butterknife.internal.Utils.findRequiredViewAsType(
			source, R.id.push_text, "field 'pushText'", TextView.class);
		target.pushError = butterknife.internal.Utils.findRequiredViewAsType(
			source, R.id.push_error, "field 'pushError'", TextView.class);
		target.pushActionButton = butterknife.internal.Utils.findRequiredViewAsType(
			source, R.id.push_action_button, "field 'pushActionButton'", Button.class);
		target.closeButton = butterknife.internal.Utils.findRequiredViewAsType(
			source, R.id.close_button, "field 'closeButton'", Button.class);
		// The divider and the progress layout are bound as plain Views, with no type check.
		target.buttonsDivider = butterknife.internal.Utils.findRequiredView(
			source, R.id.buttons_divider, "field 'buttonsDivider'");
		target.progressLayout = butterknife.internal.Utils.findRequiredView(
			source, R.id.progress_layout, "field 'progressLayout'");
	}

	/**
	 * Nothing is cleared here.
	 */
	@Override
	public void unbind() {
	}
}
