/*
 * Groups attribute id arrays for navigation XML elements as static fields. Each array mixes ids
 * from android.R.attr with literal integer ids, and the attr class is empty.
 */
package androidx.navigation.common;

public final class NavigationIds {

    public static final class attr {
    }

    public static final class styleable {

        /**
         * Element order is fixed, so any code that indexes into these arrays depends on it.
         */
        public static final int[] navActionAttrs = new int[]{android.R.attr.id, 2130968997, 2130969054, 2130969065, 2130969298,
                2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969660};

        public static final int[] argumentAttrs = new int[]{android.R.attr.name, android.R.attr.defaultValue, 2130968640, 2130969577};

        public static final int[] deepLinkAttrs = new int[]{android.R.attr.autoVerify, 2130968578, 2130969500, 2130970025};

        public static final int[] navGraphNavigatorAttrs = new int[]{2130969770};

        public static final int[] navigatorAttrs = new int[]{android.R.attr.label, android.R.attr.id, 2130969666};
    }
}
