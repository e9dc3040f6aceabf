/*
 * Lets the user view and edit a profile of name, height, weight, gender and BMI, then posts it to
 * a server. onCreate builds the views, fills them from saved preferences, and only then attaches
 * watchers on height and weight that recompute the BMI field whenever either one changes. Gender
 * is picked from a dialog listing the gender array and is stored as the code "1" or "2". Tapping
 * save runs validateData and, if it passes, saveUserProfile, which posts the fields with Volley.
 * Only when the server answers with response_code 1 does it write them back to preferences and
 * close the screen.
 */
package brametor.com.controld.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import brametor.com.controld.R;
import brametor.com.controld.custom.controls.CustomButton;
import brametor.com.controld.custom.controls.CustomEditText;
import brametor.com.controld.custom.controls.CustomTextView;
import brametor.com.controld.utilities.CommonUtils;
import brametor.com.controld.utilities.PreferenceHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity
 * to show user update personal details
 *
 * @Tag UserProfileActivity
 */

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolBar;
    /**
     * calculateBMI reads height as centimetres and weight as kilograms. The BMI field is filled
     * only by that method or from saved preferences.
     */
    private CustomEditText mName_EditText, mHeight_EditText, mWeight_EditText, mGender_EditText, mBMI_EditText;
    /**
     * Built in initializeView and read by setDataValues, the gender dialog and saveUserProfile;
     * its item 0 pairs with the saved code "1" and item 1 with "2".
     */
    private ArrayAdapter<CharSequence> mGenderAdapter;
    private CustomButton mSave_Button;
    private LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // initializeView must run before setDataValues, which reads gender labels from the adapter
        // that initializeView creates.
        initializeView();
        setDataValues();
        // Watchers are attached after the saved values are loaded, so loading does not recompute
        // BMI and the stored BMI text is shown as it was saved.
        mHeight_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String height = mHeight_EditText.getText().toString();
                // Only the exact text "0" or a single space is cleared. The setText call inside
                // this callback fires the watcher again with empty text, which reaches
                // calculateBMI and blanks the BMI.
                if (height.equalsIgnoreCase("0") || height.equalsIgnoreCase(" ")) {
                    mHeight_EditText.setText("");
                } else calculateBMI();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mWeight_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String weight = mWeight_EditText.getText().toString();
                // Same rule as for height: a lone "0" or a single space is wiped, and the
                // re-entrant call clears the BMI.
                if (weight.equalsIgnoreCase("0") || weight.equalsIgnoreCase(" ")) {
                    mWeight_EditText.setText("");
                } else calculateBMI();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initializeView() {
        //Find toolbar using id
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The title goes into the toolbar's own text view, while the action bar's built-in title
        // is turned off below.
        CustomTextView mToolBarTitle = (CustomTextView) mToolBar.findViewById(R.id.toolbar_title);
        mToolBarTitle.setText(getResources().getString(R.string.profile));
        mToolBarTitle.setTextColor(this, R.color.white);
        mToolBarTitle.setBold();
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The up arrow enabled above goes through onBackPressed, so it behaves like the back key.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Find views using ids
        mName_EditText = (CustomEditText) findViewById(R.id.nameEditText);
        mHeight_EditText = (CustomEditText) findViewById(R.id.heightEditText);
        mWeight_EditText = (CustomEditText) findViewById(R.id.weightEditText);
        mGender_EditText = (CustomEditText) findViewById(R.id.genderEditText);
        mBMI_EditText = (CustomEditText) findViewById(R.id.bmiEditText);
        mSave_Button = (CustomButton) findViewById(R.id.save_btn);
        mLinearLayout = (LinearLayout) findViewById(R.id.mainLayout);
        //register onclick listeners
        mGender_EditText.setOnClickListener(this);
        mSave_Button.setOnClickListener(this);
        // Taps on the background layout reach onClick's default branch, which only hides the
        // keyboard.
        mLinearLayout.setOnClickListener(this);

        // Ripple drawables need API 21 (Lollipop), so older devices get a selector drawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSave_Button.setBackground(ContextCompat.getDrawable(this, R.drawable.ripple_effect_primarycolorbtn));
        } else {
            mSave_Button.setBackground(ContextCompat.getDrawable(this, R.drawable.primarycolor_button_selector));
        }
        setGenderAdapter();

    }

    private void setGenderAdapter() {
        mGenderAdapter = ArrayAdapter.createFromResource(this, R.array.gender_array_list, R.layout.spinner_items);
    }

    /**
     * @method setDataValues()
     * to set values to view
     * which user edited before
     */

    private void setDataValues() {
        mName_EditText.setText(PreferenceHandler.readString(this, "user_name", ""));
        mHeight_EditText.setText(PreferenceHandler.readString(this, "height", ""));
        mWeight_EditText.setText(PreferenceHandler.readString(this, "weight", ""));
        mBMI_EditText.setText(PreferenceHandler.readString(this, "bmi", ""));
        // Gender is saved as "1" or "2"; an empty or any other value leaves the field blank,
        // showing only its hint.
        switch (PreferenceHandler.readString(this, "gender", "")) {
            default:
                mGender_EditText.setHint(getResources().getString(R.string.gender));
                break;
            case "1":
                mGender_EditText.setText(mGenderAdapter.getItem(0));
                break;
            case "2":
                mGender_EditText.setText(mGenderAdapter.getItem(1));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed first on every tap, before the gender dialog opens or any
        // validation toast appears.
        CommonUtils.closeKeyBoard(this);
        switch (v.getId()) {
            case R.id.save_btn:
                if (validateData()) saveUserProfile();
                break;
            case R.id.genderEditText:
                showSpinnerDialog(mGenderAdapter, mGender_EditText, getResources().getString(R.string.select_gender));
                break;
            default:
                CommonUtils.closeKeyBoard(this);
                break;
        }
    }

    /**
     * Shows the adapter's items as a list in a dialog titled title. A tap copies that item's text
     * into editText and closes the dialog; dismissing the dialog without a tap leaves the field
     * unchanged.
     */
    private void showSpinnerDialog(final ArrayAdapter<CharSequence> adapter, final CustomEditText editText, String title) {
        new AlertDialog.Builder(this).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Only the field changes here; saveUserProfile reads the gender from it and writes
                // it to preferences once the server has saved it.
                editText.setText(adapter.getItem(position));
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * @method calculateBMI()
     * to calculate bmi based on weight and height
     * 1. convert weight(kg) and height(cm) to double
     * 2. convert height to metres, bmi = weight (kg) / height(m)^2
     * 3. round to 2 decimal places
     */


    private void calculateBMI() {
        String heightTXT = mHeight_EditText.getText().toString();
        String weightTXT = mWeight_EditText.getText().toString();
        // Both fields must be non-empty; otherwise the BMI is cleared rather than left showing a
        // value from earlier input.
        if (!heightTXT.isEmpty() && !weightTXT.isEmpty()) {
            try {
                double height = Double.valueOf(heightTXT);
                double weight = Double.valueOf(weightTXT);
                // Example: height 170 and weight 65 give 1.7 m, then 1.7 × 1.7 = 2.89, and 65 /
                // 2.89 ≈ 22.491, which is then rounded to two places for display.
                height = height * 0.01;
                double bmi = weight / (height * height);
                mBMI_EditText.setText(String.valueOf(CommonUtils.round(bmi, 2)));
            } catch (NumberFormatException e) {
                // Text that is not a number yet, such as a lone "." while the user is still
                // typing, or a zero height, whose BMI does not round, gives no BMI
                mBMI_EditText.setText("");
            }
        } else mBMI_EditText.setText("");


    }

    /**
     * @return true if name, height, weight and gender are filled in
     * and the network is available, otherwise false
     */

    private boolean validateData() {
        // Checks run in order and stop at the first failure, so only one toast shows. A gender
        // failure moves no focus, and the network is checked only after every field is filled.
        boolean isValid = true;
        String name = mName_EditText.getText().toString().trim();
        String height = mHeight_EditText.getText().toString().trim();
        String weight = mWeight_EditText.getText().toString().trim();
        String gender = mGender_EditText.getText().toString().trim();
        if (name.isEmpty()) {
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_name));
            mName_EditText.requestFocus();
            isValid = false;
        } else if (height.isEmpty()) {
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_height));
            mHeight_EditText.requestFocus();
            isValid = false;
        } else if (weight.isEmpty()) {
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_weight));
            mWeight_EditText.requestFocus();
            isValid = false;
        } else if (gender.isEmpty()) {
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_gender));
            isValid = false;
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showSmallToast(this, getResources().getString(R.string.no_internet));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Method to send user entered details to server
     */

    private void saveUserProfile() {
        // The progress shown here is dismissed in both the success and the error listener.
        CommonUtils.showProgress(this, getResources().getString(R.string.progress_save));
        // Item 0 of gender_array_list is sent as "1" and any other item as "2". The list is
        // therefore assumed to hold exactly two entries in that order.
        final String gender = mGender_EditText.getText().toString().equals(mGenderAdapter.getItem(0).toString()) ? "1" : "2";
        // Both listeners and getParams run later, on callbacks from Volley's queue. Because gender
        // is fixed above, the code sent and the code stored in preferences are always the same.
        StringRequest sr = new StringRequest(
                Request.Method.POST,
                "https://app.example/dashboard/publicapi/updateprofile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommonUtils.myLog("onResponse: ", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response that is not JSON, or that lacks response_code or
                            // response_message, throws here and ends in the catch below with the
                            // generic server-error toast.
                            int response_code = jsonObject.getInt("response_code");
                            String response_message = jsonObject.getString("response_message");

                            switch (response_code) {
                                // Only code 1 counts as saved: the field texts are re-read now,
                                // written to preferences, and the screen closes. Every other code
                                // just shows the server's message and keeps the form open for
                                // another try.
                                case 1:
                                    CommonUtils.showSmallToast(UserProfileActivity.this, response_message);
                                    //write updated data to preference
                                    PreferenceHandler.writeString(UserProfileActivity.this, "user_name", mName_EditText.getText().toString().trim());
                                    PreferenceHandler.writeString(UserProfileActivity.this, "height", mHeight_EditText.getText().toString().trim());
                                    PreferenceHandler.writeString(UserProfileActivity.this, "weight", mWeight_EditText.getText().toString().trim());
                                    PreferenceHandler.writeString(UserProfileActivity.this, "bmi", mBMI_EditText.getText().toString().trim());
                                    PreferenceHandler.writeString(UserProfileActivity.this, "gender", gender);
                                    UserProfileActivity.this.finish();
                                    break;
                                default:
                                    CommonUtils.showSmallToast(UserProfileActivity.this, response_message);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showSmallToast(UserProfileActivity.this, getResources().getString(R.string.server_error));
                        }
                        // Reached after both the switch and the catch, so the progress is
                        // dismissed whatever the body held.
                        CommonUtils.dismissProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and non-success HTTP statuses land here. No preferences
                        // are written, so the saved profile stays as it was.
                        CommonUtils.dismissProgress();
                        CommonUtils.showLongToast(UserProfileActivity.this, getResources().getString(R.string.server_error));
                        CommonUtils.myLog("onErrorResponse:  " + error.getMessage(), error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the fields are read at that
                // moment. user_id comes from preferences and is sent as an empty string if none is
                // stored.
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("name", mName_EditText.getText().toString().trim());
                requestParams.put("user_id", PreferenceHandler.readString(UserProfileActivity.this, "user_id", ""));
                requestParams.put("height", mHeight_EditText.getText().toString().trim());
                requestParams.put("weight", mWeight_EditText.getText().toString().trim());
                requestParams.put("gender", gender);
                requestParams.put("bmi", mBMI_EditText.getText().toString().trim());
                return requestParams;
            }
        };
        // Turning off caching keeps Volley from storing or replaying this POST's response.
        sr.setShouldCache(false);
        // The request is queued on the app-wide queue under the tag updateprofile.
        ApgAppInstance.getAppInstance().addToRequestQueue(sr, "updateprofile");
    }
}
