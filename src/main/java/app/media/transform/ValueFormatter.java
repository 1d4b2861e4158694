/*
 * Applies one of several fixed conversions to its argument, chosen by kind. Kind 0 returns a
 * string unchanged if it is a plain token, or wraps it in double quotes with escapes. Kind 1
 * copies a collection into an immutable multiset. Kind 2 renders a label as "language: value", and
 * kind 3 extracts a cue's zIndex. Any other kind returns the track it was given unchanged.
 */
package app.media.transform;

import androidx.media3.common.Label;
import androidx.media3.common.text.Cue;
import androidx.media3.extractor.mp4.Track;

import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMultiset;

import java.util.Collection;

public final class ValueFormatter implements Function {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                String value = (String) obj;
                // A token character is ASCII, not a control character, not a space, and not one of
                // the listed separators.
                CharMatcher matcher = CharMatcher.ascii().and(CharMatcher.javaIsoControl().negate()).and(CharMatcher.isNot(' ')).and(CharMatcher.noneOf("()<>@,;:\\\"/[]?="));
                boolean allTokenChars = true;
                // The scan runs from the last character and stops at the first one that fails.
                for (int index = value.length() - 1; index >= 0; index--) {
                    if (!matcher.matches(value.charAt(index))) {
                        allTokenChars = false;
                        break;
                    }
                }
                // Quote and escape anything that is not a plain token
                if (!allTokenChars || value.isEmpty()) {
                    // The 16 extra characters leave room for the quotes and a few escapes, and the
                    // builder grows if more are needed.
                    StringBuilder builder = new StringBuilder(value.length() + 16);
                    builder.append('"');
                    for (int index = 0; index < value.length(); index++) {
                        char ch = value.charAt(index);
                        if (ch == '\r' || ch == '\\' || ch == '"') {
                            builder.append('\\');
                        }
                        builder.append(ch);
                    }
                    value = builder.append('"').toString();
                }
                return value;
            }
            case 1:
                // Duplicates are kept with their counts. The argument must be a Collection.
                return ImmutableMultiset.copyOf((Collection) obj);
            case 2:
                Label label = (Label) obj;
                return label.language + ": " + label.value;
            case 3:
                Cue cue = (Cue) obj;
                // The int zIndex is autoboxed to an Integer.
                return cue.zIndex;
            default:
                // The cast only checks the type: a non-Track argument throws ClassCastException,
                // and a Track is returned as the same object.
                Track track = (Track) obj;
                return track;
        }
    }
}
