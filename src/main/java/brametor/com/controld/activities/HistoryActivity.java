/*
 * Shows a scrolling list of the signed-in user's readings, each with a food status, a reading time
 * and a reading value, loaded from a web service through the Volley request queue. onCreate builds
 * the views, then calls getHistoryList. Its response handler fills mHistoryArrayList and hands it
 * to setAdapter, or shows an error view through showRetryIfNothingShown. Swipe-to-refresh, the
 * retry button and a scroll listener all feed back into getHistoryList. The static
 * serviceIsRunning flag lets only one request run at a time.
 */
package brametor.com.controld.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import brametor.com.controld.R;
import brametor.com.controld.adapters.HistoryListAdapter;
import brametor.com.controld.custom.controls.CustomButton;
import brametor.com.controld.custom.controls.CustomTextView;
import brametor.com.controld.utilities.CommonUtils;
import brametor.com.controld.utilities.PreferenceHandler;
import brametor.com.controld.webservices.get_history.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own listener for swipe refresh, list item clicks and the retry button click.
 */
public class HistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Static, so one value is shared by every instance of this activity. It is set while a request
     * is in flight and cleared on each completion path.
     */
    private static boolean serviceIsRunning = false;
    private Toolbar mToolBar;
    private ArrayList<Data> mHistoryArrayList;
    private SwipeRefreshLayout refreshLayout;
    HistoryListAdapter mAdapter;


    /**
     * Paging state. start_index and end_index mark a window that grows by page_size. no_of_records
     * is the total that the scroll check compares against. pageNo is the next page number.
     * lastInScreen is the position just past the last visible row.
     */
    private int start_index = 0, end_index = 0, no_of_records = 0, pageNo = 1, totalVisibleItems = 0, lastInScreen;
    private ListView mListView;

    private CustomTextView no_recordTV;
    private LinearLayout no_recordLL;
    private CustomButton retryBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Views must exist before the first load, because its failure paths touch refreshLayout
        // and the error views.
        initializeView();

        // The first load shows the progress dialog and treats the answer as a fresh list.
        getHistoryList(true, pageNo, true);
    }

    /**
     * This method is used to initialize all controls used in layout
     */
    @Override
    public void initializeView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        CustomTextView mToolBarTitle = (CustomTextView) mToolBar.findViewById(R.id.toolbar_title);
        mToolBarTitle.setText(getResources().getString(R.string.history));
        mToolBarTitle.setTextColor(this, R.color.white);
        mToolBarTitle.setBold();
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView = (ListView) findViewById(R.id.listView);
        no_recordTV = (CustomTextView) findViewById(R.id.no_recordTV);
        no_recordLL = (LinearLayout) findViewById(R.id.no_recordLL);
        retryBtn = (CustomButton) findViewById(R.id.retryBtn);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        // Reset here because the static flag may still hold true from an earlier instance of this
        // activity.
        serviceIsRunning = false;
        pageNo = 1;
        // All error views and the list start hidden until the first answer decides what to show.
        displayErrorView(getResources().getString(R.string.no_record_found), View.GONE, View.GONE, View.GONE, View.GONE);

        // API 21 and above gets the ripple background; older versions get the selector drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            retryBtn.setBackground(ContextCompat.getDrawable(HistoryActivity.this, R.drawable.ripple_effect_greybtn));
        } else {
            retryBtn.setBackground(ContextCompat.getDrawable(HistoryActivity.this, R.drawable.grey_button_selector));
        }
        retryBtn.setOnClickListener(this);

        /**
         * This listener is used for pagination
         */
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                totalVisibleItems = visibleItemCount;
                lastInScreen = 0;

                // For example, with firstVisibleItem 20 and visibleItemCount 7, lastInScreen is
                // 27.
                lastInScreen = firstVisibleItem + visibleItemCount;
                // visibleItemCount / 2 is integer division, so Math.round gets an
                // already-truncated int; 7 gives 3.
                int value = Math.round(visibleItemCount / 2);

                CommonUtils.myLog("Before updating", "TotalItemCount:  " + totalItemCount + "  no_of_records: " + no_of_records + "  visibleItemCount: " + visibleItemCount + "  start_index: " + start_index + "  end_index: " + end_index + "  pageNo: " + pageNo + "  value: " + value);

                // Uses exact equality. With 7 visible rows and 30 items, it fires only when
                // lastInScreen is 27, and only if no request is running.
                if ((lastInScreen == totalItemCount - (Math.round(visibleItemCount / 2))) && !(serviceIsRunning)) {
                    // Requires that more records exist than the window start, and that the list
                    // holds fewer rows than that total.
                    if (no_of_records > start_index) {
                        if (totalItemCount < no_of_records) {
                            // For example, from end_index 0 and a page_size of P, the window
                            // becomes 1 to P.
                            start_index = end_index + 1;
                            end_index = end_index + getResources().getInteger(R.integer.page_size);
                            CommonUtils.myLog("After updating", "TotalItemCount:  " + totalItemCount + "  no_of_records: " + no_of_records + "  visibleItemCount: " + visibleItemCount + "  start_index: " + start_index + "  end_index: " + end_index + "  pageNo: " + pageNo);
                            // A follow-up page is appended without the progress dialog.
                            getHistoryList(false, pageNo, false);
                        }
                    }
                }

            }
        });

        mListView.setOnItemClickListener(this);


    }

    /**
     * This method is used to call webservice to get list of history data from server
     *
     * @param showProgress      Set true if we want to show progress dialog while fetching data from server else false
     * @param pgNo              Page number to load
     * @param isCallingFirstTime true, if we are calling for first time and we want to empty arraylist and setup adapter using that list or else false
     */
    private void getHistoryList(boolean showProgress, final int pgNo, final boolean isCallingFirstTime) {

        // A call made while another is in flight is dropped. onClick clears the flag first to
        // force a new request.
        if (serviceIsRunning) {
            return;
        }

        serviceIsRunning = true;

        // Stored before the request, so the success handler can advance it afterwards.
        pageNo = pgNo;

        if (CommonUtils.isNetworkAvailable(HistoryActivity.this)) {

            if (showProgress) {
                CommonUtils.showProgress(HistoryActivity.this, getResources().getString(R.string.progress_message));
            }

            // The POST body comes from getParams below, and the response is handled as raw text.
            StringRequest sr = new StringRequest(Request.Method.POST, "https://glucose-app.example/dashboard/publicapi/history.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            CommonUtils.myLog("onResponse: ", response.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Only code 1 counts as success. A missing key throws
                                // JSONException, which goes to the catch below and the
                                // server-error message.
                                int response_code = jsonObject.getInt("response_code");
                                String response_message = jsonObject.getString("response_message");
                                if (response_code == 1) {
                                    List<brametor.com.controld.webservices.get_history.Response> result = new ArrayList<>();

                                    Gson gson = new Gson();
                                    // The whole body is parsed a second time with Gson into the
                                    // Response model. It is wrapped in a one-element list that is
                                    // read back as result.get(0).
                                    result.add(gson.fromJson(response.toString(), brametor.com.controld.webservices.get_history.Response.class));

                                    // A first-time load replaces the list and resets every
                                    // counter, so refresh and retry drop earlier rows. Other loads
                                    // append to the existing list.
                                    if (isCallingFirstTime) {
                                        mHistoryArrayList = new ArrayList<>();
                                        start_index = 0;
                                        end_index = 0;
                                        no_of_records = 0;
                                        pageNo = 1;
                                        lastInScreen = 0;
                                        totalVisibleItems = 0;
                                    }

                                    // Each entry is copied into a new Data, with each field passed
                                    // through CommonUtils.checkData. A null data array throws when
                                    // its length is read and lands in the catch.
                                    for (int i = 0; i < result.get(0).getData().length; i++) {
                                        Data data = new Data();
                                        data.setFood_status(CommonUtils.checkData(result.get(0).getData()[i].getFood_status()));
                                        data.setReading_time(CommonUtils.checkData(result.get(0).getData()[i].getReading_time()));
                                        data.setReading_value(CommonUtils.checkData(result.get(0).getData()[i].getReading_value()));

                                        mHistoryArrayList.add(data);
                                    }

                                    setAdapter(isCallingFirstTime);

                                    serviceIsRunning = false;
                                    // After a first-time load, pageNo was reset to 1 just above,
                                    // so it ends at 2.
                                    pageNo = pageNo + 1;
                                } else {
                                    // A non-success code leaves the current list as it is; retry
                                    // appears only when the list is empty.
                                    CommonUtils.showSmallToast(HistoryActivity.this, response_message);
                                    showRetryIfNothingShown(response_message);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.showSmallToast(HistoryActivity.this, getResources().getString(R.string.server_error));
                                showRetryIfNothingShown(getResources().getString(R.string.server_error));
                            }
                            // Runs after both the success path and the failure paths, so the
                            // dialog and the spinner always close once an answer arrives.
                            CommonUtils.dismissProgress();
                            serviceIsRunning = false;
                            setRefreshing(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure the list and counters are left untouched. The
                    // busy state and the progress indicators are cleared, and retry is offered
                    // while no list is shown.
                    setRefreshing(false);
                    serviceIsRunning = false;
                    CommonUtils.dismissProgress();
                    CommonUtils.showLongToast(HistoryActivity.this, getResources().getString(R.string.server_error));
                    showRetryIfNothingShown(getResources().getString(R.string.server_error));
                    CommonUtils.myLog("onErrorResponse:  " + error.getMessage(), error.toString());
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> requestParams = new HashMap<>();
                    // Falls back to an empty string when no user_id is stored in preferences.
                    requestParams.put("user_id", PreferenceHandler.readString(HistoryActivity.this, "user_id", ""));
                    // The date range runs from the start of CommonUtils.getLastWeekDate() to the
                    // end of CommonUtils.getCurrentDate().
                    requestParams.put("start_date", CommonUtils.getLastWeekDate() + " 00:00:00");
                    requestParams.put("end_date", CommonUtils.getCurrentDate() + " 23:59:59");

                    return requestParams;
                }

            };

            // Caching is off, so every refresh or retry goes to the server.
            sr.setShouldCache(false);
            // Queued under the "history" tag through the app's shared request queue.
            ApgAppInstance.getAppInstance().addToRequestQueue(sr, "history");

        } else {
            // With no network, no request is sent, so the busy flag and the spinner are cleared
            // here at once.
            serviceIsRunning = false;
            setRefreshing(false);
            CommonUtils.showSmallToast(HistoryActivity.this, getResources().getString(R.string.no_internet));
            showRetryIfNothingShown(getResources().getString(R.string.no_internet));
        }
    }

    /**
     * This method is used to set or refresh the adapter
     *
     * @param isCallingFirstTime true, if we are calling for first time and we want to setup adapter or refresh the adapter or else false.
     */
    private void setAdapter(boolean isCallingFirstTime) {

        // A new adapter is built on each call, wrapping the same mHistoryArrayList object.
        mAdapter = new HistoryListAdapter(HistoryActivity.this, mHistoryArrayList);
        // An answer has come, so the retry shown after a failed load goes
        no_recordLL.setVisibility(View.GONE);

        // Only an empty first-time load hides the list and shows the no-record toast. An empty
        // appended page leaves the list visible.
        if (mHistoryArrayList.isEmpty() && isCallingFirstTime) {
            CommonUtils.showLongToast(HistoryActivity.this, getResources().getString(R.string.no_record_found));
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Also dismissed here; onResponse dismisses it again after setAdapter returns, which
        // covers the failure paths too.
        CommonUtils.dismissProgress();

        setRefreshing(false);
    }

    /**
     * This method is used to set the error message and the visibility of the error views and the list
     */
    private void displayErrorView(String errorMsg, int showRetryButton, int showErrorText, int errorLayout, int showListView) {
        // Each visibility argument is a View constant such as VISIBLE or GONE, applied to its own
        // view.
        no_recordTV.setText(errorMsg);
        no_recordLL.setVisibility(errorLayout);
        no_recordTV.setVisibility(showErrorText);
        retryBtn.setVisibility(showRetryButton);
        mListView.setVisibility(showListView);
    }

    /**
     * While no readings are shown, puts the message and the retry button in place of the list
     */
    private void showRetryIfNothingShown(String errorMsg) {
        // The list is null until the first successful response, so a failed first load counts as
        // nothing shown.
        if (mHistoryArrayList == null || mHistoryArrayList.isEmpty()) {
            displayErrorView(errorMsg, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Posted to the main thread, so the spinner change and the request start after the current
        // refresh callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                pageNo = 1;
                // No progress dialog here, because the swipe spinner already shows progress.
                getHistoryList(false, pageNo, true);
            }
        });
    }

    private void setRefreshing(boolean showProgress) {
        if (showProgress) {
            // setRefreshing is called only when the state would actually change.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retryBtn:
                // The flag is cleared first, so a retry starts a new first-time load even if an
                // earlier request was never marked finished.
                pageNo = 1;
                serviceIsRunning = false;
                getHistoryList(true, pageNo, true);
                break;
        }
    }
}
