/*
 * Keeps a button's checked flag across view state saves on top of the parent view's saved state.
 * writeToParcel and the parcel constructor must keep the same order: parent state first, then one
 * int.
 */
package ui.button;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class CheckedSavedState extends AbsSavedState {
    /**
     * Both creator paths use the parcel constructor, and the overload without a loader passes
     * null.
     */
    public static final Parcelable.Creator<CheckedSavedState> CREATOR = new Parcelable.ClassLoaderCreator<CheckedSavedState>() {
        @Override
        public CheckedSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new CheckedSavedState(in, loader);
        }

        @Override
        public CheckedSavedState createFromParcel(Parcel in) {
            return new CheckedSavedState(in, null);
        }

        @Override
        public CheckedSavedState[] newArray(int size) {
            return new CheckedSavedState[size];
        }
    };
    public boolean checked;

    public CheckedSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        if (loader == null) {
            loader = CheckedSavedState.class.getClassLoader();
        }
        // Only 1 reads as checked. Any other int, such as 0 or 2, gives false.
        this.checked = in.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // true is stored as 1 and false as 0, matching the read above.
        out.writeInt(this.checked ? 1 : 0);
    }

    /**
     * Used when saving; checked starts false until it is set.
     */
    public CheckedSavedState(Parcelable superState) {
        super(superState);
    }
}
