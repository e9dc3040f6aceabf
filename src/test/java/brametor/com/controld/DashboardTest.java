/*
 * Checks DashboardActivity using only saved preferences and the intents it starts; no backend is
 * involved. The navigation header must show the stored name and email, and the two buttons and the
 * profile item must start their screens. With the network off, the history and profile actions
 * must show the no-internet toast and start nothing. The log-out case runs once with remember_me
 * on and once with it off, checking which saved keys are emptied and that email and password
 * survive only when remembered.
 */
package brametor.com.controld;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import brametor.com.controld.activities.AddNewRecordActivity;
import brametor.com.controld.activities.DashboardActivity;
import brametor.com.controld.activities.HistoryActivity;
import brametor.com.controld.activities.LoginActivity;
import brametor.com.controld.activities.UserProfileActivity;
import brametor.com.controld.utilities.PreferenceHandler;

import static brametor.com.controld.Backend.networkOff;
import static brametor.com.controld.Backend.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's header and buttons, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DashboardActivity open() {
        return Robolectric.buildActivity(DashboardActivity.class, new Intent(context, DashboardActivity.class)).setup().get();
    }

    private static String started(DashboardActivity activity) {
        // getNextStartedActivity consumes the recorded intent, so each check sees only what the
        // click just before it started; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void headerShowsTheUserAndButtonsOpenTheScreens() {
        PreferenceHandler.writeString(context, "user_name", "Ann");
        PreferenceHandler.writeString(context, "email_id", "ann@glucose.example");
        DashboardActivity activity = open();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        // The header joins "Welcome! " with the stored user name.
        assertEquals("Welcome! Ann", ((TextView) header.findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals("ann@glucose.example", ((TextView) header.findViewById(R.id.userEmailTextView)).getText().toString());

        activity.findViewById(R.id.addBtn).performClick();
        assertEquals(AddNewRecordActivity.class.getName(), started(activity));
        activity.findViewById(R.id.historyBtn).performClick();
        assertEquals(HistoryActivity.class.getName(), started(activity));
        // performIdentifierAction runs the menu item's handler as a tap on the drawer entry would.
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(UserProfileActivity.class.getName(), started(activity));

        // From here on, isNetworkAvailable reports offline.
        networkOff();
        activity.findViewById(R.id.historyBtn).performClick();
        assertEquals(string(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
        // Clears the toast record so the next assertion sees the profile item's own toast, not the
        // one left by the history button.
        ShadowToast.reset();
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(string(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }

    @Test
    public void logOutClearsTheUserAndKeepsTheSignInOnlyWhenRemembered() {
        // One pass per remember_me setting. Every key is rewritten at the start of a pass, so the
        // first pass's log-out cannot decide the second pass's result.
        for (boolean remember : new boolean[]{true, false}) {
            // Each key starts as "x", so a key that was emptied can be told apart from one that
            // was left alone.
            for (String key : new String[]{"user_name", "height", "weight", "gender", "bmi", "user_id", "email_id", "password"}) {
                PreferenceHandler.writeString(context, key, "x");
            }
            PreferenceHandler.writeBoolean(context, "logged_in", true);
            PreferenceHandler.writeBoolean(context, "remember_me", remember);
            DashboardActivity activity = open();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);

            assertEquals(LoginActivity.class.getName(), started(activity));
            assertTrue(activity.isFinishing());
            // Reading with a default of true proves logged_in was stored as false and not just
            // removed.
            assertFalse(PreferenceHandler.readBoolean(context, "logged_in", true));
            for (String key : new String[]{"user_name", "height", "weight", "gender", "bmi", "user_id"}) {
                // With null as the default, a removed key would read back as null, so these keys
                // must have been written as empty strings.
                assertEquals(key, "", PreferenceHandler.readString(context, key, null));
            }
            // email_id and password keep their value only with remember_me on; otherwise they are
            // written as "".
            assertEquals(remember ? "x" : "", PreferenceHandler.readString(context, "email_id", null));
            assertEquals(remember ? "x" : "", PreferenceHandler.readString(context, "password", null));
        }
    }
}
