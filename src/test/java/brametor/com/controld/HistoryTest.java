/*
 * Runs HistoryActivity against the in-process backend, with readings posted to it directly. The
 * tests check that only the last week's readings are listed, newest first; that a refresh picks up
 * a new reading; that an empty history hides the list and shows a toast; and that a failed first
 * load shows a retry panel, which loads the list once the backend is reachable. Each test signs in
 * a fresh user, so its history starts empty.
 */
package brametor.com.controld;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import brametor.com.controld.activities.HistoryActivity;
import brametor.com.controld.utilities.CommonUtils;

import static brametor.com.controld.Backend.*;
import static org.junit.Assert.assertEquals;

/** The last week's readings, newest first, and the empty case. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private HistoryActivity activity;
    private ListView list;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    private void launch() {
        activity = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup().get();
        // The list is looked up again on each launch, because launch replaces activity and the
        // helpers must read the newest screen.
        list = (ListView) activity.findViewById(R.id.listView);
    }

    private void open() throws InterruptedException {
        launch();
        // Waits until an adapter is attached, which is taken as the sign that the history answer
        // has been shown.
        await(() -> list.getAdapter() != null);
    }

    private void assertRetryShown(int message) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_recordLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retryBtn).getVisibility());
        assertEquals(string(message), text(activity, R.id.no_recordTV));
    }

    private void assertRow(int position, LocalDateTime time, String reading, String type) {
        View row = list.getAdapter().getView(position, null, list);
        // Expected texts come from the app's own getDate and getTime, so the test follows the
        // display patterns instead of repeating them.
        String readingTime = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertEquals(CommonUtils.getDate(readingTime), ((TextView) row.findViewById(R.id.dateTXT)).getText().toString());
        assertEquals(CommonUtils.getTime(readingTime), ((TextView) row.findViewById(R.id.timeTXT)).getText().toString());
        assertEquals(reading, ((TextView) row.findViewById(R.id.readingTXT)).getText().toString());
        assertEquals(type, ((TextView) row.findViewById(R.id.readingTypeTXT)).getText().toString());
    }

    @Test
    public void listsTheLastWeekNewestFirstAndRefreshes() throws Exception {
        String userId = signedInUser("Ann");
        // Fixed at 8:00 so that the previous day's 20:00 reading and the 9:30 reading added later
        // sort predictably around it.
        LocalDateTime today = LocalDateTime.now().withHour(8).withMinute(0).withSecond(0).withNano(0);
        addReading(userId, today.minusDays(1).withHour(20), "Fasting", "101");
        addReading(userId, today, "After meal", "140");
        // Ten days back lies outside the seven-day window from getLastWeekDate, so only two rows
        // are expected.
        addReading(userId, today.minusDays(10), "Bedtime", "99");
        open();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Today's 8:00 reading must come before the previous day's 20:00 one, because the list is
        // newest first.
        assertRow(0, today, "140", "After meal");
        assertRow(1, today.minusDays(1).withHour(20), "101", "Fasting");

        addReading(userId, today.withHour(9).withMinute(30), "Random", "120");
        // Calls the refresh handler directly, as a swipe would.
        activity.onRefresh();
        await(() -> list.getAdapter().getCount() == 3);
        // 9:30 today is now the newest reading, so it must take the top row.
        assertRow(0, today.withHour(9).withMinute(30), "120", "Random");
    }

    @Test
    public void noReadingsShowsNoRecordFoundAndHidesTheList() throws Exception {
        signedInUser("Bob");
        open();
        assertEquals(string(R.string.no_record_found), ShadowToast.getTextOfLatestToast());
        // With no readings, the list is hidden and the no-record message appears as a toast.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void failedFirstLoadShowsRetryWhichLoadsTheList() throws Exception {
        addReading(signedInUser("Cy"), LocalDateTime.now().withHour(0), "Fasting", "95");
        // Port 1 on localhost normally refuses connections, so the first load fails quickly with
        // the server-error message.
        System.setProperty("server_url", "http://127.0.0.1:1");
        launch();
        await(() -> activity.findViewById(R.id.no_recordLL).getVisibility() == View.VISIBLE);
        assertRetryShown(R.string.server_error);

        // server_url is restored before retry is tapped, so the second request reaches the
        // backend.
        Backend.start();
        activity.findViewById(R.id.retryBtn).performClick();
        await(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_recordLL).getVisibility());

        // With the network reported off, a fresh launch must show the retry panel with no_internet
        // straight away; no request is made, so there is nothing to await.
        networkOff();
        launch();
        assertRetryShown(R.string.no_internet);
    }
}
