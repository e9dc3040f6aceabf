/*
 * Helpers used by the screens, mostly without state. The one exception is the progress dialog kept
 * in mProgressDialog: showProgress replaces any dialog still showing, and dismissProgress closes
 * it and forgets it. Every display date goes through reformat, which turns the server's
 * reading_time text into display text; the query dates are written in SERVER_DATE form.
 */
package brametor.com.controld.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers shared by the screens: messages, progress, network, validation and date formats.
 */
public class CommonUtils {

    private static final String TAG = "ControlD";
    // The server's reading_time, and the picker's unpadded text, which the same pattern parses
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE = "yyyy-MM-dd";
    /**
     * DISPLAY_TIME uses "hh", the 12-hour clock with a leading zero, and "a", the locale's AM/PM
     * marker, so 14:07 shows as 02:07 PM.
     */
    private static final String DISPLAY_DATE = "dd MMM yyyy";
    private static final String DISPLAY_TIME = "hh:mm a";

    /**
     * At most one progress dialog is kept; it stays here until dismissProgress clears it.
     */
    private static ProgressDialog mProgressDialog;

    public static void showSmallToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showProgress(Context context, String message) {
        // Closing the previous dialog first means a second call cannot leave an earlier dialog on
        // screen with no reference left to dismiss it.
        dismissProgress();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        // Not cancelable, so only dismissProgress removes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public static void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog had already stopped showing, so the next showProgress
        // starts afresh.
        mProgressDialog = null;
    }

    public static void closeKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts as offline both when there is no active network at all and when one exists but is
        // not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void myLog(String tag, String message) {
        // Every message is logged under the one TAG; the tag argument is only prefixed to the
        // text, with no separator.
        Log.d(TAG, tag + message);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String convertToMD5(String text) {
        try {
            // Hashes the UTF-8 bytes. Each of the 16 digest bytes becomes two lowercase hex
            // digits, negative bytes included, giving 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wraps the checked exceptions of getInstance and getBytes in an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    public static String checkData(String text) {
        return text == null ? "" : text;
    }

    public static double round(double value, int places) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so round(2.675, 2)
        // gives 2.68, where rounding the binary value would give 2.67.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getDate(String readingTime) {
        return reformat(readingTime, SERVER_DATE_TIME, DISPLAY_DATE);
    }

    public static String getTime(String readingTime) {
        return reformat(readingTime, SERVER_DATE_TIME, DISPLAY_TIME);
    }

    public static String convertDateTimeFormat(String dateTime) {
        return reformat(dateTime, SERVER_DATE_TIME, DISPLAY_DATE + " " + DISPLAY_TIME);
    }

    public static String getLastWeekDate() {
        Calendar calendar = Calendar.getInstance();
        // Subtracting days of the year rolls back across month and year ends, so a day early in
        // January lands in December of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        return new SimpleDateFormat(SERVER_DATE, Locale.getDefault()).format(calendar.getTime());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(SERVER_DATE, Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * The text in another date format; text that does not parse is returned as it is.
     */
    private static String reformat(String text, String fromPattern, String toPattern) {
        try {
            // Parses with the first pattern and prints with the second. For example, "14:07:00" in
            // the time part comes out as "02:07 PM" through DISPLAY_TIME.
            return new SimpleDateFormat(toPattern, Locale.getDefault())
                    .format(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(text));
        } catch (ParseException e) {
            // Only a ParseException is caught; the unparsed text is then shown as it is.
            return text;
        }
    }
}
