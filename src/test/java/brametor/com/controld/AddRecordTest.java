/*
 * Walks AddNewRecordActivity through its validation order. Saving is refused first for a missing
 * date and time, then for a missing reading, then for a missing type, each time with its own toast
 * and no request sent. Between the refusals the test picks a time in the dialog, checks that the
 * date survives recreation, probes the reading field's digit limits and picks the third reading
 * type. The accepted save is then read back through history.php for today's whole day.
 */
package brametor.com.controld;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import brametor.com.controld.activities.AddNewRecordActivity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static brametor.com.controld.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A new reading, from the pickers and the limited reading field, saved on the backend. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordTest {

    /**
     * Each refusal must show its matching message and leave no ProgressDialog, since a
     * ProgressDialog would mean a request was started.
     */
    private void save(AddNewRecordActivity activity, int refusal) {
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(string(refusal), ShadowToast.getTextOfLatestToast());
        assertNothingSent();
    }

    @Test
    public void savedReadingReachesTheBackend() throws Exception {
        Backend.start();
        String userId = signedInUser("Ann");
        ActivityController<AddNewRecordActivity> controller = Robolectric.buildActivity(AddNewRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddNewRecordActivity.class)).setup();
        AddNewRecordActivity activity = controller.get();
        // Nothing has been entered yet, so the date-and-time check must be the one that fires.
        save(activity, R.string.empty_date_time);

        LocalDate today = LocalDate.now();
        activity.findViewById(R.id.dateTimeEditText).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based while LocalDate's are 1-based, hence the minus one.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setCurrentHour(9);
        time.setCurrentMinute(7);
        picker.getButton(BUTTON_POSITIVE).performClick();
        // Drains the main looper so anything posted by the click runs before the field is read.
        shadowOf(getMainLooper()).idle();
        // Expects the day as dd MMM yyyy in the default locale, followed by 9:07 in the 12-hour
        // form with its AM marker.
        assertEquals(today.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())) + " 09:07 AM",
                text(activity, R.id.dateTimeEditText));
        // the picked date outlives a rotation
        activity = controller.recreate().get();
        save(activity, R.string.empty_reading);

        EditText reading = (EditText) activity.findViewById(R.id.readingEditText);
        // "1234" is accepted but an appended "5" is refused, so the field allows four digits
        // before the point.
        reading.setText("1234");
        reading.append("5");
        assertEquals("1234", reading.getText().toString());
        // "123.45" is accepted but an appended "6" is refused, so two digits are allowed after the
        // point.
        reading.setText("123.45");
        reading.append("6");
        assertEquals("123.45", reading.getText().toString());
        save(activity, R.string.empty_reading_type);

        activity.findViewById(R.id.readingTypeEditText).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] readingTypes = activity.getResources().getStringArray(R.array.readingtype_array_list);
        assertEquals(readingTypes.length, types.getListView().getAdapter().getCount());
        // Position 2 is the third entry of readingtype_array_list, and that entry must then appear
        // in the field.
        types.getListView().performItemClick(null, 2, 2);
        String type = readingTypes[2];
        assertEquals(type, text(activity, R.id.readingTypeEditText));

        activity.findViewById(R.id.save_btn).performClick();
        // Waits for the activity to finish after the backend answers, instead of using a fixed
        // delay.
        await(activity::isFinishing);
        assertEquals("Record saved", ShadowToast.getTextOfLatestToast());
        // The bounds span all of today, so exactly the one saved reading is expected.
        JSONArray stored = post("history.php", "user_id", userId, "start_date", today + " 00:00:00",
                "end_date", today + " 23:59:59").getJSONArray("data");
        assertEquals(1, stored.length());
        JSONObject saved = stored.getJSONObject(0);
        assertEquals("123.45", saved.getString("reading_value"));
        assertEquals(type, saved.getString("food_status"));
        // The stored time ends in 00 seconds, matching the picker's zeroed seconds.
        assertEquals(today + " 09:07:00", saved.getString("reading_time"));
    }
}
