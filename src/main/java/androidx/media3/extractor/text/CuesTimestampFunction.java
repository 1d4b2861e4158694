/*
 * Extracts a cue's start time for ordering or keying.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.C;

import com.google.common.base.Function;

public final class CuesTimestampFunction implements Function {
    // Maps the sentinel start time C.TIME_UNSET to zero.
    @Override
    public final Object apply(Object object) {
        CuesWithTiming timing = (CuesWithTiming) object;
        long timeUs = timing.startTimeUs;
        // A start time of 1500000 is returned unchanged, boxed as a Long.
        return timeUs == C.TIME_UNSET ? 0L : timeUs;
    }
}
