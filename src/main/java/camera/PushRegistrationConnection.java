package camera;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.altatro.elbetor.sdk.PCQRScannerActivity;

import java.io.IOException;

import androidx.core.content.ContextCompat;

/**
 * The QR scanner's camera: opens the back camera, shows its preview on the scanner's surface and
 * hands single preview frames to the scanner for decoding.
 */
@SuppressWarnings("deprecation")
public class PushRegistrationConnection {

    private final Application application;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean previewing;

    public PushRegistrationConnection(Application application) {
        this.application = application;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera for this surface when it may be used: before Android 6 always, later only
     * with the camera permission granted. False means the permission is still to be asked for.
     */
    public boolean openDriver(SurfaceHolder holder, PCQRScannerActivity activity, boolean preMarshmallow) throws IOException {
        this.holder = holder;
        if (!preMarshmallow && ContextCompat.checkSelfPermission(application, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        openCamera();
        return true;
    }

    public void openCamera() throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        this.holder = holder;
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to the scanner's decodeFrame, with the preview size. */
    public void requestPreviewFrame(final PCQRScannerActivity activity) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                activity.decodeFrame(data, new Point(size.width, size.height));
            });
        }
    }
}
