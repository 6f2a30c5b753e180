/*
 * Shows a saved statement distribution read-only. The constructor takes the document from saved
 * state or, failing that, from the fragment arguments, both under "Document". drawForm fills three
 * text views, and saveState writes the document back under the same key.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.widget.TextView;

import app.account.ExportFormatLabels;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.StatementDistribution;

public class StatementDistributionViewFormController implements IFormController {
    private BaseFragment context;
    private StatementDistribution distribution;

    public StatementDistributionViewFormController(BaseFragment context, Bundle savedInstanceState) {
        this.context = context;
        // Saved state wins over arguments, so a recreated fragment keeps its document; if neither
        // holds one, drawForm fails on null.
        distribution = savedInstanceState != null ? savedInstanceState.<StatementDistribution>getParcelable("Document")
                : context.getArguments().<StatementDistribution>getParcelable("Document");
    }

    @Override
    public void drawForm() {
        // The email is shown as stored, with "" as the fallback value. Period and format are shown
        // through ExportFormatLabels from their stored codes; the description fields are not read.
        String periodDescriptionKey = distribution.getMetaField(StatementDistributionFieldsListener.EMAIL_FIELD_NAME).getStringValue("");
        ((TextView) context.getRootView().findViewById(R.id.exportEmail)).setText(periodDescriptionKey);
        periodDescriptionKey = distribution.getMetaField(StatementDistributionFieldsListener.PERIOD_CODE_FIELD_NAME).getStringValue("");
        ((TextView) context.getRootView().findViewById(R.id.exportPeriod)).setText(ExportFormatLabels.getDistributionLabelRes(periodDescriptionKey));
        periodDescriptionKey = distribution.getMetaField(StatementDistributionFieldsListener.FORMAT_CODE_FIELD_NAME).getStringValue("");
        ((TextView) context.getRootView().findViewById(R.id.exportFormat)).setText(ExportFormatLabels.getFormatLabelRes(periodDescriptionKey));
    }

    @Override
    public void saveState(Bundle outState) {
        // Skipping null keeps a null document out of the saved state.
        if (distribution != null)
            outState.putParcelable("Document", distribution);
    }
}
