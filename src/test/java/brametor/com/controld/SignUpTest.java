package brametor.com.controld;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import brametor.com.controld.activities.LoginActivity;
import brametor.com.controld.activities.SignUpActivity;

import static brametor.com.controld.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up from "register now", and back to a cleared login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private LoginActivity login;
    private Intent signUpIntent;

    @Before
    public void openSignUp() throws Exception {
        Backend.start();
        login = launchLogin();
        login.findViewById(R.id.register_now_textview).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(LoginActivity.REQUEST_SIGN_UP, started.requestCode);
        signUpIntent = started.intent;
    }

    @Test
    public void signUpRegistersTheUserAndClearsTheLoginFields() throws Exception {
        type(login, R.id.email, "old@glucose.example");
        type(login, R.id.password, "old1234");
        ((CheckBox) login.findViewById(R.id.remember_meCB)).setChecked(true);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        String email = "new" + System.nanoTime() + "@glucose.example";
        type(signUp, R.id.nameEditText, "Ann");
        type(signUp, R.id.emailEditText, email);
        type(signUp, R.id.passwordEditText, "secret1");
        type(signUp, R.id.confirmPasswordEditText, "secret2");
        signUp.findViewById(R.id.signup_btn).performClick();
        assertEquals(string(R.string.password_not_match), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.confirmPasswordEditText, "secret1");
        signUp.findViewById(R.id.signup_btn).performClick();
        assertEquals(string(R.string.accept_terms), ShadowToast.getTextOfLatestToast());
        assertNothingSent();

        signUp.findViewById(R.id.termsAndConditionsTV).performClick();
        signUp.findViewById(R.id.signup_btn).performClick();
        await(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals(1, login(email, "secret1").getInt("response_code"));

        shadowOf(login).receiveResult(signUpIntent, Activity.RESULT_OK, null);
        assertEquals("", text(login, R.id.email));
        assertEquals("", text(login, R.id.password));
        assertFalse(((CheckBox) login.findViewById(R.id.remember_meCB)).isChecked());
    }

    @Test
    public void alreadyHaveAnAccountClosesSignUp() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        signUp.findViewById(R.id.alreadyHaveAccountTV).performClick();
        assertTrue(signUp.isFinishing());
    }
}
