/*
 * Runs a full-screen portrait QR scanner. A ScannerLayout built in code hosts a SurfaceView whose
 * camera preview is driven by a PushRegistrationConnection, and gallery images can be picked
 * instead. Planar YUV frames come in through decodeFrame and picked bitmaps as ARGB pixels through
 * decodePixels; both run ZXing on a DecodeThread that is gated by the shared decoding flag. A
 * found code goes to SdkHelper.parseResponse, whose callback either finishes with the result in
 * the launching intent or shows an invalid-code message, schedules resetHandler and asks for the
 * next frame. Camera setup needs both the manager created in onResume and a live surface, and
 * turns to a permission dialog flow when openDriver reports no access.
 */
package com.altatro.elbetor.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.elbetor.messages.ErrorMessage;
import app.elbetor.messages.SaveErrorCallback;
import camera.PushRegistrationConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PCQRScannerActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = PCQRScannerActivity.class.getSimpleName();

    /**
     * Set in onCreate and used by openGallery to launch the picker; returnResult and cancelScan
     * set it back to null.
     */
    private static Activity currentActivity;

    /**
     * Built while the activity is constructed, so its messages run on the UI thread. Message 0 is
     * sent 500 ms after an invalid code; it restores the prompt text and hides the logo, and any
     * exception it throws is swallowed.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                PayLog.logInfo(TAG, "== handleMessage");
                messageView.setText(qrText);
                centerImage.setVisibility(View.GONE);
            } catch (Exception ex) {

            }
        }
    };


    /**
     * Ordinals index the arrays built in getMessages, so this order must match both default arrays
     * of eight entries; e.g. MSG_QR_CODE_NOT_VALID has ordinal 5 and maps to the sixth string.
     */
    public enum MessageKey {
        MSG_OK,
        MSG_CANCEL,
        MSG_CLOSE,
        MSG_PERMISSION_NOT_GRANTED,
        MSG_REQUEST_CAMERA_PERMISSION,
        MSG_QR_CODE_NOT_VALID,
        MSG_FILE_NOT_FOUND,
        MSG_BITMAP_NOT_VALID
    }

    private ScannerLayout overlay;
    private PushRegistrationConnection cameraManager;
    private ProgressBar progressBar;
    private SurfaceView surfaceView;
    /**
     * True from the moment the permission explanation dialog is shown until the system result
     * arrives or the user closes the refusal dialog; it blocks a second dialog.
     */
    private boolean permissionPending;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to choose between
     * initializing the camera at once and waiting for the surface callback.
     */
    private boolean surfaceReady;
    private TextView messageView;
    /**
     * Shared between the UI thread and DecodeThread: true while a decode or its parse callback is
     * in flight, so decodeFrame drops incoming frames; each failure path resets it and requests
     * the next preview frame.
     */
    private boolean decoding;
    /**
     * Prompt from the qr_text extra, shown at start and restored by resetHandler after an invalid
     * code.
     */
    private String qrText;
    /**
     * Filled lazily by getMessages and then patched in place by setLocalizedMessage.
     */
    private String[] localizedMessages = null;
    private View centerImage;
    /**
     * Written on the decode thread and read back in the UI runnable that hands the text to the
     * parser.
     */
    private com.google.zxing.Result lastResult;

    /**
     * Launches the system picker for a single image from external media; the chosen image comes
     * back through onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        // REQUEST_CODE_GET_IMAGE is the only code onActivityResult handles.
        currentActivity.startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
    }

    // each line has the form MESSAGE_KEY=text
    private void parseLocalizedMessages(String localizedMessagesString) {
        // Null or empty input leaves the default texts untouched.
        if (localizedMessagesString != null && !localizedMessagesString.isEmpty()) {
            String[] localizedMessagesArray = localizedMessagesString.split("\n");
            if (localizedMessagesArray != null && localizedMessagesArray.length > 0) {
                for (String localizedMessage : localizedMessagesArray) {
                    // The line is split on every '=', so it is accepted only with exactly one
                    // separator: 'MSG_OK=Fine' applies, while 'MSG_OK=a=b' gives three parts and
                    // 'MSG_OK=' gives one (trailing empty strings are dropped), and both are
                    // skipped.
                    String[] pair = localizedMessage.split("=");

                    if (pair != null && pair.length == 2) {
                        String enumName = pair[0];
                        String msg = pair[1];
                        try {
                            // valueOf throws for a name that is not a MessageKey constant, and
                            // that line is then silently ignored.
                            setLocalizedMessage(MessageKey.valueOf(enumName), msg);
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        }
    }

    // overrides longer than four times the default text are ignored
    private void setLocalizedMessage(MessageKey msgKey, String msg) {
        // The limit is measured against the current text. With the English defaults, MSG_OK ("Ok",
        // 2 chars) accepts overrides of up to 7 chars. If a key appears twice, the second line is
        // checked against the first override and then replaces it.
        if (msgKey != null && msgKey.ordinal() < getMessages().length
                && msg.length() < getMessage(msgKey).length() * 4) {
            getMessages()[msgKey.ordinal()] = msg;
        }
    }

    /**
     * Not cancelable, so the dialog closes only through its button and the handler always runs.
     */
    private void showCloseDialog(String message, DialogInterface.OnClickListener closeTapHandler) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getMessage(MessageKey.MSG_CLOSE), closeTapHandler)
                .setCancelable(false)
                .create();

        dialog.show();
    }

    /**
     * Both buttons get localized labels, and back and outside taps are disabled, so one of the two
     * handlers always decides the next step.
     */
    private void showOkCancelDialog(String message, DialogInterface.OnClickListener okTapHandler,
                                    DialogInterface.OnClickListener cancelTapHandler) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getMessage(MessageKey.MSG_OK), okTapHandler)
                .setNegativeButton(getMessage(MessageKey.MSG_CANCEL), cancelTapHandler)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public static int dpToPx(float dp, Context context) {
        // densityDpi divided by 160 gives the scale factor; e.g. 48 dp at 480 dpi is 48 × 3.0 =
        // 144 px, rounded to the nearest pixel.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return Math.round(dp * density);
    }

    /**
     * Reuses the launching intent, so the extras it was started with are returned as well.
     * onQrScanned is called only when both the ElbeTor instance and the settings exist.
     */
    private void returnResult(String result, boolean isCrypted) {
        // The launching intent gains qr_scan_result (the text) and qr_scan_key (the flag from the
        // parse callback). The settings' onSave receives the same two values before the activity
        // finishes.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("qr_scan_result", result);
        returnIntent.putExtra("qr_scan_key", isCrypted);
        if (ElbeTor.getInstance() != null && SdkHelper.getSettings() != null) {
            SdkHelper.getSettings().onSave(result, isCrypted);
        }
        setResult(RESULT_OK, returnIntent);
        currentActivity = null;
        finish();
    }

    /**
     * Runs one ZXing decode off the UI thread. Each constructor sets either the YUV byte buffer or
     * the ARGB pixel array, and size holds the width and height of that buffer.
     */
    public class DecodeThread extends Thread {
        private byte[] data;
        private Point size;
        private int[] pixels;

        public DecodeThread(byte[] data, Point size) {
            this.data = data;
            this.size = size;
        }

        public DecodeThread(int[] pixels, Point size) {
            this.pixels = pixels;
            this.size = size;
        }

        @Override
        public void run() {
            com.google.zxing.LuminanceSource source = null;
            try {
                if (data != null) {
                    // Treats the first width×height bytes as the luminance plane and uses the
                    // whole frame, unmirrored, as the crop area.
                    source = new com.google.zxing.PlanarYUVLuminanceSource(data, size.x, size.y, 0, 0, size.x, size.y, false);
                } else if (pixels != null) {
                    // Pixels are packed ARGB ints, as Bitmap.getPixels produces them in
                    // onActivityResult.
                    source = new com.google.zxing.RGBLuminanceSource(size.x, size.y, pixels);
                }
                // With both inputs null there is nothing to decode, so the gate is released and
                // the camera is asked for another frame.
                if (source == null) {
                    decoding = false;
                    if (cameraManager != null) {
                        cameraManager.requestPreviewFrame(PCQRScannerActivity.this);
                    }
                    return;
                }

                // decode QR
                Map<com.google.zxing.DecodeHintType, Object> hints = new HashMap<>();
                // Restricting the reader to QR_CODE keeps it from trying other barcode formats.
                Vector<com.google.zxing.BarcodeFormat> formats = new Vector<>(1);
                formats.add(com.google.zxing.BarcodeFormat.QR_CODE);
                hints.put(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS, formats);

                com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();
                reader.setHints(hints);
                com.google.zxing.BinaryBitmap binaryBitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));

                // When no code is found, ZXing throws NotFoundException instead of returning null,
                // so the catch block below is the usual miss path.
                lastResult = reader.decodeWithState(binaryBitmap);
                if (lastResult != null) {
                    PayLog.logInfo(TAG, "== " + lastResult.getText());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            final String qrValue = lastResult.getText();

                            // decoding stays true while the text is parsed, so no new frame starts
                            // a decode until one of the callbacks below runs.
                            SdkHelper.parseResponse(qrValue, new SaveErrorCallback() {
                                @Override
                                public void onSaveResult(String crypted, boolean crypt) {
                                    // Cancels a pending reset so it cannot rewrite the message
                                    // while the activity finishes; decoding is then left true so
                                    // frames arriving after finish are ignored.
                                    resetHandler.removeMessages(0);
                                    returnResult(qrValue, crypt);
                                    decoding = true;
                                }

                                @Override
                                public void onError(ErrorMessage error) {
                                    // Shows the invalid-code text and the logo, and resets both
                                    // after 500 ms; removing message 0 first keeps only one reset
                                    // pending when several codes fail in quick succession.
                                    messageView.setText(getMessage(MessageKey.MSG_QR_CODE_NOT_VALID));
                                    centerImage.setVisibility(View.VISIBLE);
                                    resetHandler.removeMessages(0);
                                    resetHandler.sendEmptyMessageDelayed(0, 500);
                                    decoding = false;
                                    if (cameraManager != null) {
                                        cameraManager.requestPreviewFrame(PCQRScannerActivity.this);
                                    }
                                    if (ElbeTor.getInstance() != null && SdkHelper.getSettings() != null) {
                                        // The settings are told to reset only when both the
                                        // ElbeTor instance and the settings exist, the same check
                                        // returnResult uses.
                                        SdkHelper.getSettings().onReset();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    decoding = false;
                    if (cameraManager != null) {
                        cameraManager.requestPreviewFrame(PCQRScannerActivity.this);
                    }
                    // A missed camera frame is retried silently; only a picked image reports the
                    // failure and hides the spinner.
                    if (pixels == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText(getMessage(MessageKey.MSG_QR_CODE_NOT_VALID));
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception ignored) {
                // Any exception, including ZXing's not-found, ends here: the gate is released and
                // the next preview frame is requested, and gallery images also get the
                // invalid-code message.
                decoding = false;
                if (cameraManager != null) {
                    cameraManager.requestPreviewFrame(PCQRScannerActivity.this);
                }
                if (pixels != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText(getMessage(MessageKey.MSG_QR_CODE_NOT_VALID));
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }
    }

    public void decodeFrame(byte[] data, Point size) {
        // Frames that arrive while a decode is running are dropped, not queued.
        if (!decoding) {
            decoding = true;
            if (data != null) {
                // A real frame means the preview is running, so the controls are shown again if
                // they were hidden for the permission dialog.
                setOverlayVisible(true);
            }
            new PCQRScannerActivity.DecodeThread(data, size).start();
        }
    }

    public void decodePixels(int[] pixels, Point size) {
        // Unlike decodeFrame, this sets the flag without checking it, so a picked image is decoded
        // even while a camera frame decode is in flight.
        decoding = true;
        new PCQRScannerActivity.DecodeThread(pixels, size).start();
    }

    public void setOverlayVisible(final boolean visible) {
        // isShown is true only when the message view and all its ancestors are visible and
        // attached, so the toggle is posted only when the state differs; posting to the UI thread
        // lets the decode path call this.
        if (overlay.getMessageText().isShown() != visible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    overlay.setControlsVisible(visible);
                }
            });
        }
    }

    private static final int CAMERA_PERMISSION_REQUEST = 15002;

    public void requestCameraPermission() {
        // The pending flag stops a second explanation dialog while one is open or the system
        // prompt is up; the controls are hidden behind it.
        if (!permissionPending) {
            setOverlayVisible(false);
            permissionPending = true;
            showOkCancelDialog(getMessage(MessageKey.MSG_REQUEST_CAMERA_PERMISSION),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The answer arrives in onRequestPermissionsResult under
                            // CAMERA_PERMISSION_REQUEST, which clears the pending flag.
                            androidx.core.app.ActivityCompat.requestPermissions(PCQRScannerActivity.this,
                                    new String[]{android.Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION_REQUEST);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining the explanation leads to a refusal dialog whose button
                            // clears the flag and finishes the activity as canceled.
                            showCloseDialog(
                                    getMessage(MessageKey.MSG_PERMISSION_NOT_GRANTED),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            permissionPending = false;
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    });
                        }
                    });
        }
    }

    private static final int REQUEST_CODE_GET_IMAGE = 15003;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with REQUEST_CODE_GET_IMAGE is handled; a cancelled picker
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GET_IMAGE: {
                    // A result with neither a data URI nor clip data is ignored without any
                    // message.
                    if (hasNoImageData(data)) {
                        break;
                    }

                    Uri imageUri = getImageUri(data);

                    if (imageUri == null) {
                        messageView.setText(getMessage(MessageKey.MSG_FILE_NOT_FOUND));
                        break;
                    } else {
                        try {
                            InputStream inputStream = getContentResolver().openInputStream(imageUri);

                            Bitmap srcBitmap;
                            try {
                                // decodeStream returns null for content that is not an image,
                                // which leads to MSG_BITMAP_NOT_VALID; the finally block closes
                                // the stream either way.
                                srcBitmap = BitmapFactory.decodeStream(inputStream);
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }

                            if (srcBitmap != null) {
                                int width = srcBitmap.getWidth();
                                int height = srcBitmap.getHeight();

                                // One packed ARGB int per pixel; e.g. a 1200×900 image gives
                                // 1,080,000 entries, above the threshold, so the spinner shows,
                                // while exactly 1000×1000 does not.
                                int[] pixels = new int[width * height];
                                PayLog.logError("QR", "size = " + pixels.length);
                                // large images take a while to decode
                                if (pixels.length > 1000000) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                // The stride equals the width, so rows are packed back to back
                                // from offset 0.
                                srcBitmap.getPixels(
                                        pixels,
                                        0,
                                        width,
                                        0,
                                        0,
                                        width,
                                        height
                                );

                                // The pixel array is a copy, so the bitmap's memory can be
                                // released before the decode starts.
                                srcBitmap.recycle();

                                this.decodePixels(pixels, new Point(width, height));
                            } else {
                                messageView.setText(getMessage(MessageKey.MSG_BITMAP_NOT_VALID));
                            }

                        } catch (Exception e) {
                            // Failures while opening, reading or copying all end in the same
                            // not-an-image message.
                            messageView.setText(getMessage(MessageKey.MSG_BITMAP_NOT_VALID));
                        }
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasNoImageData(Intent data) {
        return data == null || (data.getData() == null && data.getClipData() == null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Uri getImageUri(Intent data) {
        try {
            Uri imageUri;
            ClipData clipData;

            // Clip data takes precedence and its first item's URI is used; otherwise the plain
            // data URI is used. Clip data with zero items, or any exception, yields null, which
            // onActivityResult reports as file not found.
            clipData = data.getClipData();
            ArrayList<Uri> uriData = new ArrayList<>();

            if (clipData == null) {
                imageUri = data.getData();
            } else if (clipData.getItemCount() > 0) {
                imageUri = clipData.getItemAt(0).getUri();
            } else {
                return null;
            }
            return imageUri;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes as canceled, the same as the cancel button.
        cancelScan();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored for openGallery, which launches the picker through this reference.
        currentActivity = this;
        permissionPending = false;

        // full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ScannerLayout reads isLargeScreen from this activity through its context, so it must be
        // built with the activity itself.
        overlay = new ScannerLayout(this);
        setContentView(overlay);

        // Without extras, the title and prompt are empty and no overrides are parsed; overrides
        // are applied before any localized text is shown.
        String title = getIntent().getExtras() != null ? getIntent().getExtras().getString("qr_title") : "";
        qrText = getIntent().getExtras() != null ? getIntent().getExtras().getString("qr_text") : "";
        parseLocalizedMessages(getIntent().getExtras() != null ? getIntent().getExtras().getString("localizationMsgs") : null);
        messageView = overlay.getMessageText();
        messageView.setText(qrText);
        overlay.getTitleText().setText(title);
        centerImage = overlay.getLogo();
        progressBar = overlay.getSpinner();

        overlay.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelScan();
            }
        });

        overlay.getGalleryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        // init camera preview view
        FrameLayout backgroundFrame = overlay.getBackgroundFrame();
        // The preview surface goes into the black background frame, the bottom layer of the
        // overlay, so the bar, message and logo draw above it.
        surfaceView = new SurfaceView(this);
        FrameLayout.LayoutParams cameraParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(cameraParams);
        backgroundFrame.addView(surfaceView);

        // Camera setup waits for onResume and surfaceCreated.
        surfaceReady = false;

        PayLog.logInfo(TAG, "== onCreate");
    }

    @Override
    protected void onPause() {
        // cameraManager is created in onResume, which always comes before onPause, so it is
        // non-null here; the driver is closed on every pause and a new manager is made on the next
        // resume.
        cameraManager.stopPreview();
        cameraManager.closeDriver();

        // The callback is removed only while no surface exists; with a live surface it stays
        // registered so surfaceDestroyed can clear surfaceReady.
        if (!surfaceReady) {
            surfaceView.getHolder().removeCallback(this);
        }

        super.onPause();

        PayLog.logInfo(TAG, "== onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PayLog.logInfo(TAG, "== onRequestPermissionsResult");
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST:
                // Cleared before the result is read, so a later call can ask again.
                permissionPending = false;
                Map<String, Integer> perms = new HashMap<>();
                // The map starts with CAMERA as granted, so a result that omits CAMERA, such as
                // empty arrays, counts as a grant; otherwise the reported value overrides it.
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    try {
                        // Failures while opening after the grant are logged; the screen stays
                        // without a preview.
                        cameraManager.openCamera();
                        cameraManager.startPreview();
                        cameraManager.requestPreviewFrame(this);
                    } catch (Exception e) {
                        PayLog.logErrorWithThrowable(TAG, "Unexpected error opening camera after permission grant", e);
                    }
                } else {
                    // Permission denied
                    showCloseDialog(
                            getMessage(MessageKey.MSG_PERMISSION_NOT_GRANTED),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // A refusal ends the scan as canceled once the user taps
                                    // close.
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                    );
                }
                break;
            default:
                // Other request codes get the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh manager is made on every resume, matching the driver close in onPause.
        cameraManager = new PushRegistrationConnection(getApplication());

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface survived the pause, surfaceCreated will not fire again, so the camera
        // is initialized directly; otherwise setup waits for the callback.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }

        PayLog.logInfo(TAG, "== onResume");
    }

    protected void cancelScan() {
        // Finishes with RESULT_CANCELED and no data, and clears the static activity reference.
        setResult(RESULT_CANCELED);
        currentActivity = null;
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against initializing twice if the surface callback fires after onResume already
        // did so.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Marks the surface as gone so the next onResume waits for surfaceCreated.
        surfaceReady = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // A null holder is thrown as an error rather than logged.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // An already open camera only needs its controls shown.
        if (cameraManager.isOpen()) {
            setOverlayVisible(true);
            PayLog.logInfo(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }

        try {
            // The third argument tells the manager whether the platform predates runtime
            // permissions; a false result means access is not granted yet and leads to the
            // explanation dialog.
            boolean isPermanentAccept = cameraManager.openDriver(surfaceHolder, this, isPreMarshmallow());
            if (isPermanentAccept) {
                cameraManager.setPreviewDisplay(surfaceHolder);
                cameraManager.startPreview();
                cameraManager.requestPreviewFrame(this);
            } else {
                requestCameraPermission();
            }
        } catch (IOException ioe) {
            // Failures are logged and leave the screen without a preview.
            PayLog.logError(TAG, ioe.getMessage());
        } catch (RuntimeException re) {
            PayLog.logErrorWithThrowable(TAG, "Unexpected error initializing camera", re);
        }
    }

    protected boolean isLargeScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Only exact densities 1 and 2 qualify: density 1 with a shorter side of at least 600 px,
        // or density 2 with at least 1600 px. For example, 1200×1920 at density 2 has a shorter
        // side of 1200 and is not large, and a density of 1.5 or 3 never is.
        return (metrics.density == 1f && minSize >= 600) || (metrics.density == 2f && minSize >= 1600);
    }

    private boolean isPreMarshmallow() {
        // Runtime permissions start at API 23 (M).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Builds every view in code as stacked layers of one FrameLayout: a black background holding
     * the preview, a hidden centered logo, the bottom message, a centered spinner, and a top bar
     * with cancel button, title and gallery button.
     */
    private static class ScannerLayout extends FrameLayout {
        private ImageView logo;
        private FrameLayout background;
        private ProgressBar spinner;
        private TextView titleText;
        private TextView messageText;
        private ImageView cancelButton;
        private ImageView galleryButton;

        protected ScannerLayout(Context context) {
            super(context);

            // Sizes are chosen in dp for large or normal screens and converted with dpToPx; e.g.
            // the bar is 78 dp or 56 dp tall.
            int barHeight = PCQRScannerActivity.dpToPx(((PCQRScannerActivity) getContext()).isLargeScreen() ? 78 : 56, context);
            int paddingSize = PCQRScannerActivity.dpToPx(((PCQRScannerActivity) getContext()).isLargeScreen() ? 16 : 8, context);
            int rightLeftPadding = PCQRScannerActivity.dpToPx(8, context);
            int buttonPadding = PCQRScannerActivity.dpToPx(4, context);
            int buttonSize = PCQRScannerActivity.dpToPx(((PCQRScannerActivity) getContext()).isLargeScreen() ? 56 : 48, context);
            int titleFontSize = ((PCQRScannerActivity) getContext()).isLargeScreen() ? 24 : 18;
            // init layout
            background = new FrameLayout(context);
            background.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            background.setBackgroundColor(Color.BLACK);
            addView(background);
            logo = new ImageView(context);
            LayoutParams logoParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logo.setLayoutParams(logoParams);
            // Images come from Base64 constants in PCWebServiceController and are decoded to
            // bitmaps during construction.
            byte[] decodedBytes = Base64.decode(PCWebServiceController.LOGO_IMAGE, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            logo.setImageBitmap(decodedByte);
            addView(logo);

            logoParams.gravity = Gravity.CENTER;

            // Hidden until an invalid code is shown; resetHandler hides it again.
            logo.setVisibility(View.GONE);

            messageText = new TextView(context);
            LayoutParams messageParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            messageParams.setMargins(0, 0, 0, paddingSize);
            messageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            messageText.setLayoutParams(messageParams);
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextColor(Color.WHITE);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
            addView(messageText);

            spinner = new ProgressBar(context);
            LayoutParams spinnerParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            spinnerParams.gravity = Gravity.CENTER;
            spinner.setLayoutParams(spinnerParams);
            spinner.setVisibility(View.GONE);
            // Tints the indeterminate spinner white so it stands out on the black background.
            spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
            addView(spinner);

            // init bar layout
            RelativeLayout barLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
            barLayout.setPadding(paddingSize, 0, paddingSize, 0);
            barLayout.setLayoutParams(layoutParams);
            addView(barLayout);

            // add cancel button
            cancelButton = new ImageView(context);
            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                    buttonSize, buttonSize);
            cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);

            cancelButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            // Id 1 is the anchor the title uses with RIGHT_OF, so the title sits just after the
            // cancel button.
            cancelButton.setId(1);
            cancelButton.setLayoutParams(cancelParams);

            cancelButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            decodedBytes = Base64.decode(PCWebServiceController.CANCEL_ICON, Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            cancelButton.setImageBitmap(decodedByte);
            barLayout.addView(cancelButton);

            // add title
            titleText = new TextView(context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
            titleParams.setMargins(rightLeftPadding, 0, 0, 0);
            titleText.setLayoutParams(titleParams);
            titleText.setTextColor(Color.WHITE);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
            barLayout.addView(titleText);

            // add gallery button
            galleryButton = new ImageView(context);
            RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(
                    buttonSize, buttonSize);
            galleryParams.addRule(RelativeLayout.CENTER_VERTICAL);
            galleryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            galleryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            galleryButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            galleryButton.setLayoutParams(galleryParams);
            decodedBytes = Base64.decode(PCWebServiceController.GALLERY_ICON, Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            galleryButton.setImageBitmap(decodedByte);
            // The gallery button is attached only on API 16+, matching the JELLY_BEAN targets of
            // the image helpers; on older versions it exists but is never displayed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                barLayout.addView(galleryButton);
            }
        }

        protected View getLogo() {
            return logo;
        }

        protected void setControlsVisible(boolean visibile) {
            // INVISIBLE keeps the views' layout space, so nothing shifts when the controls are
            // toggled; bringToFront raises the message above the layers added after it.
            messageText.setVisibility(visibile ? VISIBLE : INVISIBLE);
            messageText.bringToFront();
            titleText.setVisibility(visibile ? VISIBLE : INVISIBLE);
            cancelButton.setVisibility(visibile ? VISIBLE : INVISIBLE);
            galleryButton.setVisibility(visibile ? VISIBLE : INVISIBLE);
        }

        protected ImageView getCancelButton() {
            return cancelButton;
        }

        protected ImageView getGalleryButton() {
            return galleryButton;
        }

        protected FrameLayout getBackgroundFrame() {
            return background;
        }

        public ProgressBar getSpinner() {
            return spinner;
        }

        protected TextView getTitleText() {
            return titleText;
        }

        protected TextView getMessageText() {
            return messageText;
        }
    }

    private String getMessage(MessageKey messageKey) {
        // A null key or an ordinal beyond the array gives an empty string instead of throwing.
        return (messageKey != null && messageKey.ordinal() < getMessages().length) ? getMessages()[messageKey.ordinal()] : "";
    }

    private String[] getMessages() {
        // The array is built once and cached, so overrides written into it last for the activity's
        // lifetime.
        if (localizedMessages != null) {
            return localizedMessages;
        }

        // The default set depends on Utils.isCyrillicLocale; both sets follow the MessageKey
        // order.
        if (Utils.isCyrillicLocale()) {
            localizedMessages = new String[]{
                    "Хорошо",
                    "Отмена",
                    "Закрыть",
                    "Нет разрешения на использование камеры",
                    "Для корректной работы приложения необходимо дать свое разрешение на использование камеры",
                    "Код не может быть использован",
                    "Файл не найден",
                    "Файл не является изображением"
            };
        } else {
            localizedMessages = new String[]{
                    "Ok",
                    "Cancel",
                    "Close",
                    "There is no permission to use camera",
                    "We need permission to use the camera to scan QR-Code. Now we will ask you about it",
                    "This code can not be used",
                    "File not found",
                    "File is not an image"
            };
        }
        return localizedMessages;
    }
}
