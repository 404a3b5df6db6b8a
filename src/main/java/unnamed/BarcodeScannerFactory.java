/*
 * Builds BarcodeScannerImpl instances by pairing the caller's ScannerOptions with a detector task
 * taken from a shared cache and an executor resolved from the options' own executor setting.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode.zzrw;
import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;

/**
 * A factory to create barcode scanner instances.
 */
public final class BarcodeScannerFactory {

    public final DetectorTaskCache scannerMap;
    public final ExecutorResolver resolver;

    public BarcodeScannerFactory(DetectorTaskCache map, ExecutorResolver resolver) {
        this.scannerMap = map;
        this.resolver = resolver;
    }

    /**
     * Creates a barcode scanner with the given configuration.
     */
    public final BarcodeScannerImpl createScanner(ScannerOptions options) {
        // The cache entry is cast to BarcodeDetectorTask, so an entry of any other type throws
        // ClassCastException here; every scanner this factory creates shares the same cache and
        // resolver.
        return new BarcodeScannerImpl(options, (BarcodeDetectorTask) scannerMap.get(options), resolver.resolve(options.getExecutor()), zzrw.zzb(BarcodeLibraryInfo.getName()));
    }
}
