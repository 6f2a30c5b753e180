/*
 * Wires a fragment's payment-type buttons to start a new payment form, and runs the photo-payment
 * path through a PhotoPaymentActionsHandler. Each tapped button's string tag is parsed into the
 * payment type, and type 4 opens the photo action chooser instead of a form. The hosting fragment
 * must forward its activity and permission results to handlePhotoResult and
 * handlePermissionResult. Those then open the camera, or a payment form built from the chosen or
 * captured image.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.util.FileUtils;

import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.widget.forms.PhotoPaymentActionsHandler;

import binding.ViewBinder;

public class PaymentTypeChooser implements ViewBinder {
	private final Fragment fragment;
	private final ClientProfile session;
	private final PhotoPaymentActionsHandler photoHandler;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be a numeric String; a null or non-numeric tag throws
			// NumberFormatException, and a non-String tag throws ClassCastException.
			int paymentType = Integer.valueOf((String) v.getTag());
			if (paymentType == 4) {
				photoHandler.showActionsChooseDialog();
			} else {
				fragment.startActivity(createPaymentIntent(paymentType, "NEW"));
			}
		}
	};

	public PaymentTypeChooser(Fragment fragment, ClientProfile session) {
		this.fragment = fragment;
		this.session = session;
		this.photoHandler = new PhotoPaymentActionsHandler(fragment);
	}

	private Intent createPaymentIntent(int paymentType, String actionId) {
		Intent intent = new Intent(fragment.getActivity(), PaymentFormActivity.class);
		intent.putExtra("ActionID", actionId);
		intent.putExtra("PaymentType", paymentType);
		return intent;
	}

	@Override
	public void bindView(View contentView) {
		View photoButton = contentView.findViewById(R.id.btn_photo);
		View selfButton = contentView.findViewById(R.id.btn_self);

		contentView.findViewById(R.id.btn_contractor).setOnClickListener(clickListener);
		contentView.findViewById(R.id.btn_budget).setOnClickListener(clickListener);

		// The self button stays only when more than one RUR account matches filter values 0 and 4
		// for the current customer; with exactly one such account it is hidden.
		if (session.filterAccounts(AccountUtils.getCurrentCustomerId(), new String[]{"RUR"}, new int[]{0, 4}).size() > 1) {
			selfButton.setOnClickListener(clickListener);
		} else {
			selfButton.setVisibility(View.GONE);
		}

		if (AccountUtils.isCurrentMasterAllowed(session)) {
			photoButton.setOnClickListener(clickListener);
		} else {
			photoButton.setVisibility(View.GONE);
		}
	}

	public boolean handlePhotoResult(int requestCode, int resultCode, Intent data) {
		// 16: photo taken with the camera, 17: image picked from the gallery
		if (requestCode != 16
				&& requestCode != 17) {
			// Other request codes belong to someone else, so false tells the caller to handle them
			// elsewhere.
			return false;
		}

		// A cancelled result still returns true because the code was consumed, but nothing is
		// opened.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = createPaymentIntent(4, "VIEW");
			boolean fromGallery = requestCode == 17;
			// Preview is requested only for gallery picks whose URI is an image; camera shots
			// never get it.
			intent.putExtra("NeedPreview", fromGallery && FileUtils.isImageUri(fragment.getActivity(), data.getData()));

			// A gallery pick uses the returned URI, and a camera shot uses the file URI held by
			// the handler.
			Uri uri = fromGallery ? data.getData() : (photoHandler != null ? photoHandler.getPhotoFileUri() : null);
			intent.putExtra("SavePath", uri);
			fragment.startActivity(intent);
		}
		return true;
	}

	public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 5 with a granted first permission opens the camera; a denied or empty
		// result does nothing.
		if (requestCode == 5) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photoHandler.openCamera();
			}
		}
	}
}
