/*
 * Per-step behaviour of the bind flow: submit, render the form, handle results and errors, and
 * save or restore state.
 */
package com.valritix.mbcphone.widget.binding;

import android.os.Bundle;
import android.view.ViewGroup;

public interface BindStrategy {
    void submit();
    void restoreState(Bundle bundle);
    void onError(Bundle resultData);
    void restoreProfiles(Bundle resultData);
    void onResult(Bundle resultData);
    void renderForm(ViewGroup target);
    void saveState(Bundle resultData);
}
