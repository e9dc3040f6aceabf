/*
 * Shows a web page inside the app. onCreate inflates the layout, initializeView wires the toolbar
 * and finds the WebView, and only then is the "URL" extra loaded. The load must stay after
 * initializeView, or mWebView would still be null. The toolbar's back arrow runs the same path as
 * the system back key.
 */
package brametor.com.controld.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brametor.com.controld.R;
import brametor.com.controld.custom.controls.CustomTextView;

/**
 * Shows the page of the extra "URL" under a toolbar titled with the extra "TITLE".
 */
public class WebViewActivity extends BaseActivity {

    private Toolbar mToolBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initializeView();
        mWebView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void initializeView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        CustomTextView mToolBarTitle = (CustomTextView) mToolBar.findViewById(R.id.toolbar_title);
        mToolBarTitle.setText(getIntent().getStringExtra("TITLE"));
        mToolBarTitle.setTextColor(this, R.color.white);
        mToolBarTitle.setBold();
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is hidden so that only the custom toolbar_title text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mWebView = (WebView) findViewById(R.id.webView);
        // Keeps the pages in this screen instead of handing them to a browser
        mWebView.setWebViewClient(new WebViewClient());
    }
}
