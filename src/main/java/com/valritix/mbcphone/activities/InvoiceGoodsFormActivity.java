/*
 * Shows the line form for goods or works on an invoice. Its title depends on DocumentType and on
 * whether the intent carries a DATA extra. No fragment is added here: the
 * InvoiceGoodsFormController receives the activity itself along with the saved state, draws the
 * form during onCreate and saves its state with the activity. Back and Up both open the
 * exit-confirm dialog, while goBack runs the plain back handling.
 */
package com.valritix.mbcphone.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.ThemeUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.InvoiceGoodsFormController;

import app.ui2.ExitConfirmDialog;

import callbacks.FormController;
import contracts.FormHost;
import contracts.GoodsFormHost;

public class InvoiceGoodsFormActivity extends BaseFormActivity implements GoodsFormHost, FormHost {

    private InvoiceGoodsFormController goodsFormController;
    private ExitConfirmDialog backHandler;

    private int getTitleResId() {

        // The intent must carry extras. A missing DATA extra marks a new line, so ActWorkComplete
        // without DATA gives the add-works title.
        String documentType = getIntent().getExtras().getString("DocumentType");
        boolean isNew = !getIntent().getExtras().containsKey("DATA");
        switch (documentType) {
            case "OutgoingInvoice":

                return isNew ? R.string.add_goods_title : R.string.edit_goods_title;

            case "ActWorkComplete":

                return isNew ? R.string.add_works_title : R.string.edit_works_title;
        }

        // Types other than OutgoingInvoice and ActWorkComplete reach this return of 0.
        return 0;
    }

    @Override
    public FormController getFormController() {

        return goodsFormController;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {

        backHandler.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.invoice_goods_form_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ThemeUtils.tintActionBarBackIcon(this);
        TextView titleView = findViewById(R.id.appbar).findViewById(R.id.title);
        titleView.setText(getTitleResId());

        // The controller is built and drawForm is called on every creation, including after
        // recreation, with the saved bundle passed in for restoring state.
        goodsFormController = new InvoiceGoodsFormController(this, savedInstanceState);
        goodsFormController.drawForm();
        backHandler = new ExitConfirmDialog(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                backHandler.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        goodsFormController.saveState(savedInstanceState);
    }
}
