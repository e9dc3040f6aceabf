package brametor.com.controld;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brametor.com.controld.activities.DashboardActivity;
import brametor.com.controld.activities.LoginActivity;
import brametor.com.controld.activities.WebViewActivity;
import brametor.com.controld.utilities.PreferenceHandler;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static brametor.com.controld.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, forgot password and the website link on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    private static LoginActivity filledIn(String email, String password) {
        LoginActivity activity = launchLogin();
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        return activity;
    }

    @Test
    public void signInStoresTheUserAndOpensTheDashboard() throws Exception {
        String email = newUser("Ann", "secret1");
        LoginActivity activity = filledIn(email, "secret1");
        activity.findViewById(R.id.login_btn).performClick();

        await(activity::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(login(email, "secret1").getJSONObject("data").getString("userid"), PreferenceHandler.readString(context, "user_id", ""));
        assertEquals("Ann", PreferenceHandler.readString(context, "user_name", ""));
        assertEquals(email, PreferenceHandler.readString(context, "email_id", ""));
        // remember me is off: the password is not kept
        assertEquals("", PreferenceHandler.readString(context, "password", null));
        assertTrue(PreferenceHandler.readBoolean(context, "logged_in", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String email = newUser("Ann", "secret1");
        LoginActivity activity = filledIn(email, "wrong12");
        // the keyboard's done action signs in like the button
        ((TextView) activity.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        awaitToast(login(email, "wrong12").getString("response_message"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void invalidInputIsRefusedBeforeSending() {
        LoginActivity activity = launchLogin();
        String[][] cases = {
                {"", "secret1", string(R.string.empty_email)},
                {"ann", "secret1", string(R.string.error_invalid_email)},
                {"ann@glucose.example", "", string(R.string.empty_password)},
                {"ann@glucose.example", "abc", string(R.string.error_invalid_password)},
        };
        for (String[] c : cases) {
            type(activity, R.id.email, c[0]);
            type(activity, R.id.password, c[1]);
            activity.findViewById(R.id.login_btn).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        networkOff();
        type(activity, R.id.password, "secret1");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(string(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNothingSent();
    }

    @Test
    public void forgotPasswordAsksAgainForAnInvalidEmail() throws Exception {
        String email = newUser("Ann", "secret1");
        LoginActivity activity = launchLogin();
        activity.findViewById(R.id.forgot_passwordTV).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("ann");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(string(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        ((EditText) again.findViewById(R.id.email)).setText(email);
        again.getButton(BUTTON_POSITIVE).performClick();
        awaitToast(post("password.php", "email", email).getString("response_message"));
    }

    @Test
    public void websiteLinkOpensThePageInWebViewActivity() {
        LoginActivity activity = launchLogin();
        activity.findViewById(R.id.weblink_textview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(string(R.string.website_url), intent.getStringExtra("URL"));
        assertEquals(string(R.string.app_name), intent.getStringExtra("TITLE"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(string(R.string.app_name), text(web, R.id.toolbar_title));
        assertEquals(string(R.string.website_url), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
