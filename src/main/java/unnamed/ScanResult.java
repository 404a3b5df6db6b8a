/*
 * Protobuf-lite message carrying a format type, an enabled flag, a title and a subtitle. One
 * shared default instance is created and handed to the base class in the static initializer. The
 * getters expose the stored text fields and a normalized format code.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzed;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfp;

public final class ScanResult extends zzed implements zzfp {
    private static final ScanResult DEFAULT_INSTANCE;
    private int bitField0_;
    private int formatType;
    private boolean enabled;
    private byte memoizedInitialized = 2;
    private String title_ = "";
    private String subtitle_ = "";

    static {
        ScanResult instance = new ScanResult();
        DEFAULT_INSTANCE = instance;
        zzed.zzU(ScanResult.class, instance);
    }

    public static ScanResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ScanResult getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /** Protobuf-lite dispatch keyed by operation index. */
    @Override
    public final Object zzg(int operation, Object obj, Object obj2) {
        // Subtracting one maps operation 1 to the initialized-state byte, 3 to the zzR result, 4
        // to a new instance, 5 to a new builder and 6 to the default; any other value, including
        // 2, falls to default.
        switch (operation - 1) {
            case 0:
                return memoizedInitialized;
            case 2:
                return zzed.zzR(DEFAULT_INSTANCE, "", new Object[]{"", "", "", FormatCodeVerifier.INSTANCE, "", ""});
            case 3:
                return new ScanResult();
            case 4:
                return new ScanResultBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                // A null obj stores 0 and any other value stores 1, replacing the starting value
                // of 2.
                memoizedInitialized = obj == null ? (byte) 0 : (byte) 1;
                return null;
        }
    }

    public final int getFormatCode() {
        int intOrDefault = FormatCodes.resolve(formatType);
        // A resolved code of 0 becomes 1, so this method never returns 0; for example, a resolved
        // 0 yields 1, while a resolved 3 yields 3.
        if (intOrDefault == 0) {
            return 1;
        }
        return intOrDefault;
    }

    public final String getSubtitle() {
        return subtitle_;
    }

    public final String getTitle() {
        return title_;
    }
}
