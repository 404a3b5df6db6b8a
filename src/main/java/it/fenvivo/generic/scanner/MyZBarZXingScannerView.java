/*
 * Decodes QR codes from camera preview frames, first with ZXing and then with ZBar, and delivers
 * the first text found. On API 21 and up, each frame may also go to a FrameDecoder on a shared
 * executor, one job at a time, using a rotation worked out through camera2. When a result handler
 * is set, the same frame is cropped to the framing rectangle and tried with ZXing, then with ZXing
 * on the inverted image, and then with ZBar. Each result is posted to the main thread, which
 * clears the handler, stops the preview and calls the handler. isScanning and resultHandler are
 * shared between the camera callback, the executor and the main thread.
 */
package it.fenvivo.generic.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.CameraUtils;
import me.dm7.barcodescanner.core.DisplayUtils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import unnamed.BaseScannerView;
import unnamed.ExecutorHolder;
import unnamed.FrameDecoder;

public class MyZBarZXingScannerView extends BaseScannerView {
    /**
     * Holds only QR_CODE; it becomes the ZXing hint list in initMultiFormatReader.
     */
    public static final List<BarcodeFormat> supportedFormats;
    /**
     * Maps a Surface rotation constant to the degree offset that computeDisplayRotation adds to
     * the sensor orientation.
     */
    public static final SparseIntArray rotationOffsets;
    public MultiFormatReader multiFormatReader;
    public ImageScanner imageScanner;
    /**
     * Null until set and cleared after each delivered result; while it is null, frames skip the
     * inline decode.
     */
    public MyZBarZXingResultHandler resultHandler;
    /**
     * Set while a background decode runs, so that only one is queued at a time.
     */
    public boolean isScanning = false;
    /**
     * Posts results from the executor thread back to the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public FrameDecoder frameDecoder;

    static {
        supportedFormats = new ArrayList<>();
        supportedFormats.add(BarcodeFormat.QR_CODE);
        rotationOffsets = new SparseIntArray();
        rotationOffsets.append(Surface.ROTATION_0, 90);
        rotationOffsets.append(Surface.ROTATION_90, 0);
        rotationOffsets.append(Surface.ROTATION_180, 270);
        rotationOffsets.append(Surface.ROTATION_270, 180);
        // Loads the native iconv library once, before any ImageScanner is created.
        System.loadLibrary("iconv");
    }

    public MyZBarZXingScannerView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        // Both decoders are built in the constructor, so they exist before the first preview frame
        // arrives.
        initMultiFormatReader();
        initImageScanner();
    }

    private void deliverResult(String rawResult) {
        // The handler is read and cleared before it is called, so a second posted result finds
        // null and only stops the preview again.
        MyZBarZXingResultHandler handler = resultHandler;
        resultHandler = null;
        stopCameraPreview();
        if (handler != null) {
            handler.handleResult(rawResult);
        }
    }

    /**
     * Runs on the executor thread. The frame is decoded with the rotation of the default camera,
     * and the context must be an Activity for the cast. Any error, including a failed cast or
     * camera access, is caught and logged.
     */
    private void decodeInBackground(byte[] data, int width, int height) {
        try {
            String result = frameDecoder.decode(getContext(), data, width, height,
                    computeDisplayRotation(String.valueOf(CameraUtils.getDefaultCameraId()), (Activity) getContext(), getContext()));
            if (result != null) {
                mainHandler.post(() -> deliverResult(result));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reset after the try, whether decoding succeeded or failed, so the next frame may queue a
        // new job.
        isScanning = false;
    }

    /**
     * Builds a luminance source for the framing rectangle of the preview.
     *
     * @return the source, or null if there is no framing rectangle or the source cannot be built.
     */
    public PlanarYUVLuminanceSource createLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        if (rect == null) {
            return null;
        }
        PlanarYUVLuminanceSource source = null;
        try {
            // ZXing throws when the crop does not fit inside the image data; that exception is
            // swallowed and null is returned. The last argument asks for no horizontal mirroring.
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                    rect.width(), rect.height(), false);
        }catch (Exception e){
        }
        return source;
    }

    /**
     * Adds the offset for the display rotation to the sensor orientation, then adds 270 modulo
     * 360. Example: display ROTATION_0 gives 90, and a sensor orientation of 90 makes 180; (180 +
     * 270) % 360 = 90, so 90 is returned. With ROTATION_90 the offset is 0, which gives (90 + 270)
     * % 360 = 0.
     */
    public final int computeDisplayRotation(String id, Activity activity, Context context) throws CameraAccessException {
        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int computedOffset = rotationOffsets.get(displayRotation);

        int rotation = 0;

        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            Log.d("MyZBarZXingScannerView", "Camera manager null, returning rotation 0");
            // Without a CameraManager the sensor orientation is unknown, so no rotation is
            // assumed.
            return 0;
        } else {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
            int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            int offsetDegrees = computedOffset + sensorOrientation;

            // Adding 270 and taking the remainder keeps a non-negative sum within 0 to 359.
            int rotationCompensation = (offsetDegrees + 270) % 360;

            switch (rotationCompensation) {
                case 0:
                    rotation = 0;
                    break;

                case 90:
                    rotation = 90;
                    break;

                case 180:
                    rotation = 180;
                    break;

                case 270:
                    rotation = 270;
                    break;

                // Any value that is not a multiple of 90 is logged, and rotation stays 0.
                default:
                    Log.e("MyZBarZXingScannerView", "Bad rotation value: " + rotationCompensation);
            }
            Log.d("MyZBarZXingScannerView", "Returning rotation " + rotation + ", compensation: " + rotationCompensation);
            return rotation;
        }
    }

    public final void initMultiFormatReader() {
        Map<DecodeHintType, Object> hints;
        hints = new EnumMap<>(DecodeHintType.class);
        // Restricts ZXing to the QR-only list, so other formats are not tried.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, supportedFormats);

        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        byte[] clonedData;
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            int width = size.width;
            int height = size.height;

            // The unlocked check skips the lock in the common case, and the check under the lock
            // makes sure only one frame is queued at a time.
            if(Build.VERSION.SDK_INT>=21 && !isScanning){
                synchronized (this) {
                if (!isScanning) {
                    isScanning = true;
                    MyZBarZXingScannerView thiz = this;
                    final int widthFinal = width;
                    final int heightFinal = height;
                    ExecutorHolder.Companion.getOrCreateExecutor().execute(() -> {thiz.decodeInBackground(data, widthFinal, heightFinal);});
                }
                }
            }
            // With no handler there is nobody to deliver to, so the inline decode is skipped; the
            // array is cloned before any later use.
            if (resultHandler == null) {
                return;
            } else {
                clonedData = (byte[]) data.clone();
            }
            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                // Swap width and height when the data gets rotated by 90 or 270 degrees
                clonedData = getRotatedData(data, camera);
                int rotationCount = getRotationCount();
                if (rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    width= height;
                    height = tmp;
                }
            }
            // A null source skips both ZXing attempts but still reaches the ZBar fallback below.
            LuminanceSource source = createLuminanceSource(clonedData, width, height);
            Result rawResult = null;
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } catch (NullPointerException npe) {
                } catch (ArrayIndexOutOfBoundsException aoe) {
                } catch (Exception e) {
                } finally {
                    // Reset in finally, so state from one attempt does not carry over into the
                    // inverted attempt or the next frame.
                    multiFormatReader.reset();
                }

                if (rawResult == null) {
                    // The inverted image lets ZXing find codes printed light on dark.
                    LuminanceSource invertedSource = source.invert();
                    BinaryBitmap invertedBitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = multiFormatReader.decodeWithState(invertedBitmap);
                    } catch (NotFoundException e) {
                        // continue
                    } catch (Exception e) {
                    } finally {
                        multiFormatReader.reset();
                    }
                }
            }
            // Neither success branch re-registers the preview callback, so frame delivery stops
            // once a result is found.
            if (rawResult != null) {
                final Result finalRawResult = rawResult;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Same handoff as deliverResult: clear the handler, stop the preview, then
                        // call the handler once.
                        MyZBarZXingResultHandler handler = resultHandler;
                        resultHandler = null;
                        stopCameraPreview();
                        if (handler != null) {
                            handler.handleResult(finalRawResult.getText());
                        }
                    }
                });
            } else {
                // Fall back to ZBar when ZXing found nothing
                Rect rect = getFramingRectInPreview(width, height);
                // Y800 is an 8-bit greyscale format, so ZBar reads only the luminance bytes at the
                // start of the frame.
                Image barcode = new Image(width, height, "Y800");
                barcode.setData(clonedData);
                barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());
                // A non-zero count means ZBar found at least one symbol.
                if (imageScanner.scanImage(barcode) != 0) {
                    SymbolSet symbols = imageScanner.getResults();
                    me.dm7.barcodescanner.zbar.Result zBarResult = new me.dm7.barcodescanner.zbar.Result();
                    // The first symbol whose bytes decode to non-empty UTF-8 text is taken, and
                    // the loop stops there.
                    for (Symbol symbol : symbols) {
                        String data2 = new String(symbol.getDataBytes(), StandardCharsets.UTF_8);
                        if (!TextUtils.isEmpty(data2)) {
                            zBarResult.setContents(data2);
                            zBarResult.setBarcodeFormat(me.dm7.barcodescanner.zbar.BarcodeFormat.getFormatById(symbol.getType()));
                            break;
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MyZBarZXingResultHandler handler = resultHandler;
                            resultHandler = null;
                            stopCameraPreview();
                            if (handler != null) {
                                handler.handleResult(zBarResult.getContents());
                            }
                        }
                    });
                    // Returns so that the one-shot callback is not armed again after a hit.
                    return;
                }
                // A one-shot callback fires once, so it must be registered again for the next
                // frame to arrive; without this, scanning would stop here.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void initImageScanner() {
        imageScanner = new ImageScanner();
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        // Symbol 0 disables every symbology before QR is enabled, so ZBar, like ZXing, reads only
        // QR codes.
        imageScanner.setConfig(0, Config.ENABLE, 0);
        imageScanner.setConfig(me.dm7.barcodescanner.zbar.BarcodeFormat.QRCODE.getId(), Config.ENABLE, 1);
        // FrameDecoder.getInstance supplies the decoder used by the background path.
        frameDecoder = FrameDecoder.getInstance();
    }

    public void setResultHandler(MyZBarZXingResultHandler handler) {
        // Must be set for the inline decode to run; since each result clears it, it has to be set
        // again to scan again.
        resultHandler = handler;
    }

    public interface MyZBarZXingResultHandler {
        /**
         * Called on the main thread with the decoded text, after the preview has been stopped.
         */
        void handleResult(String rawResult);
    }

}
