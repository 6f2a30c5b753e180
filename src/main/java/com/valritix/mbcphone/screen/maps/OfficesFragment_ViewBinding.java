package com.valritix.mbcphone.screen.maps;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledFrameLayout;

import butterknife.internal.Utils;

/**
 * Binds both required views. content uses an id from androidx.biometric's R. A missing id or a
 * wrong type fails at bind time, and unbind clears both fields.
 */
public class OfficesFragment_ViewBinding implements Unbinder {
    private OfficesFragment target;

    public OfficesFragment_ViewBinding(final OfficesFragment target, final View source) {
        this.target = target;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.content = Utils.findRequiredViewAsType(source, androidx.biometric.R.id.content, "field 'content'", StyledFrameLayout.class);
    }

    @Override
    public void unbind() {
        OfficesFragment target = this.target;
        if (target == null) return;
        this.target = null;
        target.viewPager = null;
        target.content = null;
    }
}
