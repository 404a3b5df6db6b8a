/*
 * Builder for ScanOptions that starts from the shared default ScanOptions instance and ignores its
 * token argument.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdx;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfp;

public final class ScanOptionsBuilder extends zzdx<ScanOptions, ScanOptionsBuilder> implements zzfp {
    public ScanOptionsBuilder(ConstructorToken token) {
        super(ScanOptions.getDefaultInstance());
    }
}
