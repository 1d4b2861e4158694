/*
 * Holds the attribute id array for RecyclerView. Three of its ids come from android.R.attr and
 * nine are literals. The other nested classes are empty.
 */
package androidx.recyclerview;

public final class RecyclerViewIds {

    public static final class attr {
    }

    public static final class dimen {
    }

    public static final class id {
    }

    public static final class styleable {

        public static final int[] recyclerViewAttrs = new int[]{android.R.attr.orientation, android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability, 2130969110,
                2130969111, 2130969112, 2130969113, 2130969114, 2130969302, 2130969661, 2130969753,
                2130969768};
    }
}
