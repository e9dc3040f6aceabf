/*
 * Shows a login form that checks the email and password on the device, then posts the email and an
 * MD5 hash of the password through the shared Volley queue to a login endpoint. When the reply has
 * response code 1, Gson parses it and the user's profile fields, email, remember-me choice and a
 * logged-in flag are written to PreferenceHandler before the dashboard replaces this screen.
 * onCreate reads the same "remember_me", "email_id" and "password" keys to prefill the form, so
 * the keys written after login must match the ones read there. A forgot-password dialog posts a
 * single email to a second endpoint, and the sign-up screen is started for a result that clears
 * the form when it reports success.
 */
package brametor.com.controld.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import brametor.com.controld.R;
import brametor.com.controld.custom.controls.CustomButton;
import brametor.com.controld.custom.controls.CustomEditText;
import brametor.com.controld.custom.controls.CustomTextView;
import brametor.com.controld.custom.controls.CustomTextViewMuseo;
import brametor.com.controld.utilities.CommonUtils;
import brametor.com.controld.utilities.PreferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // Codes
    public static final int REQUEST_SIGN_UP = 1122;
    /**
     * Its checked state decides whether the password is stored after a successful login and,
     * through the saved "remember_me" flag, whether onCreate prefills the form.
     */
    private CheckBox mRememberMe_CB;
    // Custom Controls
    private CustomEditText mEmail_EditText, mPassword_EditText;
    private CustomTextView mForgotPassword_TextView, mRememberMe_TextView,
            mRegister_TextView, mWebSiteLink_TextView, mSubtitle_TextView;
    private CustomButton mLoginButton;
    private RelativeLayout mRelativeLayout;
    private CustomTextViewMuseo mAppName_TextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the preference block below, because every view field is still null until
        // initializeView has looked it up.
        initializeView();

        // Set data If remember box is checked
        boolean rememberMe = PreferenceHandler.readBoolean(this, "remember_me", false);
        // When the flag was saved as true, the stored email and password are restored; a missing
        // key falls back to the "" default. If the user logged in without remember me, "password"
        // was stored as "", so the flag is the only thing that brings a password back.
        if (rememberMe) {
            mRememberMe_CB.setChecked(true);
            mEmail_EditText.setText(PreferenceHandler.readString(this, "email_id", ""));
            mPassword_EditText.setText(PreferenceHandler.readString(this, "password", ""));
        } else {
            mRememberMe_CB.setChecked(false);
            mEmail_EditText.setText("");
            mPassword_EditText.setText("");
        }
    }


    @Override
    public void initializeView() {

        // Edittext
        mEmail_EditText = (CustomEditText) findViewById(R.id.email);
        mPassword_EditText = (CustomEditText) findViewById(R.id.password);

        // TextView
        mForgotPassword_TextView = (CustomTextView) findViewById(R.id.forgot_passwordTV);
        mRememberMe_TextView = (CustomTextView) findViewById(R.id.remember_meTV);
        mRegister_TextView = (CustomTextView) findViewById(R.id.register_now_textview);
        mWebSiteLink_TextView = (CustomTextView) findViewById(R.id.weblink_textview);
        mAppName_TextView = (CustomTextViewMuseo) findViewById(R.id.app_name_textview);
        mSubtitle_TextView = (CustomTextView) findViewById(R.id.subtitle_textview);
        // Check box
        mRememberMe_CB = (CheckBox) findViewById(R.id.remember_meCB);
        // Button
        mLoginButton = (CustomButton) findViewById(R.id.login_btn);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        // Set Bold app name
        mAppName_TextView.setBold();

        // Set Color Controls
        mAppName_TextView.setTextColor(this, R.color.colorPrimary);
        mRegister_TextView.setTextColor(this, R.color.colorPrimary);
        mForgotPassword_TextView.setTextColor(this, R.color.colorPrimary);
        mWebSiteLink_TextView.setTextColor(this, R.color.colorPrimary);
        mSubtitle_TextView.setTextColor(this, R.color.white);


        // Ripple drawables need Lollipop (API 21) or later, so older devices get a plain selector
        // background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLoginButton.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.ripple_effect_primarycolorbtn));
        } else {
            mLoginButton.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.primarycolor_button_selector));
        }

        // Edittext on submit click
        mPassword_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom IME action id R.id.login or the standard Done action counts as
                // submit. Returning true consumes the event so the keyboard's own action does not
                // also run; any other action returns false and keeps its default handling.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    // Check Valid Email and Login
                    if (validateData()) {
                       volleyLogin();
                    }
                    return true;
                }
                return false;
            }
        });
        mPassword_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the exact text " " is cleared, so a leading space typed into an empty field
                // is dropped, while "a " is kept. The setText("") call fires this callback again
                // with "", which does not match, so it cannot loop.
                if (mPassword_EditText.getText().toString().equals(" ")) {
                    mPassword_EditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set OnClickListener
        mForgotPassword_TextView.setOnClickListener(this);
        mWebSiteLink_TextView.setOnClickListener(this);
        mRegister_TextView.setOnClickListener(this);
        mRememberMe_TextView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        // Tapping the background layout reaches onClick, where only the keyboard is closed because
        // its id falls to the default case.
        mRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so every tap, including ones on the background, hides the
        // keyboard first.
        CommonUtils.closeKeyBoard(this);
        switch (v.getId()) {
            case R.id.remember_meTV:
                // Toggle Remember me box
                if (mRememberMe_CB.isChecked()) {
                    mRememberMe_CB.setChecked(false);
                } else {
                    mRememberMe_CB.setChecked(true);
                }
                break;

            case R.id.login_btn:
                // Check Valid Email and Login
                if (validateData()) {
                    volleyLogin();

                }
                break;

            case R.id.register_now_textview:
                // Register now
                Intent signUpActivity = new Intent(LoginActivity.this, SignUpActivity.class);
                // The outcome comes back in onActivityResult under REQUEST_SIGN_UP.
                startActivityForResult(signUpActivity, REQUEST_SIGN_UP);
                break;

            case R.id.forgot_passwordTV:
                // Open Forgot Password Dialog
                forgotPasswordAlertDialog();
                break;

            case R.id.weblink_textview:
                // Open Website in Web
                if (CommonUtils.isNetworkAvailable(this)) {
                    // Spaces are turned into %20 before trim, so trim only removes the other
                    // whitespace characters left at the ends.
                    String URL = getResources().getString(R.string.website_url).replace(" ", "%20").trim();
                    Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                    intent.putExtra("URL", URL);
                    intent.putExtra("TITLE", getResources().getString(R.string.app_name));
                    startActivity(intent);
                } else {
                    CommonUtils.showSmallToast(this, getResources().getString(R.string.no_internet));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clear the login fields after a successful sign up
        if (requestCode == REQUEST_SIGN_UP) {
            // SignUpActivity sets RESULT_OK only after the server reports code 1. Only the
            // on-screen fields are cleared here; the stored preferences keep their values.
            if (resultCode == RESULT_OK) {
                // Empty data
                mRememberMe_CB.setChecked(false);
                mEmail_EditText.setText("");
                mPassword_EditText.setText("");
            }
        }
    }

    /**
     * The dialog's email field is a separate view from mEmail_EditText. OK hands the trimmed text
     * to forgotPasswordVolley, which opens a fresh dialog with an empty field when validation
     * fails, so the prompt repeats until a valid address is given or Cancel is pressed.
     */
    private void forgotPasswordAlertDialog() {
        // Forgot Password Dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_forgot_password, null);
        builder.setView(dialogView);
        final CustomEditText email_EditText = (CustomEditText) dialogView.findViewById(R.id.email);
        // The back key and touches outside the dialog do not close it; only the two buttons end
        // it.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.forgot_password_text));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
                // Validate email
                forgotPasswordVolley(email_EditText.getText().toString().trim());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CommonUtils.closeKeyBoard(LoginActivity.this);
                builder.create().dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast and focuses
     * the field involved. For example, with both email and password empty only the empty-email
     * message appears, and the network check runs only once all fields pass.
     */
    private boolean validateData() {
        // Returns true for validation successful
        CommonUtils.closeKeyBoard(this);
        boolean isValid = true;
        // Fetch data
        String email = mEmail_EditText.getText().toString().trim();
        String password = mPassword_EditText.getText().toString().trim();
        if (email.isEmpty()) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_email));
            mEmail_EditText.requestFocus();

        } else if (!CommonUtils.isValidEmail(email)) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.error_invalid_email));
            mEmail_EditText.requestFocus();

        } else if (password.isEmpty()) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_password));
            mPassword_EditText.requestFocus();

        } else if (password.length() < getResources().getInteger(R.integer.password_length_min)) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.error_invalid_password));
            mPassword_EditText.requestFocus();
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.no_internet));
        }
        return isValid;
    }

    /// Webservice call
    /*
     * POST: email, password (MD5)
     */
    private void volleyLogin() {
        // Captured as finals when the call starts, so getParams sends exactly what was validated
        // even if the fields change while the request waits in the queue.
        final String email = mEmail_EditText.getText().toString().trim();
        final String password = mPassword_EditText.getText().toString().trim();

        // The progress indicator shown here is dismissed in both the success and the error
        // listener.
        CommonUtils.showProgress(this, getResources().getString(R.string.progress_authenticate_msg));
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/dashboard/publicapi/login.php", new Response.Listener<String>() {
            public void onResponse(String response) {
                // response
                CommonUtils.myLog("", response.toString());
                CommonUtils.dismissProgress();
                try {
                    // Receive json data
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getString throw a JSONException when a key is missing or has the
                    // wrong type; the catch below turns that into the server-error toast.
                    int response_code = jsonObject.getInt("response_code");
                    String response_message = jsonObject.getString("response_message");
                    // Save Data
                    if (response_code == 1) {
                        // The same reply is parsed a second time with Gson into the typed login
                        // response; the list only ever holds that one object, read back at index
                        // 0.
                        List<brametor.com.controld.webservices.login.Response> list = new ArrayList<>();
                        Gson gson = new Gson();
                        list.add(gson.fromJson(response.toString(), brametor.com.controld.webservices.login.Response.class));
                        String userId = CommonUtils.checkData(list.get(0).getData().getUserid());
                        String uname = CommonUtils.checkData(list.get(0).getData().getName());
                        String height = CommonUtils.checkData(list.get(0).getData().getHeight());
                        String weight = CommonUtils.checkData(list.get(0).getData().getWeight());
                        String bmi = CommonUtils.checkData(list.get(0).getData().getBmi());
                        String gender = CommonUtils.checkData(list.get(0).getData().getGender());

                        PreferenceHandler.writeString(LoginActivity.this, "user_name", uname);
                        PreferenceHandler.writeString(LoginActivity.this, "height", height);
                        PreferenceHandler.writeString(LoginActivity.this, "weight", weight);
                        PreferenceHandler.writeString(LoginActivity.this, "bmi", bmi);
                        PreferenceHandler.writeString(LoginActivity.this, "gender", gender);
                        PreferenceHandler.writeString(LoginActivity.this, "user_id", userId);
                        // The email is read from the field again at response time rather than
                        // taken from the value captured when the request was sent.
                        PreferenceHandler.writeString(LoginActivity.this, "email_id", mEmail_EditText.getText().toString().trim());
                        // The password is kept only for remember me, which fills it in at the next start
                        PreferenceHandler.writeString(LoginActivity.this, "password", mRememberMe_CB.isChecked() ? mPassword_EditText.getText().toString().trim() : "");
                        PreferenceHandler.writeBoolean(LoginActivity.this, "remember_me", mRememberMe_CB.isChecked());
                        // Written only on this success path, after the profile and remember-me
                        // values have been stored.
                        PreferenceHandler.writeBoolean(LoginActivity.this, "logged_in", true);
                        // Move to next activity
                        moveToDashboardScreen();
                    } else {
                        CommonUtils.showSmallToast(LoginActivity.this, response_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showLongToast(LoginActivity.this, getResources().getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(com.android.volley.VolleyError error) {
                // error
                CommonUtils.dismissProgress();
                CommonUtils.showLongToast(LoginActivity.this, getResources().getString(R.string.server_error));
                CommonUtils.myLog("onErrorResponse:  " + error.getMessage(), error.toString());
            }
        }) {

            // Volley calls this when it builds the form-encoded POST body; the password goes out
            // as the value returned by convertToMD5, not as typed.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", CommonUtils.convertToMD5(password));
                return params;
            }
        };
        // Stops Volley from keeping this response in its cache, so each login reaches the server.
        sr.setShouldCache(false);
        // The "login" tag marks this request in the shared application queue.
        ApgAppInstance.getAppInstance().addToRequestQueue(sr, "login");
    }


    /*
     * POST: email
     */

    private void forgotPasswordVolley(final String email) {
        // Runs the same email and network checks as validateData, without the password checks;
        // focus on failure goes to the login form's email field, not the dialog's field.
        CommonUtils.closeKeyBoard(this);
        boolean isValid = true;
        if (email.isEmpty()) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.empty_email));
            mEmail_EditText.requestFocus();
        } else if (!CommonUtils.isValidEmail(email)) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.error_invalid_email));
            mEmail_EditText.requestFocus();
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            isValid = false;
            CommonUtils.showSmallToast(this, getResources().getString(R.string.no_internet));
        }

        if (isValid) {
            CommonUtils.showProgress(this, getResources().getString(R.string.progress_authenticate_msg));
            StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/dashboard/publicapi/password.php", new Response.Listener<String>() {
                public void onResponse(String response) {
                    // response
                    CommonUtils.myLog("onResponse: ", response.toString());
                    try {
                        // Receive json data
                        JSONObject jsonObject = new JSONObject(response);
                        int response_code = jsonObject.getInt("response_code");
                        String response_message = jsonObject.getString("response_message");
                        // Both branches show the server's message; the code only decides which
                        // branch runs, and the dialog is already gone in either case.
                        if (response_code == 1) {
                            CommonUtils.showSmallToast(LoginActivity.this, response_message);
                        } else {
                            CommonUtils.showSmallToast(LoginActivity.this, response_message);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.showSmallToast(LoginActivity.this, getResources().getString(R.string.server_error));
                    }
                    // On this path the progress indicator is dismissed after the toast, including
                    // when parsing failed.
                    CommonUtils.dismissProgress();
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // error
                    CommonUtils.dismissProgress();
                    CommonUtils.showLongToast(LoginActivity.this, getResources().getString(R.string.server_error));
                    CommonUtils.myLog("onErrorResponse:  " + error.getMessage(), error.toString());
                }
            }) {

                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    return params;
                }
            };
            sr.setShouldCache(false);
            ApgAppInstance.getAppInstance().addToRequestQueue(sr, "forgot");

        } else {
            // The dialog is shown again so the user can correct the address; the new dialog starts
            // with an empty field.
            forgotPasswordAlertDialog();
        }
    }

    /**
     * finish removes the login screen from the back stack, so Back from the dashboard does not
     * return here.
     */
    private void moveToDashboardScreen() {
        // Move to Dashboard Screen
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
