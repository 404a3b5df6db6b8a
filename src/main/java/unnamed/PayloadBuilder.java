/*
 * Builder for PayloadStore on the bundled ML Kit base builder; both constructors start from
 * PayloadStore's default instance, and setPayload adds the message unwrapped from a
 * MessageWrapper, returning itself for chaining.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdx;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzfp;

public final class PayloadBuilder extends zzdx<PayloadStore, PayloadBuilder> implements zzfp {
    public PayloadBuilder() {
        super(PayloadStore.getDefaultInstance());
    }

    public final PayloadBuilder setPayload(MessageWrapper messageWrapper) {
        zzm();
        PayloadStore.addMessage((PayloadStore)zza, (PayloadMessage)messageWrapper.zzj());
        return this;
    }

    public PayloadBuilder(BuilderParams builderParams) {
        super(PayloadStore.getDefaultInstance());
    }
}
