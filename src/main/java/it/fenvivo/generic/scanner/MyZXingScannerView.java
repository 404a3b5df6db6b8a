/*
 * A scanner view that builds a ZXing MultiFormatReader limited to a list of barcode formats.
 * setupReader passes getFormats as the possible-formats hint, and setFormats stores a new list and
 * rebuilds the reader. When no list has been set, getFormats returns the static list of seventeen
 * ZXing formats.
 */
package it.fenvivo.generic.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseScannerView;

public class MyZXingScannerView extends BaseScannerView {
    /**
     * Default formats, filled once in the static block, used whenever no list has been set.
     */
    public static final List<BarcodeFormat> supportedFormats = new ArrayList<>();

    static {
        supportedFormats.add(BarcodeFormat.AZTEC);
        supportedFormats.add(BarcodeFormat.CODABAR);
        supportedFormats.add(BarcodeFormat.CODE_39);
        supportedFormats.add(BarcodeFormat.CODE_93);
        supportedFormats.add(BarcodeFormat.CODE_128);
        supportedFormats.add(BarcodeFormat.DATA_MATRIX);
        supportedFormats.add(BarcodeFormat.EAN_8);
        supportedFormats.add(BarcodeFormat.EAN_13);
        supportedFormats.add(BarcodeFormat.ITF);
        supportedFormats.add(BarcodeFormat.MAXICODE);
        supportedFormats.add(BarcodeFormat.PDF_417);
        supportedFormats.add(BarcodeFormat.QR_CODE);
        supportedFormats.add(BarcodeFormat.RSS_14);
        supportedFormats.add(BarcodeFormat.RSS_EXPANDED);
        supportedFormats.add(BarcodeFormat.UPC_A);
        supportedFormats.add(BarcodeFormat.UPC_E);
        supportedFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    public MultiFormatReader multiFormatReader;
    public List<BarcodeFormat> formats;

    public MyZXingScannerView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        // Runs before any setFormats call, so the first reader uses supportedFormats.
        setupReader();
    }

    public final void setupReader() {
        Map<DecodeHintType, Object> hints;
        hints = new EnumMap<>(DecodeHintType.class);
        // The reader is built from this hint once and does not see later changes to the list;
        // setFormats rebuilds it to apply a new one.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());

        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    public void setFormats(final List<BarcodeFormat> list) {
        this.formats = list;
        setupReader();
    }

    public Collection<BarcodeFormat> getFormats() {
        // A null list falls back to all seventeen default formats.
        return formats == null ? supportedFormats : formats;
    }

    @Override
    public void onPreviewFrame(final byte[] bytes, final Camera camera) {
    }

    public interface MyZXingResultHandler {
    }

    public void setResultHandler(MyZXingResultHandler zBarScannerResultHandler) {
    }

}
