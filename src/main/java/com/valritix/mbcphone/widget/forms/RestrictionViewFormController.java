/*
 * Shows one restriction item inside a dialog fragment. setContext must supply the fragment, init
 * reads the parcelable "DATA" argument from it, and draw then binds the item into the fragment's
 * data container. When no item was found draw does nothing, and saveState stores nothing.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.RestrictionItem;
import com.valritix.mbcphone.widget.preview.RestrictionViewHolder;
import com.valritix.mbcphone.widget.preview.ActionClickListener;

import app.contract.DataReceiverHolder;

/**
 * The context field must hold a DialogFragment, because init and drawView both cast it to one.
 */
public class RestrictionViewFormController implements ActionClickListener {
    private RestrictionItem restriction;
    private DataReceiverHolder context;

    @Override
    public void draw() {
        if (null != restriction) {
            drawView();
        }
    }

    @Override
    public void init(Bundle parentState) {
        // setContext must be called first, and the context must be a DialogFragment or the cast throws.
        this.restriction = ((DialogFragment) context).getArguments().getParcelable("DATA");
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void setContext(DataReceiverHolder context) {
        this.context = context;
    }

    /**
     * Each call adds a new holder view to the container, so drawing twice shows the item twice;
     * nothing happens while the fragment has no view.
     */
    private void drawView() {
        View rootView;
        rootView = ((DialogFragment) this.context).getView();
        if (null != rootView) {
            final ViewGroup contentContainer = rootView.findViewById(R.id.data);
            RestrictionViewHolder viewHolder = new RestrictionViewHolder(contentContainer);
            contentContainer.addView(viewHolder.rootView);
            viewHolder.bindRestriction(restriction);
        }
    }
}
