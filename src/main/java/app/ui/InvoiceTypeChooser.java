/*
 * Shows or hides the new-bill, act-of-acceptance and fast-payment buttons according to two flags.
 * A tap on one of them opens the matching form activity for a new document. One shared click
 * listener tells the buttons apart by their view tag read as an integer, so the buttons must carry
 * tags 0, 1 or 2.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.account.ValueParser;

import com.valritix.mbcphone.activities.InvoiceFormActivity;
import com.valritix.mbcphone.activities.SbpPaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import binding.ViewBinder;

public class InvoiceTypeChooser implements ViewBinder {
	private final boolean showBillButtons;
	private final boolean showSbpButton;
	private final Activity activity;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String documentType;
			Class<?> targetActivity = InvoiceFormActivity.class;
			// Any tag other than 0, 1 or 2 falls to the default case and the tap is ignored.
			switch (ValueParser.asInt(v.getTag(), -1)) {
				case 0:
					documentType = "OutgoingInvoice";
					break;
				case 1:
					documentType = "ActWorkComplete";
					break;
				case 2:
					targetActivity = SbpPaymentFormActivity.class;
					documentType = "SystemFastPay";
					break;
				default:
					return;
			}

			Intent intent = new Intent(activity, targetActivity);
			// Host extras are copied first so the form inherits them, while the two extras written
			// after override any keys of the same name.
			intent.putExtras(activity.getIntent());
			intent.putExtra("ActionID", "NEW");
			intent.putExtra("DocumentType", documentType);
			activity.startActivity(intent);
		}
	};

	public InvoiceTypeChooser(Activity activity, boolean showBillButtons, boolean showSbpButton) {
		this.activity = activity;
		this.showBillButtons = showBillButtons;
		this.showSbpButton = showSbpButton;
	}

	@Override
	public void bindView(View contentView) {
		View newBillButton = contentView.findViewById(R.id.btn_new_bill);
		View newActOfAcceptanceButton = contentView.findViewById(R.id.btn_new_act_of_acceptance);
		View newSbpPaymentButton = contentView.findViewById(R.id.btn_new_sbp_payment);

		newBillButton.setVisibility(showBillButtons ? View.VISIBLE : View.GONE);
		newActOfAcceptanceButton.setVisibility(showBillButtons ? View.VISIBLE : View.GONE);
		// Listeners are attached only when the buttons are shown; hidden buttons get none here.
		if (showBillButtons) {
			newBillButton.setOnClickListener(clickListener);
			newActOfAcceptanceButton.setOnClickListener(clickListener);
		}
		newSbpPaymentButton.setVisibility(showSbpButton ? View.VISIBLE : View.GONE);
		if (showSbpButton) {
			newSbpPaymentButton.setOnClickListener(clickListener);
		}
	}
}
