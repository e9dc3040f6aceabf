/*
 * Test support shared by the screen tests. start runs one in-process BackendStub and sets
 * server_url, so both the app's Volley requests and this class's own posts reach it. The other
 * helpers post forms directly to set up data (new users, sign-ins, readings), write the saved
 * sign-in through PreferenceHandler, and run Robolectric's main looper until Volley's answers
 * arrive. The stub and the user counter are static, so they live across all tests in one JVM.
 */
package brametor.com.controld;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import backend.BackendStub;
import brametor.com.controld.activities.LoginActivity;
import brametor.com.controld.utilities.CommonUtils;
import brametor.com.controld.utilities.PreferenceHandler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend stand-in in-process, and the few steps the screen tests share. */
final class Backend {

    private static BackendStub stub;
    private static int users;

    /** Starts the stand-in once and points the app's requests at it (ApgAppInstance's server_url). */
    static void start() throws Exception {
        // Created once per JVM on port 0, which lets the system pick a free port; the port
        // actually used comes from port().
        if (stub == null) {
            stub = BackendStub.start(0);
        }
        // Set on every call, because a test may have pointed server_url elsewhere, as
        // HistoryTest's failing-load case does. ApgAppInstance's rewriter reads the property for
        // each URL, so the change applies at once.
        System.setProperty("server_url", "http://127.0.0.1:" + stub.port());
    }

    /** Posts a form straight to the stand-in, as the app does. */
    static JSONObject post(String page, String... keyValues) throws Exception {
        // keyValues must alternate key and value. Only the values are URL-encoded, so keys are
        // expected to be plain names.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server_url")
                + "/dashboard/publicapi/" + page).openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole answer is parsed as one JSON object. An HTTP error status makes getInputStream
        // throw, which fails the calling test.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers a new user on the stand-in and returns its email. */
    static String newUser(String name, String password) throws Exception {
        // The counter together with nanoTime gives each call a fresh address, even against a
        // backend that is still running from earlier tests.
        String email = "user" + (++users) + "." + System.nanoTime() + "@glucose.example";
        // Hashes the password with the app's own convertToMD5, as the app sends it, and takes
        // response_code 1 as success.
        assertEquals(1, post("signup.php", "name", name, "email", email,
                "password", CommonUtils.convertToMD5(password)).getInt("response_code"));
        return email;
    }

    static JSONObject login(String email, String password) throws Exception {
        return post("login.php", "email", email, "password", CommonUtils.convertToMD5(password));
    }

    /** Signs a new user in as LoginActivity does, by its preferences, and returns its user_id. */
    static String signedInUser(String name) throws Exception {
        String email = newUser(name, "secret1");
        // userid is read from the data object of the login answer, the same field that login.Data
        // exposes.
        String userId = login(email, "secret1").getJSONObject("data").getString("userid");
        // Writing these keys directly lets a screen launched next start as this user without going
        // through LoginActivity.
        PreferenceHandler.writeString(RuntimeEnvironment.getApplication(), "user_id", userId);
        PreferenceHandler.writeString(RuntimeEnvironment.getApplication(), "user_name", name);
        PreferenceHandler.writeString(RuntimeEnvironment.getApplication(), "email_id", email);
        return userId;
    }

    static void addReading(String userId, LocalDateTime time, String type, String value) throws Exception {
        // Fields are not zero-padded, so 8:05:00 becomes "8:5:0". This is the unpadded form that
        // SERVER_DATE_TIME still parses.
        String date = time.getYear() + "-" + time.getMonthValue() + "-" + time.getDayOfMonth() + " "
                + time.getHour() + ":" + time.getMinute() + ":" + time.getSecond();
        assertEquals(1, post("entry.php", "user_id", userId, "date", date, "food_status", type,
                "reading", value).getInt("response_code"));
    }

    /** Runs the main looper, where Volley hands its answers, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with 20 ms sleeps, about ten seconds, before giving up.
        for (int i = 0; i < 500; i++) {
            // Volley delivers its responses on the main looper, which Robolectric runs only when
            // told to; without idling, no callback would ever run.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws, so an answer that never arrives ends the test here instead of hanging it.
        fail("timed out waiting for the backend's answer");
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, CommonUtils.isNetworkAvailable reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** LoginActivity as the launcher starts it. */
    static LoginActivity launchLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent, so the next line also proves that LoginActivity is
        // the launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /** Validation failed before any request: no progress dialog was ever shown. */
    static void assertNothingSent() {
        // Looks only at the most recent dialog, so a progress dialog counts only if no other
        // dialog opened after it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first view of that type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first: the root itself is checked first, then each child in order;
        // null means nothing matched.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
