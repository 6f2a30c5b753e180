/*
 * LinearLayoutManager whose scrolling can be switched off at run time: while the flag is false
 * both can-scroll checks return false, otherwise they defer to the base orientation check.
 */
package com.valritix.mbcphone.toolset;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollDisableLayoutManager extends LinearLayoutManager {
    public ScrollDisableLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Starts true, so scrolling acts as in the base class until turned off.
     */
    protected boolean scrollEnabled = true;
    public void setScrollEnabled(boolean flag){
        this.scrollEnabled = flag;
    }
    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
