package brametor.com.controld;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brametor.com.controld.activities.DashboardActivity;
import brametor.com.controld.activities.UserProfileActivity;
import brametor.com.controld.utilities.PreferenceHandler;

import static brametor.com.controld.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile from preferences, its BMI and gender, saved on the backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileIsEditedAndSaved() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        signedInUser("Ann");
        PreferenceHandler.writeString(context, "height", "160");
        PreferenceHandler.writeString(context, "weight", "50");
        PreferenceHandler.writeString(context, "bmi", "19.53");
        PreferenceHandler.writeString(context, "gender", "2");
        String[] genders = context.getResources().getStringArray(R.array.gender_array_list);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class)).setup();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(context, UserProfileActivity.class)).setup().get();
        assertEquals("Ann", text(activity, R.id.nameEditText));
        assertEquals("160", text(activity, R.id.heightEditText));
        assertEquals("50", text(activity, R.id.weightEditText));
        assertEquals("19.53", text(activity, R.id.bmiEditText));
        assertEquals(genders[1], text(activity, R.id.genderEditText));

        type(activity, R.id.nameEditText, "");
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(string(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertNothingSent();

        type(activity, R.id.nameEditText, "Ann Lee");
        type(activity, R.id.heightEditText, ".");
        assertEquals("", text(activity, R.id.bmiEditText));
        type(activity, R.id.heightEditText, "175");
        type(activity, R.id.weightEditText, "70");
        assertEquals("22.86", text(activity, R.id.bmiEditText));
        type(activity, R.id.weightEditText, "");
        assertEquals("", text(activity, R.id.bmiEditText));
        type(activity, R.id.weightEditText, "70");

        for (int position : new int[]{1, 0}) {
            activity.findViewById(R.id.genderEditText).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
            assertEquals(genders[position], text(activity, R.id.genderEditText));
            assertEquals("2", PreferenceHandler.readString(context, "gender", ""));
        }

        activity.findViewById(R.id.save_btn).performClick();
        await(activity::isFinishing);
        assertEquals("Ann Lee", PreferenceHandler.readString(context, "user_name", ""));
        assertEquals("175", PreferenceHandler.readString(context, "height", ""));
        assertEquals("70", PreferenceHandler.readString(context, "weight", ""));
        assertEquals("22.86", PreferenceHandler.readString(context, "bmi", ""));
        assertEquals("1", PreferenceHandler.readString(context, "gender", ""));
        JSONObject user = login(PreferenceHandler.readString(context, "email_id", ""), "secret1").getJSONObject("data");
        assertEquals("Ann Lee", user.getString("name"));
        assertEquals("175", user.getString("height"));
        assertEquals("70", user.getString("weight"));
        assertEquals("22.86", user.getString("bmi"));
        assertEquals("1", user.getString("gender"));

        dashboard.pause().resume();
        NavigationView nav = (NavigationView) dashboard.get().findViewById(R.id.nav_view);
        assertEquals("Welcome! Ann Lee", ((TextView) nav.getHeaderView(0).findViewById(R.id.userNameTextView)).getText().toString());
    }
}
