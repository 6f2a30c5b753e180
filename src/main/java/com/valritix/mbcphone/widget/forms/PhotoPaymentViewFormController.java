/*
 * Runs the photo-payment recognition screen for a file URI passed in the fragment arguments.
 * drawForm checks that at least one customer may use photo payment and that the file is usable,
 * then optionally shows a preview with cancel and send buttons. It also sets up the toolbar and
 * customer choice in share mode. Conversion runs in an ImageConvertTask, whose result starts a
 * worker with PhotoPaymentStart true; scheduleCheckRequest later starts the same worker with
 * PhotoPaymentStart false and the server file name. A recognized document opens
 * PaymentFormActivity, errors show a message and exit, and exit cancels pending work before
 * finishing the activity.
 */
package com.valritix.mbcphone.widget.forms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.AccountUtils;
import app.account.DateUtils;
import app.ui2.CustomerSelector;
import app.ui2.ImageConvertTask;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.FileUtils;

import com.valritix.mbcphone.activities.MainScreenActivity;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.BaseDocument;
import com.valritix.mbcphone.structures.ClientProfile;
import com.valritix.mbcphone.structures.Customer;
import com.valritix.mbcphone.structures.PaymentOrder;

import java.util.ArrayList;
import java.util.List;

public class PhotoPaymentViewFormController implements IDocumentFormController,
                                                       View.OnClickListener,
                                                       CustomerSelector.CustomerSelectListener,
                                                       ImageConvertTask.OnFileConvertedListener {

  /**
   * Fallback limit of 2048 KB, which is 2 MB, used when the server setting is not positive.
   */
  private static final int DEFAULT_FILE_MAX_SIZE_FOR_RECOGNITION_IN_KB = 2048;

  private BaseFragment context;
  private ImageConvertTask convertFileTask;
  private Handler photoRequestHandler;
  private Runnable photoRequestTask;
  private String serverFileName;

  private ClientProfile bankData;
  private CustomerSelector customerChooser;

  private FormState formState;
  private PaymentOrder recognizedDocument;

  private Uri fileUri;
  private boolean needPreview;
  /**
   * Share mode changes the toolbar, enables the customer chooser and sends exit back to the main
   * screen.
   */
  private boolean isShareFileMode;
  /**
   * The customer and account that were current when share mode began, so that choosing this
   * customer again restores the same account.
   */
  private String userSelectedCustomerId = null;
  private int userSelectedAccountId = -1;

  /**
   * Set by setupMaxFileSize; used for the size check, the error text and the conversion task.
   */
  private int maxFileSizeInBytes;

  /**
   * The same two flags as a two-byte parcel, read back in the order they were written; here the
   * accessors are not synchronized.
   */
  private static class FormState implements Parcelable {
    private boolean isDocumentLoaded = false;
    private boolean isDocumentRequestDone = false;

    public FormState() {
    }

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

    public boolean isDocumentLoaded() {
      return isDocumentLoaded;
    }

    public boolean isDocumentRequestDone() {
      return isDocumentRequestDone;
    }

    public void setDocumentLoaded(boolean documentLoaded) {
      isDocumentLoaded = documentLoaded;
    }

    public void setDocumentRequestDone(boolean documentRequestDone) {
      isDocumentRequestDone = documentRequestDone;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      parcel.writeByte((byte) (isDocumentLoaded ? 1 : 0));
      parcel.writeByte((byte) (isDocumentRequestDone ? 1 : 0));
    }
  }

  public PhotoPaymentViewFormController(BaseFragment context, Bundle savedInstanceState) {
    this.context = context;
    // Restores the flags that saveState wrote under "FormState".
    formState = savedInstanceState != null ? savedInstanceState.getParcelable("FormState") : new FormState();
    bankData = MBSClient.getInstance().getForegroundState().getClientProfile();
    // Starts from the "SavePath" argument; a saved state that holds "SavePath" replaces it.
    fileUri = context.getArguments().getParcelable("SavePath");
    needPreview =  context.getArguments().getBoolean("NeedPreview", false);

    if (savedInstanceState != null) {
      if(savedInstanceState.containsKey("Document")) {
        recognizedDocument = savedInstanceState.getParcelable("Document");
      }

      if (savedInstanceState.containsKey("SavePath")) {
        fileUri = savedInstanceState.getParcelable("SavePath");
      }
    }
    isShareFileMode = context.getArguments().getBoolean("ShareFileMode", false);
    // The limit is read once, from server settings, when the controller is built.
    setupMaxFileSize();
  }

  @Override
  public void drawForm() {
    String errorText = null;
    List<Customer> customerWithPayPhotoLicense = getCustomerWithLicensePhotoPay();

    // With no eligible customer, the licence message is shown and the screen exits.
    if (customerWithPayPhotoLicense.size() == 0) {
      errorText = AccountUtils.getNoLicensePhotoPayMessage();
    } else {
      if (fileUri != null) {
        boolean isImage = FileUtils.isImageUri(context.getActivity(), fileUri);

        // Images skip the size check; any other file must be at most maxFileSizeInBytes bytes.
        if (isImage || checkFileSize()) {
          if (needPreview) {
            Bitmap bitmap;

            // Images are scaled to the screen size. Other files get an icon, set to wrap_content
            // so that it is not stretched.
            if (isImage) {
              DisplayMetrics metrics = context.getResources().getDisplayMetrics();
              bitmap = BitmapUtils.loadScaledBitmap(context.getContext(), fileUri, metrics.widthPixels, metrics.heightPixels, true);
            } else {
              bitmap = BitmapUtils.getIconForUri(context.getContext(), fileUri);
            }

            if (bitmap != null) {
              ImageView imageView = context.getRootView().findViewById(R.id.preview);
              imageView.setImageBitmap(bitmap);

              if (!isImage) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(lp);
              }

              context.getRootView().findViewById(R.id.cancel_button).setOnClickListener(this);
              context.getRootView().findViewById(R.id.send_button).setOnClickListener(this);
            } else {
              errorText = context.getContext().getString(R.string.message_file_not_found_or_invalid);
            }
          } else {
            // Without a preview the buttons are hidden.
            context.getRootView().findViewById(R.id.cancel_button).setVisibility(View.GONE);
            context.getRootView().findViewById(R.id.send_button).setVisibility(View.GONE);
          }

          // errorText is still empty only when every check passed. The return skips
          // showErrorAndExit below.
          if (TextUtils.isEmpty(errorText)) {
            setupTitle(customerWithPayPhotoLicense);

            // Conversion starts here only outside share mode and without a preview; with a preview
            // it waits for the send button.
            if (!isShareFileMode && !needPreview) {
              prepareRequestData();
            }
            return;
          }
        } else {
          // For example, 2097152 bytes / 1048576 gives 2.0 in the message.
          float sizeInMB = maxFileSizeInBytes / (1024f * 1024);
          errorText = context.getContext().getString(R.string.message_file_size_too_large, sizeInMB);
        }
      } else {
        errorText = context.getContext().getString(R.string.message_file_not_found_or_invalid);
      }
    }

    showErrorAndExit(errorText);
  }

  @Override
  public void saveState(Bundle outState) {
    if (recognizedDocument != null) {
      outState.putParcelable("Document", recognizedDocument);
    }
    if (fileUri != null) {
      outState.putParcelable("SavePath", fileUri);
    }
    outState.putParcelable("FormState", formState);
  }

  @Override
  public void onLoadDocumentDone(BaseDocument loadedPayment) {
    setupProgressVisibility(false);
    recognizedDocument = (PaymentOrder) loadedPayment;

    formState.setDocumentLoaded(true);
    formState.setDocumentRequestDone(true);

    // The same value, 2, is sent as the PaymentType extra, so the document and the intent agree.
    recognizedDocument.setPaymentType(2);
    recognizedDocument.setDocumentDate(DateUtils.getTodayStart());
    // PaymentFormActivity starts only from the tooltip's callback.
    DialogUtils.showTooltipWithCallback((AppCompatActivity) context.getActivity(), context.getString(R.string.message_document_recognized_check_data),
        null,
        result -> {
          Intent intent = new Intent(context.getContext(), PaymentFormActivity.class);
          intent.putExtra("ActionID", "NEW_FROM_PHOTO");
          intent.putExtra("PaymentType", 2);
          intent.putExtra("RecognizedDocument", recognizedDocument);
          context.startActivity(intent);
        });
  }

  @Override
  public void onLoadDocumentFailed(Bundle errorData) {
    setupProgressVisibility(false);
    // The loaded flag is left unchanged. The screen exits only when errorData carries "Text";
    // otherwise only the progress dialog is hidden.
    formState.setDocumentRequestDone(true);

    if (errorData != null && errorData.containsKey("Text")) {
      showErrorAndExit(errorData.getString("Text"));
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.cancel_button) {
      exit();
    } else if (id == R.id.send_button) {
      prepareRequestData();
    }
  }

  @Override
  public void onFileConverted(String data, String extension) {
    sendDocument(data, extension);
  }

  /**
   * Both the handler and the runnable are created once and reused. The no-argument Handler binds
   * to the calling thread's Looper. Removing earlier callbacks keeps at most one pending check,
   * and the delay is given in seconds, so 3 becomes 3000 ms.
   */
  public void scheduleCheckRequest(String fileName, int delaySeconds) {
    serverFileName = fileName;

    if (photoRequestHandler == null) {
      photoRequestHandler = new Handler();
    } if (photoRequestTask == null) {
      photoRequestTask = () -> checkRequest();
    }

    photoRequestHandler.removeCallbacks(photoRequestTask);
    photoRequestHandler.postDelayed(photoRequestTask, delaySeconds * 1000);
  }

  private boolean checkFileSize() {
    // A file exactly at the limit passes.
    return FileUtils.getStreamSize(context.getContext(), fileUri) <= maxFileSizeInBytes;
  }

  private void setupTitle(List<Customer> customerWithPayPhotoLicense) {
    View toolbar = context.getActivity().findViewById(R.id.appbar);

    if (toolbar == null) {
      return;
    }

    // If the current customer is eligible, it and its account are remembered. Otherwise the first
    // eligible customer and its first account become current; that account exists because
    // getCustomerWithLicensePhotoPay requires a non-empty account list.
    if (isShareFileMode) {
      TextView toolbarTitle = toolbar.findViewById(R.id.title);
      Customer currCustomer = bankData.getCustomer(AccountUtils.getCurrentCustomerId());

      if (customerWithPayPhotoLicense.contains(currCustomer)) {
        userSelectedCustomerId = currCustomer.getBankRecordId();
        userSelectedAccountId = AccountUtils.getCurrentAccountId();
      } else {
        Customer customer = customerWithPayPhotoLicense.get(0);

        AccountUtils.setCurrentCustomerId(customer.getBankRecordId());
        AccountUtils.setCurrentAccountId(bankData.getAccountsFor(customer.getBankRecordId()).get(0).getId());
      }

      customerChooser = new CustomerSelector(context, toolbarTitle, bankData, this);
      customerChooser.setCustomers(customerWithPayPhotoLicense);
    } else {
      toolbar.setVisibility(View.GONE);
    }
  }

  private void checkRequest() {
    // Uses the same account-based worker id as sendDocument, so the check goes to the worker that
    // received the file.
    final String workerId = "com.valritix.mbcphone.threads.worker.PhotoPaymentDataWorker." + AccountUtils.getCurrentAccountId();
    Bundle inputData = new Bundle();
    inputData.putBoolean("PhotoPaymentStart", false);
    inputData.putString("DocumentName", serverFileName);

    MBSClient.getInstance().getForegroundState().startWorker(context, workerId, bankData, 107, inputData);
  }

  public int getMaxFileSizeInBytes() {
    return maxFileSizeInBytes;
  }

  public void onBackPressed() {
    exit();
  }

  private void sendDocument(String data, String extension) {
    if (TextUtils.isEmpty(data)) {
      showToastAndExit(R.string.message_file_not_found_or_invalid);
    } else {
      final String workerId = "com.valritix.mbcphone.threads.worker.PhotoPaymentDataWorker." + AccountUtils.getCurrentAccountId();
      Bundle inputData = new Bundle();
      inputData.putString("PaymentData", data);
      inputData.putString("Format", extension);
      inputData.putBoolean("PhotoPaymentStart", true);

      MBSClient.getInstance().getForegroundState().startWorker(context, workerId, bankData, 107, inputData);
    }
  }

  private void showErrorAndExit(String errorText) {
    DialogUtils.showTooltipWithCallback((AppCompatActivity) context.getActivity(), errorText, null, result -> exit());
  }

  private void showToastAndExit(int messageRes, Object... params) {
    Toast.makeText(context.getActivity(), context.getString(messageRes, params), Toast.LENGTH_SHORT).show();
    exit();
  }

  private void setupMaxFileSize() {
    int size = MBSClient.getInstance().getAppServices().getServerSettings().getMaxFileSizeForRecognize();
    // The server value is in KB: 512 gives 524288 bytes, while 0 or less gives 2048 * 1024 =
    // 2097152.
    maxFileSizeInBytes = size > 0 ? size * 1024 : DEFAULT_FILE_MAX_SIZE_FOR_RECOGNITION_IN_KB * 1024;
  }

  /**
   * Pending conversion and polling are cancelled first, so neither can call back after the screen
   * closes.
   */
  private void exit() {
    cancelConvertTask();
    cancelPhotoRequest();

    if (isShareFileMode) {
      Intent homeIntent = new Intent();
      homeIntent.setClass(context.getContext(), MainScreenActivity.class);
      // NEW_TASK together with CLEAR_TASK starts the main screen as a fresh task, with the home
      // tab selected.
      homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      homeIntent.putExtra("NAV_ITEM_ID", R.id.bottom_menu_item_home);
      context.startActivity(homeIntent);
    }
    // getActivity can return null once the fragment is detached.
    if (context.getActivity() != null) {
      context.getActivity().finish();
    }
  }

  private void cancelPhotoRequest() {
    if (photoRequestHandler != null) {
      photoRequestHandler.removeCallbacks(photoRequestTask);
      photoRequestHandler = null;
      photoRequestTask = null;
    }
  }

  private void cancelConvertTask() {
    if (convertFileTask != null) {
      convertFileTask.cancel(false);
      convertFileTask = null;
    }
  }

  private void prepareRequestData() {
    if (isShareFileMode) {
      // The chooser is released when the request starts.
      customerChooser.release();
    }

    setupProgressVisibility(true);

    // The task gets the size limit and reports its result through onFileConverted.
    convertFileTask = new ImageConvertTask(this, getMaxFileSizeInBytes());
    convertFileTask.execute(fileUri);
  }

  private void setupProgressVisibility(boolean visible) {
    if (visible) {
      String data = context.getString(R.string.label_account_recognition_in_process);
      // Cancelling the progress dialog leaves the screen.
      DialogUtils.showConfirmDialogWithText((AppCompatActivity) context.getActivity(),
          null, data, true,
          result -> exit()
      );
    } else {
      DialogUtils.dismissConfirmationDialog((AppCompatActivity) context.getActivity());
    }
  }

  private List<Customer> getCustomerWithLicensePhotoPay() {
    List<Customer> customerWithPayPhotoLicense = new ArrayList<>();

    for (Customer customer : bankData.getCustomers()) {
      // A customer qualifies only if it can sign, can pay by photo and has at least one account;
      // the last rule keeps the get(0) calls on account lists valid.
      if (bankData.canSign(customer.getBankRecordId()) &&
          bankData.canPayPhoto(customer.getBankRecordId()) &&
          !bankData.getAccountsFor(customer.getBankRecordId()).isEmpty()) {

        customerWithPayPhotoLicense.add(customer);
      }
    }
    return customerWithPayPhotoLicense;
  }

  @Override
  public void onSelectCustomer(Customer customer) {
    // Choosing the remembered customer restores its remembered account; any other customer gets
    // its first account.
    AccountUtils.setCurrentAccountId(customer.getBankRecordId().equals(userSelectedCustomerId) ?
        userSelectedAccountId : bankData.getAccountsFor(customer.getBankRecordId()).get(0).getId());
    AccountUtils.setCurrentCustomerId(customer.getBankRecordId());
  }
}
