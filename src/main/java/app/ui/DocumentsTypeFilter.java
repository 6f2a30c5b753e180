/*
 * Builds a radio group of document-type choices and reports the chosen type string to a listener.
 * The group has two buttons, or three when the UI setting for the main page documents block equals
 * "2". That flag decides the labels and how type strings map to button ids, in both directions.
 * showSelectedType checks the button for a given type with the listener detached, so restoring a
 * selection does not report a change.
 */
package app.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.FunctionalitySettings;

import app.core.FilterListener;

public class DocumentsTypeFilter {
  private FilterListener listener;

  private RadioGroup radioGroup;
  private TextView allButton;
  private TextView typeButton;
  private TextView outgoingButton;
  private final boolean threeOptions;

  public DocumentsTypeFilter(FilterListener listener, RadioGroup radioGroup) {
    this.listener = listener;
    this.radioGroup = radioGroup;

    radioGroup.removeAllViews();

    allButton = createRadioButton(R.id.btn_one);
    typeButton = createRadioButton(R.id.btn_two);
    radioGroup.addView(allButton);
    radioGroup.addView(typeButton);
    // Any other value, including a null setting, gives the two-button layout.
    threeOptions = "2".equals(MBSClient.getInstance().getAppServices().getFunctionalitySettings()
        .getSetting("UI", FunctionalitySettings.SettingKey.UI_MAIN_PAGE_BLOCK_DOCUMENTS.toString()));
    if (threeOptions) {
      outgoingButton = createRadioButton(R.id.btn_three);
      radioGroup.addView(outgoingButton);
    }
  }

  private RadioButton createRadioButton(int id) {
    RadioButton button = new RadioButton(radioGroup.getContext());
    button.setId(id);
    button.setAllCaps(true);
    return button;
  }

  /**
   * With three buttons, credit maps to the second button, all to the first, and anything else to
   * the third. With two buttons, only payments picks the second, so for example
   * "documentsTypeOperationsDebit" selects the first.
   */
  private int idForType(String type) {
    if (threeOptions) {
      switch (type) {
        case "documentsTypeOperationsCredit":
          return R.id.btn_two;
        case "documentsTypeOperationsAll":
          return R.id.btn_one;
        default:
          return R.id.btn_three;
      }
    }
    if ("documentsTypePayments".equals(type)) {
      return R.id.btn_two;
    }
    return R.id.btn_one;
  }

  public void showSelectedType(String selectedType, boolean paymentOrdersEnabled) {
    if (threeOptions) {
      allButton.setText(R.string.label_all);
      typeButton.setText(R.string.label_incoming);
      outgoingButton.setText(R.string.label_outgoing);
      // Dividers between buttons are shown only in the three-button layout.
      radioGroup.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
    } else {
      allButton.setText(R.string.operations);
      typeButton.setText(R.string.PaymentOrders);
      // Payment orders can be turned off here without hiding the button.
      typeButton.setEnabled(paymentOrdersEnabled);
    }
    // The listener is removed around check() so that setting the selection from code does not call
    // onDocumentsTypeChanged.
    radioGroup.setOnCheckedChangeListener(null);
    radioGroup.check(idForType(selectedType));
    radioGroup.setOnCheckedChangeListener(checkedChangeListener);
  }

  private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      String type = null;
      switch (checkedId) {
        case R.id.btn_one:
          type = "documentsTypeOperationsAll";
          break;
        case R.id.btn_two:
          // The second button means credit with three buttons and payments with two, mirroring
          // idForType.
          type = threeOptions ? "documentsTypeOperationsCredit" : "documentsTypePayments";
          break;
        case R.id.btn_three:
          // Any id not matched above reports debit.
          default:
            type = "documentsTypeOperationsDebit";
            break;
      }
      if (listener != null) {
        listener.onDocumentsTypeChanged(type);
      }
    }
  };
}
