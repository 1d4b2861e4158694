/*
 * Builds, on each call, a new extractor array chosen by the public index field, one case per
 * container format. Every case except index 0 returns exactly one extractor. Index 0 returns an
 * empty array. Since instances are new per call, no extractor state is shared between calls.
 */
package androidx.media3.extractor;

import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.PsExtractor;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.wav.WavExtractor;

import com.google.common.collect.ImmutableList;

public final class IndexedExtractorsFactory implements ExtractorsFactory {
    // Creates the single extractor selected by index; unmatched values yield a WAV extractor.
    @Override
    public final Extractor[] createExtractors() {
        // The field is read once, so a concurrent change cannot mix two cases within one call.
        int index = this.index;
        // UNSUPPORTED is shared by the MP4 and TS cases. Together with
        // FLAG_EMIT_RAW_SUBTITLE_DATA, subtitle tracks are emitted raw rather than transcoded into
        // cues.
        SubtitleParser.Factory subtitleParserFactory = SubtitleParser.Factory.UNSUPPORTED;
        switch (index) {
            case 0:
                return new Extractor[] {};
            case 1:
                return new Extractor[] { new AmrExtractor() };
            case 2:
                return new Extractor[] { new FlacExtractor() };
            case 3:
                return new Extractor[] { new FlvExtractor() };
            case 4:
                return new Extractor[] { new Mp4Extractor(subtitleParserFactory, Mp4Extractor.FLAG_EMIT_RAW_SUBTITLE_DATA) };
            case 5:
                return new Extractor[] { new OggExtractor() };
            case 6:
                return new Extractor[] { new Ac3Extractor() };
            case 7:
                return new Extractor[] { new Ac4Extractor() };
            case 8:
                return new Extractor[] { new AdtsExtractor() };
            case 9:
                return new Extractor[] { new PsExtractor() };
            case 10:
                // A single PMT is read, timestamps use an adjuster that starts at 0, and the
                // payload reader factory gets no flags and an empty list of caption formats.
                return new Extractor[] {
                    new TsExtractor(TsExtractor.MODE_SINGLE_PMT, TsExtractor.FLAG_EMIT_RAW_SUBTITLE_DATA, subtitleParserFactory, new TimestampAdjuster(0L), new DefaultTsPayloadReaderFactory(0, ImmutableList.of()), TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES)
                };
            // Negative indexes and those above 10, such as -1 or 11, fall here.
            default:
                return new Extractor[] { new WavExtractor() };
        }
    }

    public int index;
}
