package brametor.com.controld;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brametor.com.controld.activities.LoginActivity;
import brametor.com.controld.custom.controls.CustomButton;
import brametor.com.controld.utilities.PreferenceHandler;

import static brametor.com.controld.Backend.launchLogin;
import static brametor.com.controld.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher starts LoginActivity, which fills in the remembered sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void rememberedSignInIsFilledInOnlyWhenRememberMeIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHandler.writeString(context, "email_id", "ann@glucose.example");
        PreferenceHandler.writeString(context, "password", "secret1");

        PreferenceHandler.writeBoolean(context, "remember_me", true);
        LoginActivity activity = launchLogin();
        assertTrue(activity.findViewById(R.id.login_btn) instanceof CustomButton);
        assertEquals("ann@glucose.example", text(activity, R.id.email));
        assertEquals("secret1", text(activity, R.id.password));
        assertTrue(((CheckBox) activity.findViewById(R.id.remember_meCB)).isChecked());

        PreferenceHandler.writeBoolean(context, "remember_me", false);
        activity = launchLogin();
        assertEquals("", text(activity, R.id.email));
        assertEquals("", text(activity, R.id.password));
        assertFalse(((CheckBox) activity.findViewById(R.id.remember_meCB)).isChecked());
    }
}
