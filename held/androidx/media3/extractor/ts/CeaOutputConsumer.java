/*
 * Forwards reordered closed-caption payloads to CeaUtil, using the b field of the owning reader.
 * Kind 0 expects a UserDataReader and any other kind a SeiReader. A mismatched owner fails with
 * ClassCastException.
 */
package androidx.media3.extractor.ts;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.extractor.CeaUtil;

public final class CeaOutputConsumer implements ReorderingBufferQueue.OutputConsumer {
    @Override
    public final void consume(long timeUs, ParsableByteArray data) {
        switch (kind) {
            case 0:
                // timeUs and data pass through unchanged.
                CeaUtil.b(timeUs, data, ((UserDataReader) owner).b);
                return;
            default:
                CeaUtil.a(timeUs, data, ((SeiReader) owner).b);
                return;
        }
    }

    public CeaOutputConsumer(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final Object owner;
    public final int kind;
}
