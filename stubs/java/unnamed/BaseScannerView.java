// Stand-in for the scanner library's camera view (camera scanning is a device): its camera shows the image fed to it, one frame per start.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseScannerView extends FrameLayout implements Camera.PreviewCallback {
    /** The image the camera sees, or null for an empty view. */
    private static Bitmap fed;
    private Camera camera;
    private boolean flash;
    private boolean autoFocus;
    private boolean laserEnabled = true;
    private int maskColor;
    private int borderColor;

    public BaseScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Puts an image in front of the camera. */
    public static void feed(Bitmap image) {
        fed = image;
    }

    public void startCamera(int cameraId) {
        // cameraId is ignored and the default camera opens on the caller's thread, unlike the
        // library, which opens that camera in the background.
        camera = Camera.open();
        if (fed == null) return;
        int width = fed.getWidth();
        int height = fed.getHeight();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        // NV21: the luminance plane, then the chroma plane at neutral grey.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = fed.getPixel(x, y);
                frame[y * width + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        final Camera started = camera;
        // Exactly one frame reaches onPreviewFrame per start and no preview runs, whereas the
        // library streams frames continuously.
        post(() -> onPreviewFrame(frame, started));
    }

    public void stopCamera() {
        stopCameraPreview();
        if (camera != null) camera.release();
        camera = null;
    }

    public void stopCameraPreview() {
        if (camera != null) camera.stopPreview();
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setLaserEnabled(boolean laserEnabled) {
        this.laserEnabled = laserEnabled;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /** The whole frame is the framing area. */
    public Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        return new Rect(0, 0, previewWidth, previewHeight);
    }

    /** The fed image is upright, so frames need no turn. */
    public byte[] getRotatedData(byte[] data, Camera camera) {
        return data;
    }

    public int getRotationCount() {
        return 0;
    }
}
