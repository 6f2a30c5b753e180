package com.valritix.mbcphone.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;

import r0.a_2;

public class AuthActivity_ViewBinding implements Unbinder {


    /**
     * The layout ids differ from the field names: rootLayout comes from activityRoot and
     * progressBar from progressBar1. Renaming ids in auth_activity requires changing these lines.
     */
    public AuthActivity_ViewBinding(final AuthActivity target, View source) {
        target.rootLayout = a_2.c(source, R.id.activityRoot, "field 'rootLayout'");
        target.progressLayout = a_2.d(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
        target.contentFrame = a_2.d(source, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
        target.progressBar = a_2.d(source, R.id.progressBar1, "field 'progressBar'", ProgressBar.class);
    }
}
