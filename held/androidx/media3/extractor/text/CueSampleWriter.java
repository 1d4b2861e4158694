/*
 * Turns each received CuesWithTiming into one sample on a SubtitleTranscodingTrackOutput. The cue
 * bytes from CueEncoder.a are placed in the output's buffer c and passed to trackOutput.a. A
 * timestamp is then built from baseTimeUs, the cue time and the output's offset field.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;

import com.google.common.base.k;

public final class CueSampleWriter implements Consumer {
    @Override
    public final void accept(Object object) {
        CuesWithTiming timing = (CuesWithTiming) object;
        SubtitleTranscodingTrackOutput trackOutput = output;
        // Calling getClass on trackOutput.h makes a null field fail here with
        // NullPointerException, before any bytes are encoded or written.
        trackOutput.h.getClass();
        byte[] bytes = CueEncoder.a(timing.a, timing.c);
        ParsableByteArray sampleData = trackOutput.c;
        sampleData.getClass();
        sampleData.L(bytes.length, bytes);
        trackOutput.a.f(bytes.length, sampleData);
        long timeUs = timing.b;
        long sampleTimeUs = baseTimeUs;
        // With the special value -9223372036854775807L, the sample keeps baseTimeUs. Otherwise,
        // with baseTimeUs 1000 and time 500, an offset of Long.MAX_VALUE gives 1500, and an offset
        // of 2000 gives 2500 with baseTimeUs ignored.
        if (timeUs == -9223372036854775807L) {
            k.q(trackOutput.h.s == Long.MAX_VALUE);
        } else {
            long offset = trackOutput.h.s;
            if (offset == Long.MAX_VALUE) {
                sampleTimeUs += timeUs;
            } else {
                sampleTimeUs = timeUs + offset;
            }
        }
        // The lowest flag bit is always set on top of the caller's flags, and the size passed
        // matches the byte count handed over just before.
        trackOutput.a.g(sampleTimeUs, flags | 1, bytes.length, 0, null);
    }

    public CueSampleWriter(SubtitleTranscodingTrackOutput output, long baseTimeUs, int flags) {
        this.output = output;
        this.baseTimeUs = baseTimeUs;
        this.flags = flags;
    }

    public final SubtitleTranscodingTrackOutput output;
    public final long baseTimeUs;
    public final int flags;
}
