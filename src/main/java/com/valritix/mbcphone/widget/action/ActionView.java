/*
 * Contract for a view that runs an action: it takes a listener and arguments, starts, draws, shows
 * a work result, saves state and is released.
 */
package com.valritix.mbcphone.widget.action;

import android.os.Bundle;

import app.work.PendingWorkResult;

public interface ActionView {

    interface ActionViewListener {
        void onFinished(boolean success);

        void onExtrasReady(Bundle bundle);
    }

    void setListener(ActionViewListener listener);

    void start();

    void draw();

    void showResult(PendingWorkResult<Bundle> pendingWorkResult);

    void release();

    void setArguments(Bundle arguments);

    void saveState(Bundle outState);
}
