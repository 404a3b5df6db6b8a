// Stand-in for the scanner library's ZBar formats (ZBar is not served): the formats its callers name, by ZBar symbol id.
package me.dm7.barcodescanner.zbar;

import java.util.ArrayList;
import java.util.List;

public class BarcodeFormat {
    public static final BarcodeFormat NONE = new BarcodeFormat(0, "NONE");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");
    /**
     * Only QRCODE is listed, unlike the library's full ZBar list, so other ids give NONE.
     */
    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<>();

    static {
        ALL_FORMATS.add(QRCODE);
    }

    private final int id;
    private final String name;

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static BarcodeFormat getFormatById(int id) {
        for (BarcodeFormat format : ALL_FORMATS) {
            if (format.getId() == id) return format;
        }
        return NONE;
    }
}
