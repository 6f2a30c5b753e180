/*
 * Fills AboutAppFragment's three bound fields from the inflated layout and clears them on unbind,
 * following ButterKnife's generated-binding pattern. Each lookup requires the id to be present and
 * the view to be of the given class. unbind nulls all three fields and the target.
 */
package com.valritix.mbcphone.screen.settings.aboutapp;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valritix.mbcphone.siab.R;
import butterknife.Unbinder;

import butterknife.internal.Utils;

public class AboutAppFragment_ViewBinding implements Unbinder {
        private AboutAppFragment target;

    public AboutAppFragment_ViewBinding(AboutAppFragment target, View source) {
        this.target = target;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.versionText = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.version_text, "field 'versionText'",
            TextView.class);
        target.aboutWebView = Utils.findRequiredViewAsType(source, com.valritix.mbcphone.siab.R.id.about_html, "field 'aboutWebView'",
            WebView.class);
    }

    @Override
    public void unbind() {
        target.title = null;
        target.versionText = null;
        target.aboutWebView = null;
        target = null;
    }
}
