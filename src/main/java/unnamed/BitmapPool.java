/*
 * Declares a source of sized, indexed frames that a caller steps through with next and rewind,
 * backed by a ByteBuffer, plus a nested provider through which bitmaps and byte and int arrays are
 * obtained and released for reuse.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface BitmapPool {
    void setConfig(Bitmap.Config format);

    int getWidth();

    int getHeight();

    void next();

    void rewind();

    int getFrameCount();

    ByteBuffer getBuffer();

    int getCurrentIndex();

    Bitmap getFrame();

    void clear();

    interface BitmapProvider {
        Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

        void releaseBitmap(Bitmap bitmap);

        byte[] obtainByteArray(int size);

        void releaseByteArray(byte[] bytes);

        int[] obtainIntArray(int size);

        void releaseIntArray(int[] array);
    }
}
