/*
 * Contract that strategies use to drive the bind screen: enable next, move on after a result, go
 * back, close the flow and save the step.
 */
package com.valritix.mbcphone.widget.binding;

import android.os.Bundle;

public interface BindFlowView {
    void setNextEnabled(boolean enabled);

    BindStrategy getStrategy();

    void setCode(String code);

    void applyActionResult(Bundle resultData);

    void drawForm();

    void goBack();

    boolean isSmsStep();

    void onSuccess(Bundle resultData);

    void closeFlow();

    void saveState(Bundle resultData);
}
