/*
 * Gives preference screens the same toolbar, progress bar and navigation drawer as the other
 * screens, on top of the framework PreferenceActivity. onCreate inflates a layout that holds these
 * views and fills the drawer header with the user's name, email and credits from UserManager.
 * Drawer taps go to onNavigationItemSelected. showProgress and ShowInfoMessage use views that
 * onCreate finds, so they work only after it has run.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;

/**
 * Preference screens with the toolbar and navigation drawer of the other screens. Subclasses set
 * toolbarTitle and needsProgress before calling onCreate.
 */
public class BasePreferenceActivity extends PreferenceActivity implements NavigationView.OnNavigationItemSelectedListener {

    public Context mContext;
    /**
     * Zero means setTitle is skipped in onCreate, so the activity keeps the title it already has.
     */
    public int toolbarTitle = 0;
    /**
     * Read only once in onCreate to decide whether the progress bar starts visible; changing it
     * later has no effect, so use showProgress instead.
     */
    public boolean needsProgress = true;
    public NavigationView mNavigationView;
    public TextView userCredits;
    public DrawerLayout mDrawerLayout;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_preference);

        // setActionBar makes this framework Toolbar the action bar, so getActionBar below returns
        // it.
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        if (toolbarTitle != 0)
            setTitle(toolbarTitle);
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mProgressView = findViewById(R.id.progress_bar);
        showProgress(needsProgress);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        View header = mNavigationView.getHeaderView(0);
        // Index 0 is shown as the name and index 1 as the email, so the list needs at least two
        // entries or get throws.
        ArrayList userInfo = UserManager.GetUserInfo(mContext);
        ((TextView) header.findViewById(R.id.user_name)).setText((CharSequence) userInfo.get(0));
        ((TextView) header.findViewById(R.id.user_email)).setText((CharSequence) userInfo.get(1));
        userCredits = (TextView) header.findViewById(R.id.user_credits);
        // The credits are set only here; nothing in this class refreshes them afterwards.
        userCredits.setText(UserManager.GetCreditsAmount(mContext));
    }

    /**
     * Sets the title and inflates the given preference XML into the screen's hierarchy; calling it
     * twice adds both sets.
     */
    public void setupPage(String title, int preferencesResId) {
        setTitle(title);
        addPreferencesFromResource(preferencesResId);
    }

    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void ShowInfoMessage(String message) {
        Snackbar.make(mDrawerLayout, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same destinations as the drawer of the other screens.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Class destination;
        switch (item.getItemId()) {
            case R.id.nav_blast:
                destination = BlastToAllActivity.class;
                break;
            case R.id.nav_history:
                destination = HistoryActivity.class;
                break;
            case R.id.nav_credits_buy:
                destination = CreditsBuyActivity.class;
                break;
            case R.id.nav_groups:
                destination = GroupsActivity.class;
                break;
            case R.id.nav_settings:
                destination = SettingsActivity.class;
                break;
            // Logging out starts the login screen in a new, cleared task so no earlier screen
            // stays on the back stack, then finishes this one.
            case R.id.nav_logout:
                UserManager.LogOutUser(mContext);
                startActivity(new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                return true;
            // Unknown items are reported as handled without doing anything.
            default:
                return true;
        }
        // An item that is already checked is not started again; the drawer closes in both cases.
        if (!item.isChecked())
            startActivity(new Intent(mContext, destination));
        mDrawerLayout.closeDrawers();
        return true;
    }
}
