/*
 * Shows one payment order that a background worker loads. A draw that finds no loaded document
 * shows a progress dialog and starts the worker. The result comes back through onLoadDocumentDone
 * or onLoadDocumentFailed, which record the outcome in FormState. The first successful result
 * builds an AmountFormatter, whose actions come from PaymentOrderActionsHandler. The host must
 * call setContext before init and must be a Fragment. saveState stores the document and FormState
 * so that init can restore them after the screen is recreated.
 */
package com.valritix.mbcphone.widget.forms;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.account.AccountUtils;
import app.contract.DataReceiverHolder;
import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.PaymentOrder;
import com.valritix.mbcphone.widget.preview.ActionClickListener;
import com.valritix.mbcphone.widget.preview.AmountFormatter;

public class PaymentViewFormController implements IDocumentFormController, ActionClickListener {
  /**
   * The two flags are parcelled as one byte each, in a fixed order. The accessors are
   * synchronized, so a flag set on one thread is seen by readers on other threads.
   */
  private static class FormState implements Parcelable {
    private boolean isDocumentLoaded = false;
    private boolean isDocumentRequestDone = false;

    public FormState() {
    }

    /**
     * Reads the bytes in the order writeToParcel wrote them; any nonzero byte means true.
     */
    private FormState(Parcel in) {
      isDocumentLoaded = (in.readByte() != 0);
      isDocumentRequestDone = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Creator<FormState> CREATOR = new Creator<FormState>() {
      @Override
      public FormState createFromParcel(Parcel in) {
        return new FormState(in);
      }

      @Override
      public FormState[] newArray(int size) {
        return new FormState[size];
      }
    };

    public synchronized boolean isDocumentLoaded() {
      return isDocumentLoaded;
    }

    public synchronized boolean isDocumentRequestDone() {
      return isDocumentRequestDone;
    }

    public synchronized void setDocumentLoaded(boolean documentLoaded) {
      isDocumentLoaded = documentLoaded;
    }

    public synchronized void setDocumentRequestDone(boolean documentRequestDone) {
      isDocumentRequestDone = documentRequestDone;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      parcel.writeByte((byte) (isDocumentLoaded ? 1 : 0));
      parcel.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
    }
  }

  private PaymentOrder document;

  private ClientProfile bankData;
  /**
   * Stays null until onRequestDone builds it. The load callbacks and draw test it to choose
   * between building the view and refreshing it.
   */
  private AmountFormatter viewDrawer;

  private FormState formState;

  private String bankRecordId;

  private DataReceiverHolder context;

  /**
   * Time of the last accepted action click, from SystemClock.elapsedRealtime in milliseconds.
   */
  private long actionsLastClickTime = 0;

  private PaymentOrderActionsHandler actionsHandler;

  @Override
  public void setContext(DataReceiverHolder context) {
    this.context = context;
  }

  @Override
  public void init(Bundle savedInstanceState) {
    // Restores the flags that saveState wrote under "FormState"; a fresh state has both flags
    // false.
    formState = savedInstanceState != null ? savedInstanceState.getParcelable("FormState") : new FormState();
    bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
    // The fragment's arguments must hold "BankRecordID"; it names the document to load and is part
    // of the worker id.
    bankRecordId = ((Fragment) context).getArguments().getString("BankRecordID");

    if (savedInstanceState != null) {
      if(savedInstanceState.containsKey("Document")) {
        document = savedInstanceState.getParcelable("Document");
      }
    }

    // Reuses an existing handler if init runs again on the same controller.
    actionsHandler = actionsHandler != null ? actionsHandler : new PaymentOrderActionsHandler(context, bankData);
  }

  @Override
  public void drawForm() {
    draw();
  }

  @Override
  public void saveState(Bundle outState) {
    if (document != null) {
      outState.putParcelable("Document", document);
    }
    outState.putParcelable("FormState", formState);
  }

  @Override
  public void onLoadDocumentDone(BaseDocument loadedPayment) {
    // The worker must deliver a PaymentOrder, since the result is cast.
    document = (PaymentOrder)loadedPayment;

    // Before the view exists, the flags are set so that onRequestDone passes its isDataReady
    // guard, builds the view and hides the progress. Once the view exists, the drawer is only
    // refreshed with the new document.
    if (viewDrawer == null) {
      formState.setDocumentLoaded(true);
      formState.setDocumentRequestDone(true);
      onRequestDone();
    } else {
      hideProgress();

      actionsHandler.setDocument(document);
      viewDrawer.setDocument(document);
      viewDrawer.setActions(actionsHandler.getActionsList());
      viewDrawer.draw();
    }
  }

  @Override
  public void onLoadDocumentFailed(Bundle errorData) {
    // The request counts as done but the document stays not loaded, so onRequestDone does nothing
    // and only the progress dialog is hidden.
    if (viewDrawer == null) {
      formState.setDocumentLoaded(false);
      formState.setDocumentRequestDone(true);
      onRequestDone();
      hideProgress();
    } else {
      hideProgress();
    }
  }

  @Override
  public void draw() {
    // Three cases: with no document yet it requests one; with the document loaded but no drawer
    // (for example after a restore) it builds the view; otherwise it redraws the existing view.
    if (!isDataReady()) {
      prepareData();
    } else if (viewDrawer == null) {
      onRequestDone();
    } else {
      actionsHandler.setDocument(document);
      viewDrawer.setDocument(document);
      viewDrawer.setActions(actionsHandler.getActionsList());
      viewDrawer.draw();
    }
  }

  private boolean isDataReady() { return formState.isDocumentLoaded(); }
  private boolean isAllRequestsDone() {
    return formState.isDocumentRequestDone();
  }

  private void prepareData() {
    showProgress();

    if (!formState.isDocumentLoaded()) {
      loadDocument();
    }
  }

  private void loadDocument() {
    // For customer "C1" and record "42" the id ends in ".C1.42", so each customer and document
    // pair gets its own worker id.
    final String workerId = "com.valritix.mbcphone.threads.worker.PaymentGetDataWorker." + AccountUtils.getCurrentCustomerId() + "." + bankRecordId;
    Bundle inputData = new Bundle();
    inputData.putString("BankRecordID", bankRecordId);

    MBSClient.getInstance().getForegroundState().startWorker(context, workerId, bankData, 81, inputData);
  }

  private void showProgress() {
    String loadingText = ((Fragment)context).getString(R.string.data_loading_in_process);
    // The dialog's callback casts the context to DialogFragment and dismisses it, so it only works
    // when the host is a DialogFragment.
    DialogUtils.showConfirmDialogWithText((AppCompatActivity)((Fragment)context).getActivity(),
        null, loadingText, true,
        result -> ((androidx.fragment.app.DialogFragment) this.context).dismiss());
  }

  private void hideProgress() {
    DialogUtils.dismissConfirmationDialog((AppCompatActivity)((Fragment)context).getActivity());
  }

  private void onRequestDone() {
    // Does nothing unless the document has been loaded.
    if (isDataReady()) {
      actionsHandler.setDocument(document);

      // The drawer fills the fragment's R.id.data container, so the fragment's view must already
      // exist.
      viewDrawer = new AmountFormatter(((ViewGroup) ((Fragment)context).getView().findViewById(R.id.data)), document);
      viewDrawer.setActions(actionsHandler.getActionsList());
      viewDrawer.setActionClickListener(action -> {
        // ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - actionsLastClickTime < 1000) {
          return;
        }
        actionsLastClickTime = SystemClock.elapsedRealtime();

        actionsHandler.doAction(action.getAction());
      });
      viewDrawer.draw();
      hideProgress();
    }
  }
}
