/*
 * Offers the photo-payment sources, the camera and a file picker, and starts the chosen one from
 * the given fragment. The constructor registers a result launcher with the app's ActionFlowManager
 * and builds the list of choices. The camera is listed only on devices that have one.
 * showActionsChooseDialog shows a choice dialog when there are two options and otherwise runs the
 * single one directly. Results go back to the fragment through startActivityForResult, and the
 * camera output URI stays available from getPhotoFileUri.
 */
package com.valritix.mbcphone.widget.forms;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.dialogs.ActionsDialog;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.action.ActionFlowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPaymentActionsHandler {
  /**
   * The fixed name means each capture replaces the previous file.
   */
  private static final String CAMERA_PICTURE_FILE_NAME = "file_from_camera.png";

  private final Fragment fragment;

  /**
   * Set only by openCamera after a target file has been created; it is null before the first
   * capture.
   */
  private Uri fileUri;
  private List<String> actions;
  private ActivityResultLauncher<Intent> documentFormLauncher;

  public PhotoPaymentActionsHandler(Fragment fragment) {
    this.fragment = fragment;
    // registerForActivityResult must run before the fragment is started, so the handler has to be
    // built during fragment setup, while getActivity is also non-null for buildActionsList.
    initLauncher();
    buildActionsList();
  }

  public Uri getPhotoFileUri() {
    return fileUri;
  }

  public static void runDialogAction(PhotoPaymentActionsHandler handler, String action) {
    handler.runAction(action);
  }

  /**
   * Actions are matched against the same string resources that buildActionsList used, so the
   * labels and this check have to stay in step. When the camera permission is missing, only a
   * permission request is made and the camera is not opened here.
   */
  private void doAction(String action) {
    if (action.equals(fragment.getString(R.string.open_camera))) {
      if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);
      } else {
        openCamera();
      }
    }
    else if (action.equals(fragment.getString(R.string.choose_file_from_gallery))) {
      String[] mime_types = fragment.getResources().getStringArray(R.array.photo_pay_files_mime_types);
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("*/*");
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mime_types);
      if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
        fragment.startActivityForResult(intent, 17);
      }
    }
  }

  /**
   * Deletes any earlier capture and creates an empty file. It returns null when creation fails,
   * the file is not writable, or an exception is thrown.
   */
  private File getFileForPhoto() {
    File file = new File(fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), CAMERA_PICTURE_FILE_NAME);
    if (file.exists()) {
      file.delete();
    }

    try {
      return file.createNewFile() && file.canWrite() ? file : null;
    } catch (Exception e) {
      return null;
    }
  }

  private void initLauncher() {
    ActionFlowManager manager = MBSClient.getInstance().getWidgetActions();
    documentFormLauncher = fragment.registerForActivityResult(manager.getIntentContract(), manager);
  }

  private void runAction(String action) {
    doAction(action);
  }

  private void buildActionsList() {
    // The list holds at most two entries.
    actions = new ArrayList<>(2);
    PackageManager pm = fragment.getActivity().getPackageManager();

    // The camera entry depends on the device feature, but the gallery entry is always added, so
    // the list is never empty and get(0) in showActionsChooseDialog is valid.
    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      actions.add(fragment.getString(R.string.open_camera));
    }
    actions.add(fragment.getString(R.string.choose_file_from_gallery));
  }

  public void openCamera() {
    Intent cameraIntent = new Intent();
    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    File photoFile = getFileForPhoto();

    if (photoFile == null) {
      return;
    }

    // The camera app writes to this content URI, made by FileProvider with the authority from
    // resources. That authority must match the provider the app declares.
    fileUri = FileProvider.getUriForFile(fragment.getActivity(), fragment.getString(R.string.file_provider_authority), photoFile);
    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    if (cameraIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
      fragment.startActivityForResult(cameraIntent, 16);
    }
  }

  public void showActionsChooseDialog() {
    // With only the gallery entry, it runs at once and no dialog is shown.
    if (actions.size() > 1) {
      ActionsDialog actionsDialog = new ActionsDialog(fragment.getActivity(), actions);
      actionsDialog.setListener(new PhotoPaymentCallback(this));
      actionsDialog.show();
    } else {
      doAction(actions.get(0));
    }
  }
}
