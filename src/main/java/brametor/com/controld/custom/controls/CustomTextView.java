/*
 * A text view that cuts overflowing text with a trailing ellipsis. It offers helpers to switch to
 * the default bold face and to set a color from a resource id. The ellipsis is set after the
 * superclass constructor, so it replaces an ellipsize attribute given in XML.
 */
package brametor.com.controld.custom.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        setProperties(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProperties(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setProperties(context);
    }

    private void setProperties(Context context) {
        setTypeface();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    private void setTypeface() {
    }

    public void setBold() {
        // Skipped in the layout editor preview, where isInEditMode returns true.
        if (!isInEditMode()) {
            super.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        }
    }

    public void setTextColor(Context context, int idColor) {
        setTextColor(ContextCompat.getColor(context, idColor));
    }
}
