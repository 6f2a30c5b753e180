package com.valritix.mbcphone.screen.settings.aboutapp;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

import binding.ViewBinder;

public class AboutAppFragment_ViewBinding implements Unbinder {
    /**
     * Because butterknife.R is imported, a bare R means that class, so app ids must use the fully
     * qualified app R.
     */
    public AboutAppFragment_ViewBinding(AboutAppFragment target, View source) {
        target.title = ViewBinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.versionText = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.version_text, "field 'versionText'",
            TextView.class);
        target.aboutWebView = ViewBinder.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.about_html, "field 'aboutWebView'",
            WebView.class);
    }
}
