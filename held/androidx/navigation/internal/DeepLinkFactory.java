/*
 * Produces, on each invoke, an object built from one stored string, chosen by kind.
 */
package androidx.navigation.internal;

import androidx.navigation.NavDeepLink;

import com.inmobi.media.gi;

public final class DeepLinkFactory implements functions.Producer {
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // A fresh builder per call means no NavDeepLink instance is shared between calls.
                NavDeepLink.Builder builder = new NavDeepLink.Builder();
                builder.a = value;
                return new NavDeepLink(builder.a, builder.b, builder.c);
            default:
                // Any kind other than 0 takes this path.
                return gi.l(value);
        }
    }

    public DeepLinkFactory(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    public final String value;
    public final int kind;
}
