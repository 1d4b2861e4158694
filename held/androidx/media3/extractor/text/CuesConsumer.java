/*
 * Routes each received CuesWithTiming by kind: kind 0 records it on a SubtitleExtractor, and any
 * other kind passes it to a C_2 target unchanged.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.util.Consumer;

import com.google.common.collect.C_2;

public final class CuesConsumer implements Consumer {
    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0:
                SubtitleExtractor extractor = (SubtitleExtractor) target;
                CuesWithTiming timing = (CuesWithTiming) object;
                // Each sample pairs the cue time b with the encoded cue bytes.
                SubtitleExtractor.Sample sample = new SubtitleExtractor.Sample(timing.b, CueEncoder.a(timing.a, timing.c));
                extractor.c.add(sample);
                long timeUs = extractor.j;
                // Example: with j 5000, a timing whose d is 4000 is only stored, while d 6000 also
                // goes to g.
                if (timeUs == -9223372036854775807L || timing.d >= timeUs) {
                    extractor.g(sample);
                }
                return;
            default:
                ((C_2) target).c((CuesWithTiming) object);
                return;
        }
    }

    /**
     * kind must match target's type, or the casts in accept throw ClassCastException.
     */
    public CuesConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final Object target;
    public final int kind;
}
