/*
 * Builds a dialog with a DatePicker above a TimePicker in a scrolling column, both seeded from
 * mCalendar. Callers may call set24HourFormat and setDate before showDialog. Pressing Set writes
 * the picked moment back into mCalendar, with seconds and milliseconds zeroed, and reports it to
 * the listener split into many fields; Cancel only calls onCancel. The listener receives the same
 * Calendar instance that the next dialog reuses, so a listener that keeps it will see later picks.
 */
package brametor.com.controld.custom.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import brametor.com.controld.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog with a date picker and a time picker; Set hands the chosen moment to the listener.
 */
public class CustomDateTimePicker {

    private final Activity mActivity;
    private final ICustomDateTimeListener mListener;
    /**
     * Starts at the moment of construction, so without setDate the pickers open on that date and
     * time.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private boolean mIs24HourFormat;

    public interface ICustomDateTimeListener {
        /**
         * monthNumber is 1-based, hour12 runs from 1 to 12, sec is always 0, and the month,
         * weekday and AM_PM texts follow the device's default locale.
         */
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
                   String monthFullName, String monthShortName, int monthNumber, int date,
                   String weekDayFullName, String weekDayShortName, int hour24, int hour12,
                   int min, int sec, String AM_PM);

        void onCancel();
    }

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void set24HourFormat(boolean is24HourFormat) {
        mIs24HourFormat = is24HourFormat;
    }

    /**
     * The moment that the pickers show when the dialog opens.
     */
    public void setDate(Calendar calendar) {
        // Copies only the instant, so later changes to the caller's calendar do not reach the
        // picker.
        mCalendar.setTimeInMillis(calendar.getTimeInMillis());
    }

    public void showDialog() {
        final DatePicker datePicker = new DatePicker(mActivity);
        // Calendar.MONTH is zero-based, like DatePicker's month argument, so it is passed through
        // unchanged.
        datePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(mActivity);
        timePicker.setIs24HourView(mIs24HourFormat);
        timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(mActivity);
        scrollView.addView(layout);

        new AlertDialog.Builder(mActivity)
                .setView(scrollView)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        // The six-field set leaves the millisecond as it was, so it is cleared
                        // separately to make the reported time a whole minute.
                        mCalendar.set(Calendar.MILLISECOND, 0);
                        // Calendar.HOUR reports both midnight and noon as 0, and those become 12.
                        // For example, 00:30 gives hour12 12 with AM, and 13:05 gives 1 with PM.
                        int hour12 = mCalendar.get(Calendar.HOUR) == 0 ? 12 : mCalendar.get(Calendar.HOUR);
                        // The format calls read mCalendar, so they must run after the set calls
                        // above to describe the picked moment and not the old one.
                        mListener.onSet((Dialog) dialog, mCalendar, mCalendar.getTime(), mCalendar.get(Calendar.YEAR),
                                format("MMMM"), format("MMM"), mCalendar.get(Calendar.MONTH) + 1,
                                mCalendar.get(Calendar.DAY_OF_MONTH), format("EEEE"), format("EEE"),
                                mCalendar.get(Calendar.HOUR_OF_DAY), hour12, mCalendar.get(Calendar.MINUTE),
                                mCalendar.get(Calendar.SECOND), format("a"));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onCancel();
                    }
                })
                .show();
    }

    /**
     * A new SimpleDateFormat is built on each call, in the default locale, so its names match the
     * one used for AM_PM.
     */
    private String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(mCalendar.getTime());
    }
}
