/*
 * A text view whose face is loaded from the museoregular.ttf asset during construction. setBold
 * reloads the same asset and requests bold style, which Android synthesizes from the regular face
 * when the typeface has no bold variant. Both loads are skipped in the layout editor, so the
 * preview keeps the default face.
 */
package brametor.com.controld.custom.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextViewMuseo extends AppCompatTextView {

    public CustomTextViewMuseo(Context context) {
        super(context);
        setProperties(context);
    }

    public CustomTextViewMuseo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProperties(context);
    }

    public CustomTextViewMuseo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setProperties(context);
    }

    private void setProperties(Context context) {
        setTypeface();
    }

    private void setTypeface() {
        if (!isInEditMode()) {
            // createFromAsset throws a RuntimeException if the asset is missing, so the file must
            // ship in assets under exactly this name.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "museoregular.ttf");
            super.setTypeface(typeface);
        }
    }

    public void setBold() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "museoregular.ttf");
            super.setTypeface(typeface, Typeface.BOLD);

        }
    }

    public void setTextColor(Context context, int idColor) {
        setTextColor(ContextCompat.getColor(context, idColor));
    }
}
