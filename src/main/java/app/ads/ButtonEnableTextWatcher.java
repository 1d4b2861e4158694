/*
 * Dims and disables a TextView used as a button, or restores it, as the text of a watched field
 * changes. Kinds 0 to 5 do their work in onTextChanged, testing only whether the new text is null.
 * Every other kind works in afterTextChanged and tests whether the text is empty. The button is
 * the only state, and the two callbacks never both act for the same kind.
 */
package app.ads;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class ButtonEnableTextWatcher implements TextWatcher {
    /**
     * Values 0 to 5 select the onTextChanged path. Any other value selects the afterTextChanged
     * path.
     */
    public final int kind;
    /**
     * May be null for kinds 0 to 5, which guard every use. Other kinds use it without a check, so
     * it must be non-null for them.
     */
    public final TextView button;

    public ButtonEnableTextWatcher(TextView button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Kinds 0 to 5 ignore this callback, so their button state is set only in onTextChanged.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            default:
                // Example: typing "a" gives length 1, so the button is opaque and usable. Deleting
                // back to "" gives length 0 and takes the dimmed branch, as a null editable also
                // does.
                if (editable != null && editable.length() != 0) {
                    button.setAlpha(1.0F);
                    button.setClickable(true);
                    button.setEnabled(true);
                    break;
                }
                // Half alpha is the visual cue, and both clickable and enabled are cleared
                // together.
                button.setAlpha(0.5F);
                button.setClickable(false);
                button.setEnabled(false);
                break;
        }
    }

    /**
     * No kind acts before a change. The method exists only because the interface requires it.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // All six cases have the same body: the kind only decides whether this callback acts, not
        // what it does.
        switch (this.kind) {
            case 0:
                // The test is for null, not length, so an empty but non-null sequence still
                // enables the button.
                if (charSequence != null) {
                    if (button != null) {
                        button.setAlpha(1.0F);
                        button.setClickable(true);
                        button.setEnabled(true);
                    }
                } else if (button != null) {
                    button.setAlpha(0.5F);
                    button.setClickable(false);
                    button.setEnabled(false);
                }
                return;
            case 1:
                if (charSequence != null) {
                    if (button != null) {
                        button.setAlpha(1.0F);
                        button.setClickable(true);
                        button.setEnabled(true);
                    }
                } else if (button != null) {
                    button.setAlpha(0.5F);
                    button.setClickable(false);
                    button.setEnabled(false);
                }
                return;
            case 2:
                if (charSequence != null) {
                    if (button != null) {
                        button.setAlpha(1.0F);
                        button.setClickable(true);
                        button.setEnabled(true);
                    }
                } else if (button != null) {
                    button.setAlpha(0.5F);
                    button.setClickable(false);
                    button.setEnabled(false);
                }
                return;
            case 3:
                if (charSequence != null) {
                    if (button != null) {
                        button.setAlpha(1.0F);
                        button.setClickable(true);
                        button.setEnabled(true);
                    }
                } else if (button != null) {
                    button.setAlpha(0.5F);
                    button.setClickable(false);
                    button.setEnabled(false);
                }
                return;
            case 4:
                if (charSequence != null) {
                    if (button != null) {
                        button.setAlpha(1.0F);
                        button.setClickable(true);
                        button.setEnabled(true);
                    }
                } else if (button != null) {
                    button.setAlpha(0.5F);
                    button.setClickable(false);
                    button.setEnabled(false);
                }
                return;
            case 5:
                if (charSequence != null) {
                    if (button != null) {
                        button.setAlpha(1.0F);
                        button.setClickable(true);
                        button.setEnabled(true);
                    }
                } else if (button != null) {
                    button.setAlpha(0.5F);
                    button.setClickable(false);
                    button.setEnabled(false);
                }
                return;
            // Kinds above 5 act only in afterTextChanged.
            default:
        }
    }
}
