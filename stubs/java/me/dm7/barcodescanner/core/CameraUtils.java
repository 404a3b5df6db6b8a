// Stand-in for the scanner library's camera helpers (the library is not served): the first camera.
package me.dm7.barcodescanner.core;

public class CameraUtils {
    public static int getDefaultCameraId() {
        // Always 0 here, even with no camera; the library looks for a back-facing camera and gives
        // -1 when there is none.
        return 0;
    }
}
