/*
 * Collects a name, email, password and confirmation, checks them in a fixed order, then posts the
 * name, email and an MD5 hash of the password through the shared Volley queue to a sign-up
 * endpoint. When the reply has code 1 it shows the server's message, sets RESULT_OK and finishes,
 * which tells LoginActivity to clear its login fields. Any other code, a parse failure or a
 * network error keeps the user on the form with a toast. The "already have an account" link closes
 * the screen without setting a result.
 */
package brametor.com.controld.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import brametor.com.controld.R;
import brametor.com.controld.custom.controls.CustomButton;
import brametor.com.controld.custom.controls.CustomEditText;
import brametor.com.controld.custom.controls.CustomTextView;
import brametor.com.controld.custom.controls.CustomTextViewMuseo;
import brametor.com.controld.utilities.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    private CustomEditText mName_EditText, mEmail_EditText, mPassword_EditText, mConfirmPassword_EditText;
    private CustomTextView mAlreadyHaveAccount_TextView, mTermsAndConditions_TextView, mSubTitle_TextView;
    private CheckBox mTermsAndConditionsCB;
    private CustomButton mSignUp_Button;
    private LinearLayout mLinearLayout;
    private CustomTextViewMuseo mAppName_TextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Looks up and styles every view; the click handlers and validation read these fields, so
        // this must run before any user input.
        initializeView();
    }

    @Override
    public void initializeView() {
        // Custom Controls initialization
        mAppName_TextView = (CustomTextViewMuseo ) findViewById(R.id.app_name_textview);

        mName_EditText = (CustomEditText) findViewById(R.id.nameEditText);
        mEmail_EditText = (CustomEditText) findViewById(R.id.emailEditText);
        mPassword_EditText = (CustomEditText) findViewById(R.id.passwordEditText);
        mConfirmPassword_EditText = (CustomEditText) findViewById(R.id.confirmPasswordEditText);

        mTermsAndConditionsCB = (CheckBox) findViewById(R.id.termsAndConditionsCB);

        mSubTitle_TextView = (CustomTextView) findViewById(R.id.subtitle_textview);
        mTermsAndConditions_TextView = (CustomTextView) findViewById(R.id.termsAndConditionsTV);
        mAlreadyHaveAccount_TextView = (CustomTextView) findViewById(R.id.alreadyHaveAccountTV);

        mSignUp_Button = (CustomButton) findViewById(R.id.signup_btn);
        mLinearLayout = (LinearLayout) findViewById(R.id.mainLayout);

        mTermsAndConditions_TextView.setOnClickListener(this);
        mAlreadyHaveAccount_TextView.setOnClickListener(this);
        mSignUp_Button.setOnClickListener(this);
        // Tapping the background layout reaches onClick, whose default case only closes the
        // keyboard.
        mLinearLayout.setOnClickListener(this);

        // Set Color Controls
        mAppName_TextView.setTextColor(this, R.color.colorPrimary);
        mSubTitle_TextView. setTextColor(this, R.color.white);
        mTermsAndConditions_TextView.setTextColor(this, R.color.black);
        mAlreadyHaveAccount_TextView.setTextColor(this, R.color.colorPrimary);
        mAppName_TextView.setBold();

        // Ripple drawables need Lollipop (API 21) or later, so older devices get a plain selector
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSignUp_Button.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.ripple_effect_primarycolorbtn));
        }else{
            mSignUp_Button.setBackground(ContextCompat.getDrawable(SignUpActivity.this, R.drawable.primarycolor_button_selector));
        }

    }

    @Override
    public void onClick(View v) {
        // Every tap hides the keyboard first; the default case below closes it a second time.
        CommonUtils.closeKeyBoard(this);
        switch (v.getId()) {
            case R.id.termsAndConditionsTV:
                // Tapping the terms label flips the checkbox, so either one sets the acceptance
                // checked by validateData.
                if (mTermsAndConditionsCB.isChecked()) {
                    mTermsAndConditionsCB.setChecked(false);
                } else {
                    mTermsAndConditionsCB.setChecked(true);
                }
                break;
            case R.id.signup_btn:
                if (validateData()) {
                    signUp();
                }
                break;
            case R.id.alreadyHaveAccountTV:
                // Finishing without setResult returns RESULT_CANCELED, so LoginActivity keeps
                // whatever was in its fields.
                finish();
                break;
            default:
                CommonUtils.closeKeyBoard(this);
                break;
        }
    }

    /**
     * Stops at the first failed check, shows one toast and focuses the field involved; the terms
     * box and the network are checked only after all text fields pass. The too-short password
     * message is a long toast, the rest are short.
     */
    private boolean validateData() {
        // Validate data and display appropriate messages
        boolean isValid = true;
        String name = mName_EditText.getText().toString().trim();
        String email = mEmail_EditText.getText().toString().trim();
        String password = mPassword_EditText.getText().toString().trim();
        String confirmPassword = mConfirmPassword_EditText.getText().toString().trim();
        if (name.isEmpty()) {
            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.empty_name));
            mName_EditText.requestFocus();
            isValid = false;
        } else if (email.isEmpty()) {
            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.empty_email));
            mEmail_EditText.requestFocus();
            isValid = false;
        } else if (!CommonUtils.isValidEmail(email)) {
            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.error_invalid_email));
            mEmail_EditText.requestFocus();
            isValid = false;
        } else if (password.isEmpty()) {

            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.empty_password));
            mPassword_EditText.requestFocus();
            isValid = false;
        } else if (password.length() < getResources().getInteger(R.integer.password_length_min)) {
            CommonUtils.showLongToast(this, getResources().getString(R.string.error_invalid_password));
            mPassword_EditText.requestFocus();
            isValid = false;
        } else if (confirmPassword.isEmpty()) {
            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.empty_confirm_password));
            mConfirmPassword_EditText.requestFocus();
            isValid = false;
        } else if (!password.equals(confirmPassword)) {
            isValid = false;
            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.password_not_match));
            mConfirmPassword_EditText.requestFocus();
        } else if (!mTermsAndConditionsCB.isChecked()) {
            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.accept_terms));
            isValid = false;
        } else if(!CommonUtils.isNetworkAvailable(this)){
            CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.no_internet));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Unlike the login request, the fields are not captured here; getParams reads them again when
     * Volley builds the body.
     */
    private void signUp() {
        // Web Service invoke for user signup
        CommonUtils.showProgress(this, getResources().getString(R.string.progress_authenticate_msg));
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/dashboard/publicapi/signup.php", new Response.Listener<String>() {
            public void onResponse(String response) {
                // response
                CommonUtils.myLog("onResponse: ", response.toString());
                try {
                    // Receive json data
                    JSONObject jsonObject = new JSONObject(response);
                    int response_code = jsonObject.getInt("response_code");
                    String response_message = jsonObject.getString("response_message");
                    // setResult must come before finish for the result to reach
                    // LoginActivity.onActivityResult under REQUEST_SIGN_UP.
                    if (response_code == 1) {
                        CommonUtils.showSmallToast(SignUpActivity.this, response_message);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        CommonUtils.showSmallToast(SignUpActivity.this, response_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showSmallToast(SignUpActivity.this, getResources().getString(R.string.server_error));
                }
                // finish returns normally, so the progress indicator is still dismissed on the
                // success path.
                CommonUtils.dismissProgress();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // error
                CommonUtils.dismissProgress();
                CommonUtils.showLongToast(SignUpActivity.this, getResources().getString(R.string.server_error));
                CommonUtils.myLog("onErrorResponse:  " + error.getMessage(), error.toString());
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", mName_EditText.getText().toString().trim());
                params.put("email", mEmail_EditText.getText().toString().trim());
                // The password is sent as the value returned by convertToMD5, not as typed; the
                // confirmation field is never sent.
                params.put("password", CommonUtils.convertToMD5(mPassword_EditText.getText().toString().trim()));
                return params;
            }
        };
        // Turns off Volley's response cache for this request, and the "signup" tag marks it in the
        // shared queue.
        sr.setShouldCache(false);
        ApgAppInstance.getAppInstance().addToRequestQueue(sr, "signup");
    }
}
