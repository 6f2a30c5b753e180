package com.valritix.mbcphone.widget.preview;

import android.os.Bundle;

import app.contract.DataReceiverHolder;

/**
 * A document preview that a host (PreviewBottomFragment) gives its context, starts, draws and asks
 * to keep its state.
 */
public interface ActionClickListener {

    void setContext(DataReceiverHolder context);

    void init(Bundle savedInstanceState);

    void draw();

    void saveState(Bundle outState);
}
