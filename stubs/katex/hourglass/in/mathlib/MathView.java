// Stand-in for the KaTeX MathView library view (katex.hourglass.in.mathlib.MathView), which no registry here
// serves: it shows the formula's text as it is, without typesetting.
package katex.hourglass.in.mathlib;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

public class MathView extends AppCompatTextView {
    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayText(String text) {
        setText(text);
    }
}
