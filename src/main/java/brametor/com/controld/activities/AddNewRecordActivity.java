/*
 * Collects a date-time, a numeric reading and a reading type from a form and posts them to a
 * server endpoint with Volley. onCreate builds the views and the date-time picker, then loads the
 * reading-type choices. Every click on the form goes through one onClick, where the save button
 * runs validateData and calls saveNewRecord only if that passes. The picker callback writes
 * customDateTimeStr, which is shared by the picker, the saved instance state and the request
 * parameters, while the date field only shows a reformatted copy. A response code of 1 closes the
 * screen; any other outcome leaves the form open with a toast.
 */
package brametor.com.controld.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import brametor.com.controld.R;
import brametor.com.controld.custom.controls.CustomButton;
import brametor.com.controld.custom.controls.CustomDateTimePicker;
import brametor.com.controld.custom.controls.CustomEditText;
import brametor.com.controld.custom.controls.CustomTextView;
import brametor.com.controld.utilities.CommonUtils;
import brametor.com.controld.utilities.DecimalDigitsFilter;
import brametor.com.controld.utilities.PreferenceHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddNewRecordActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolBar;
    private CustomEditText mDateTime_EditText;
    private CustomEditText mReading_EditText;
    private CustomEditText mReadingtype_EditText;
    private CustomButton mSave_Button;
    private LinearLayout mLinearLayout;
    private ArrayAdapter<CharSequence> mReadingAdapter;
    private CustomDateTimePicker mDateTimePicker;
    /**
     * Unpadded year-month-day hour:min:sec string built by the picker callback; this, not the text
     * shown in the date field, is what is posted as the date parameter. It stays null until a date
     * is picked or restored.
     */
    String customDateTimeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_record);
        initializeView();
        setReadingTypeAdapter();
        // On a fresh start the bundle is null, so the string stays unset until the user picks a
        // date.
        if (savedInstanceState != null) {
            customDateTimeStr = savedInstanceState.getString("customDateTimeStr");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The date field keeps its text through a rotation; the date that is sent goes with it
        outState.putString("customDateTimeStr", customDateTimeStr);
    }

    @Override
    public void initializeView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        CustomTextView mToolBarTitle = (CustomTextView) mToolBar.findViewById(R.id.toolbar_title);
        mToolBarTitle.setText(getResources().getString(R.string.new_record));
        mToolBarTitle.setTextColor(this, R.color.white);
        mToolBarTitle.setBold();
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mDateTime_EditText = (CustomEditText) findViewById(R.id.dateTimeEditText);
        mReading_EditText = (CustomEditText) findViewById(R.id.readingEditText);
        mReadingtype_EditText = (CustomEditText) findViewById(R.id.readingTypeEditText);
        mSave_Button = (CustomButton) findViewById(R.id.save_btn);
        mLinearLayout = (LinearLayout) findViewById(R.id.mainLayout);

        // The date and reading-type fields act as buttons that open dialogs, and a tap on the main
        // layout lands in the default branch of onClick.
        mDateTime_EditText.setOnClickListener(this);
        mReadingtype_EditText.setOnClickListener(this);
        mSave_Button.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);

        // Ripple drawables need API 21, so older devices get a selector drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSave_Button.setBackground(ContextCompat.getDrawable(this, R.drawable.ripple_effect_primarycolorbtn));
        } else {
            mSave_Button.setBackground(ContextCompat.getDrawable(this, R.drawable.primarycolor_button_selector));
        }

        // Limits what can be typed into the reading field, whose trimmed text is later posted as
        // the reading parameter.
        mReading_EditText.setFilters(new InputFilter[]{new DecimalDigitsFilter(4, 2)});

        mDateTimePicker = new CustomDateTimePicker(this,
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {
                        // Built from plain integers with no zero padding, and the day comes from
                        // the Calendar rather than the date argument: for example monthNumber 3,
                        // day 5, hour24 9, min 7 and sec 0 give year-3-5 9:7:0.
                        customDateTimeStr = year + "-" + monthNumber + "-" + calendarSelected.get(Calendar.DAY_OF_MONTH) + " " + hour24 + ":" + min + ":" + sec;
                        // The field shows the CommonUtils-formatted text, while the raw string
                        // above is what gets posted.
                        mDateTime_EditText.setText(CommonUtils.convertDateTimeFormat(customDateTimeStr));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        // The picker opens in 24-hour mode, preset to the current moment.
        mDateTimePicker.set24HourFormat(true);
        mDateTimePicker.setDate(Calendar.getInstance());
    }

    /**
     * The choices come from a string-array resource shown with the spinner_items layout, and this
     * one adapter is reused each time the reading-type dialog opens.
     */
    private void setReadingTypeAdapter() {
        mReadingAdapter = ArrayAdapter.createFromResource(AddNewRecordActivity.this,
                R.array.readingtype_array_list, R.layout.spinner_items);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any dialog opens or any request starts.
        CommonUtils.closeKeyBoard(this);
        switch (v.getId()) {
            case R.id.readingTypeEditText:
                showSpinnerDialog(mReadingAdapter, mReadingtype_EditText, getResources().getString(R.string.select_reading_type));
                break;
            case R.id.dateTimeEditText:
                mDateTimePicker.showDialog();
                break;
            case R.id.save_btn:
                if (validateData()) {
                    saveNewRecord();
                }
                break;
            // Reached by taps on the main layout, which only hide the keyboard.
            default:
                CommonUtils.closeKeyBoard(AddNewRecordActivity.this);
                break;
        }
    }

    /**
     * Shows the adapter's items as a dialog list; choosing one copies that item's text into
     * editText and closes the dialog.
     */
    private void showSpinnerDialog(final ArrayAdapter<CharSequence> adapter,
                                   final CustomEditText editText,
                                   String title) {

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        editText.setText(adapter.getItem(position));
                        dialog.dismiss();
                    }
                })
                .create().show();

    }

    /**
     * Checks date-time, reading and reading type in that order and stops at the first empty one,
     * so only one toast appears. The network check runs only once all three fields are filled, and
     * any failure returns false.
     */
    private boolean validateData() {
        boolean isValid = true;
        String dateTime = mDateTime_EditText.getText().toString().trim();
        String reading = mReading_EditText.getText().toString().trim();
        String readingType = mReadingtype_EditText.getText().toString().trim();

        if (dateTime.isEmpty()) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_date_time));
        } else if (reading.isEmpty()) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_reading));
        } else if (readingType.isEmpty()) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_reading_type));
        } else {
            if (!CommonUtils.isNetworkAvailable(this)) {
                isValid = false;
                CommonUtils.showSmallToast(this, getResources().getString(R.string.no_internet));
            }
        }
        return isValid;
    }

    /**
     * Shows a progress dialog, then queues a POST whose form fields are built in getParams when
     * Volley sends the request.
     */
    private void saveNewRecord() {
        CommonUtils.showProgress(AddNewRecordActivity.this, getResources().getString(R.string.progress_save));
        StringRequest sr = new StringRequest(Request.Method.POST, "https://backend.example/dashboard/publicapi/entry.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                CommonUtils.myLog("onResponse: ", response.toString());
                try {
                    // Expects a JSON object with response_code and response_message; a body that
                    // is not JSON, or a missing key, throws and falls through to the server-error
                    // toast.
                    JSONObject jsonObject = new JSONObject(response);
                    int response_code = jsonObject.getInt("response_code");
                    String response_message = jsonObject.getString("response_message");

                    // Only code 1 counts as saved: the server message is shown and the activity
                    // finishes, returning to the screen that opened it. Any other code shows the
                    // message and keeps the form open.
                    if (response_code == 1) {
                        CommonUtils.showSmallToast(AddNewRecordActivity.this, response_message);
                        AddNewRecordActivity.this.finish();
                    } else CommonUtils.showSmallToast(AddNewRecordActivity.this, response_message);

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showSmallToast(AddNewRecordActivity.this, getResources().getString(R.string.server_error));
                }
                // Runs after both success and parse failure, so this path always dismisses the
                // progress dialog.
                CommonUtils.dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also dismiss the progress dialog and show a long
                // server-error toast.
                CommonUtils.dismissProgress();
                CommonUtils.showLongToast(AddNewRecordActivity.this, getResources().getString(R.string.server_error));
                CommonUtils.myLog("onErrorResponse:  " + error.getMessage(), error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Posts the picker's raw string rather than the formatted text shown in the field,
                // and user_id is empty if none was stored in preferences.
                params.put("date", customDateTimeStr.trim());
                params.put("user_id", PreferenceHandler.readString(AddNewRecordActivity.this, "user_id", ""));
                // The reading type is sent under the key food_status.
                params.put("food_status", mReadingtype_EditText.getText().toString().trim());
                params.put("reading", mReading_EditText.getText().toString().trim());
                return params;
            }
        };
        // Caching is turned off so each save reaches the server, and the tag newRecord labels the
        // request in the queue held by ApgAppInstance.
        sr.setShouldCache(false);
        ApgAppInstance.getAppInstance().addToRequestQueue(sr, "newRecord");
    }

}
