package androidx.media3.extractor.text;

import com.google.common.base.Function;
import com.google.common.collect.m0_2;

public final class CuesTimestampFunction implements Function {
    // Maps the sentinel start time -9223372036854775807 to zero.
    @Override
    public final Object apply(Object object) {
        CuesWithTiming timing = (CuesWithTiming) object;
        m0_2 cues = CuesWithTimingSubtitle.c;
        long timeUs = timing.b;
        // Every other value, including zero and negative times, comes back unchanged as a boxed
        // Long.
        return timeUs == -9223372036854775807L ? 0L : timeUs;
    }
}
