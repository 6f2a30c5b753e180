package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FilingItem;
import com.valritix.mbcphone.widget.preview.ActionClickListener;
import com.valritix.mbcphone.widget.preview.FilingViewHolder;

import app.contract.DataReceiverHolder;

public class FilingViewFormController implements ActionClickListener {

    private FilingItem filing;
    private DataReceiverHolder context;

    @Override
    public void setContext(DataReceiverHolder context) {
        this.context = context;
    }

    @Override
    public void init(Bundle arguments) {
        // The Bundle passed in is ignored; the filing comes from the context's own arguments under
        // "DATA", so setContext must run first and the context must be a DialogFragment. filing stays null
        // when that key is absent.
        filing = ((DialogFragment)context).getArguments().getParcelable("DATA");
    }

    @Override
    public void draw() {
        // With no filing nothing is drawn.
        if (filing != null)
            drawView();
    }

    @Override
    public void saveState(Bundle outState) {

    }

    private void drawView() {
        DialogFragment fragment = (DialogFragment)context;
        View fragmentView = fragment.getView();
        // getView() is null before the fragment's view exists or after it is destroyed; drawing is
        // skipped then.
        if (fragmentView != null) {
            ViewGroup layout = fragmentView.findViewById(R.id.data);
            FilingViewHolder vh = new FilingViewHolder(layout);
            // A new holder view is appended on each call; existing children of the layout are not
            // removed.
            layout.addView(vh.rootView);

            vh.bind(filing);

        }
    }
}
