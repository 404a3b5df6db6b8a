// Stand-in for ZBar's image (ZBar is not served): keeps the size, format, data and crop it is given.
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;
    private int[] crop;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCrop(int x, int y, int w, int h) {
        crop = new int[]{x, y, w, h};
    }
}
