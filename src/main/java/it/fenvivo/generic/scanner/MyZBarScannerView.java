/*
 * A scanner view whose ZBar ImageScanner is built from a list of barcode formats. setupScanner
 * sets the scan density, turns every symbology off, then turns on each format from getFormats.
 * setFormats stores a new list and rebuilds the scanner, and a null list means every format ZBar
 * knows.
 */
package it.fenvivo.generic.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import java.util.Collection;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.ImageScanner;

import unnamed.BaseScannerView;

public class MyZBarScannerView extends BaseScannerView {
    public List<BarcodeFormat> formats;
    public ImageScanner imageScanner;

    static {
        // Loads the native iconv library once, when the class is first initialized, before any
        // ImageScanner is created.
        System.loadLibrary("iconv");
    }

    public MyZBarScannerView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        setupScanner();
    }

    public void setupScanner() {
        imageScanner = new ImageScanner();
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);
        // Symbol 0 applies to all symbologies, so this disables them all; it must run before the
        // loop enables the chosen ones.
        imageScanner.setConfig(0, Config.ENABLE, 0);
        for (BarcodeFormat format : getFormats()) {
            imageScanner.setConfig(format.getId(), Config.ENABLE, 1);
        }
    }

    public void setFormats(final List<BarcodeFormat> list) {
        this.formats = list;
        setupScanner();
    }

    public Collection<BarcodeFormat> getFormats() {
        // A null list falls back to ALL_FORMATS; an empty list leaves every symbology disabled.
        return formats == null ? BarcodeFormat.ALL_FORMATS : formats;
    }

    @Override
    public void onPreviewFrame(final byte[] bytes, final Camera camera) {

    }

    public void setResultHandler(final MyZBarScannerResultHandler myZBarScannerResultHandler) {
    }

    public interface MyZBarScannerResultHandler {
    }
}
