package brametor.com.controld.utilities;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Refuses an edit that would leave more digits before the point, or after it, than given.
 */
public class DecimalDigitsFilter implements InputFilter {

    private final Pattern mPattern;

    public DecimalDigitsFilter(int digitsBeforePoint, int digitsAfterPoint) {
        // Either part may be empty, so "", "12." and ".5" pass. With (4, 2), 12345 and 1.234 are
        // refused.
        mPattern = Pattern.compile("\\d{0," + digitsBeforePoint + "}(\\.\\d{0," + digitsAfterPoint + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Checks the whole text the edit would leave: the part before the change, the new
        // characters, then the rest.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit, "" drops it
        return mPattern.matcher(result).matches() ? null : "";
    }
}
