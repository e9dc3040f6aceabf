/*
 * An edit text with 14sp black text and, on API 21 and up, a low elevation. Every constructor runs
 * setProperties after the superclass has applied XML attributes, so these values replace any
 * textSize or textColor given in a layout.
 */
package brametor.com.controld.custom.controls;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import brametor.com.controld.R;

public class CustomEditText extends AppCompatEditText{

    public CustomEditText(Context context) {
        super(context);
        setProperties(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProperties(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setProperties(context);
    }

    private void setProperties(Context context) {

        setTypeface();
        setElevation();
        setTextSize(14f);
        // ContextCompat.getColor works on every API level, whereas Context.getColor needs API 23.
        setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    private void setElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(getResources().getDimension(R.dimen.elevation_low));
        }
    }

    private void setTypeface() {
    }
}
