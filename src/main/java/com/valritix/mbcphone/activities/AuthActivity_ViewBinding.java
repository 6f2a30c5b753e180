package com.valritix.mbcphone.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import butterknife.internal.Utils;

/**
 * Assigns the activity's four bound views from the layout by id in the constructor.
 */
public class AuthActivity_ViewBinding implements Unbinder {


    public AuthActivity_ViewBinding(final AuthActivity target, View source) {
        // The required-view lookups fail with an error naming the field if a view id is missing
        // from the layout or has the wrong type.
        target.rootLayout = Utils.findRequiredView(source, R.id.activityRoot, "field 'rootLayout'");
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
        target.contentFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar'", ProgressBar.class);
    }

    /**
     * Does nothing, so the activity's fields keep their view references after unbind.
     */
    @Override
    public void unbind() {
    }
}
