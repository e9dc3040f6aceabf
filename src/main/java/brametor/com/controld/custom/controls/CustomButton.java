/*
 * A button that gets one fixed look whichever constructor the framework or code uses. Each
 * constructor lets the superclass apply any XML attributes first, then calls setButtonProperties.
 * So all caps, the low elevation and the text size set here replace the same attributes given in a
 * layout.
 */
package brametor.com.controld.custom.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import brametor.com.controld.R;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        setButtonProperties();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonProperties();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setButtonProperties();
    }

    private void setButtonProperties() {
        setAllCaps(true);
        setTypeface();
        setElevation();
        // 15f is in scaled pixels, the unit the one-argument setTextSize uses, so the size follows
        // the user's font scale setting.
        setTextSize(15f);
    }

    private void setElevation() {

        // Elevation exists only from Lollipop (API 21); older devices skip this and the button
        // keeps no elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(getResources().getDimension(R.dimen.elevation_low));
        }

    }

    private void setTypeface() {
    }

    @Override
    public void setBackground(Drawable background) {
            super.setBackground(background);
    }
}
