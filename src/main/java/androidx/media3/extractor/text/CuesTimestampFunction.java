package androidx.media3.extractor.text;

import com.google.common.base.Function;

public final class CuesTimestampFunction implements Function {
    // Maps the sentinel start time -9223372036854775807 to zero.
    @Override
    public final Object apply(Object object) {
        CuesWithTiming timing = (CuesWithTiming) object;
        long timeUs = timing.startTimeUs;
        // Every other value, including zero and negative times, comes back unchanged as a boxed
        // Long.
        return timeUs == -9223372036854775807L ? 0L : timeUs;
    }
}
