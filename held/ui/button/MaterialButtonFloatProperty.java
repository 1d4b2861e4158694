/*
 * Lets dynamic animations read and write a float on a MaterialButton through MaterialButton.b and
 * MaterialButton.c.
 */
package ui.button;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.google.android.material.button.MaterialButton;

import widget.BaseButton;

public final class MaterialButtonFloatProperty extends FloatPropertyCompat {
    @Override
    public final float getValue(BaseButton view) {
        // Views passed in must be MaterialButton instances, or the cast throws ClassCastException.
        return MaterialButton.b((MaterialButton) view);
    }

    @Override
    public final void setValue(BaseButton view, float value) {
        MaterialButton.c((MaterialButton) view, value);
    }
}
