/*
 * Shows a drawer holding the user's name and email read from preferences, plus two buttons that
 * open the new-record form and the history list. onCreate calls initializeView before it creates
 * the drawer toggle, because the toggle needs the toolbar that method assigns. From the drawer the
 * user can open the profile, or log out, which clears the stored user fields and goes to the login
 * screen. The profile and history screens need a network connection; the new-record screen does
 * not. Back closes an open drawer before it leaves the screen.
 */
package brametor.com.controld.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import brametor.com.controld.R;
import brametor.com.controld.custom.controls.CustomButton;
import brametor.com.controld.custom.controls.CustomTextView;
import brametor.com.controld.utilities.CommonUtils;
import brametor.com.controld.utilities.PreferenceHandler;

public class DashboardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener{

    private Toolbar mToolBar;
    private CustomButton mAddNewEntry_Button;
    private CustomButton mHistory_Button;
    private CustomTextView mUserName_TextView;
    private CustomTextView mUserEmail_TextView;
    private ImageView mUserImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initializeView();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to match whether the drawer is currently open.
        toggle.syncState();
    }

    @Override
    public void initializeView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        CustomTextView mToolBarTitle = (CustomTextView) mToolBar.findViewById(R.id.toolbar_title);
        mToolBarTitle.setText(getResources().getString(R.string.title_activity_dashboard));
        mToolBarTitle.setTextColor(this,R.color.white);
        mToolBarTitle.setBold();
        setSupportActionBar(mToolBar);
        getSupportActionBar().setShowHideAnimationEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mAddNewEntry_Button = (CustomButton) findViewById(R.id.addBtn);
        mHistory_Button = (CustomButton) findViewById(R.id.historyBtn);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header view 0 is the drawer header, so the name, email and image views are looked up in
        // it rather than in the activity layout.
        View navHeaderView = navigationView.getHeaderView(0);
        mUserName_TextView = (CustomTextView) navHeaderView.findViewById(R.id.userNameTextView);
        mUserEmail_TextView = (CustomTextView) navHeaderView.findViewById(R.id.userEmailTextView);
        mUserImage = (ImageView) navHeaderView.findViewById(R.id.imageView);

        mUserName_TextView.setTextColor(this, R.color.white);
        mUserEmail_TextView.setTextColor(this,R.color.white);

        // When no user_name is stored, the header shows only the greeting.
        mUserName_TextView.setText("Welcome! "+ PreferenceHandler.readString(this,"user_name",""));
        mUserEmail_TextView.setText(PreferenceHandler.readString(this,"email_id",""));

        mAddNewEntry_Button.setOnClickListener(this);
        mHistory_Button.setOnClickListener(this);


        // Same API 21 split as the other screens: ripple drawables where supported, selector
        // drawables otherwise, applied to all three views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAddNewEntry_Button.setBackground(ContextCompat.getDrawable(this, R.drawable.primary_circular_button_ripple));
            mHistory_Button.setBackground(ContextCompat.getDrawable(this, R.drawable.primary_circular_button_ripple));
            mUserImage.setBackground(ContextCompat.getDrawable(this, R.drawable.primary_circular_button_ripple));
        }else {
            mAddNewEntry_Button.setBackground(ContextCompat.getDrawable(this,R.drawable.primary_circular_button_selector));
            mHistory_Button.setBackground(ContextCompat.getDrawable(this,R.drawable.primary_circular_button_selector));
            mUserImage.setBackground(ContextCompat.getDrawable(this,R.drawable.primary_circular_button_selector));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the name each time the screen comes back to the front; the email is set only
        // once, in initializeView.
        mUserName_TextView.setText("Welcome! "+ PreferenceHandler.readString(this,"user_name",""));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_home) {

        } else if (id == R.id.nav_profile) {
            // The profile opens only with a network connection; otherwise a toast is shown, and
            // the drawer still closes below.
            if(CommonUtils.isNetworkAvailable(this)){
                Intent intent = new Intent(this,UserProfileActivity.class);
                startActivity(intent);
            }else CommonUtils.showSmallToast(this,getResources().getString(R.string.no_internet));
        } else if (id == R.id.nav_logout) {
            // Logout clears the login flag and the stored user fields. Email and password are kept
            // only when remember_me is set.
            PreferenceHandler.writeBoolean(this, "logged_in",false);
            PreferenceHandler.writeString(this,"user_name","");
            PreferenceHandler.writeString(this,"height","");
            PreferenceHandler.writeString(this,"weight","");
            PreferenceHandler.writeString(this,"gender","");
            PreferenceHandler.writeString(this,"bmi","");
            PreferenceHandler.writeString(this,"user_id","");
            if(!PreferenceHandler.readBoolean(this, "remember_me",false)){
                    PreferenceHandler.writeString(this, "email_id", "");
                    PreferenceHandler.writeString(this, "password", "");
            }
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            // finish removes the dashboard, so Back from the login screen does not return to it.
            finish();
        }

        // Reached for every item, including home and a refused profile, so the drawer always
        // closes and the selection is always reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The new-record screen opens without a network check, since validateData checks the
        // connection before saving; history needs a connection before it opens.
        switch (v.getId()){
            case R.id.addBtn :
                Intent intent = new Intent(DashboardActivity.this,AddNewRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.historyBtn:
                if(CommonUtils.isNetworkAvailable(this)){
                    Intent intent1 = new Intent(DashboardActivity.this,HistoryActivity.class);
                    startActivity(intent1);
                }else CommonUtils.showSmallToast(this,getResources().getString(R.string.no_internet));
                break;
        }
    }
}
