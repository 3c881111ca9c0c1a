/*
 * Shared base for the app's drawer screens. onCreate inflates the subclass layout, sets the
 * toolbar title from the class name, wires the drawer toggle, and fills the navigation header with
 * the user's name and email. The header's blasts count is loaded in the background. Subclasses
 * supply the layout and the id of their own drawer entry; onResume re-checks that entry and
 * refreshes the count when a navigation view exists. Drawer picks go from onNavigationItemSelected
 * into handleItemClick, which launches the matching screen; logout instead clears the task and
 * opens login. Progress fading, snackbar messages, keyboard hiding and a back-arrow toolbar mode
 * are also provided.
 */
package com.telvovia.simpleblast.Activities.Base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.telvovia.simpleblast.Activities.BlastToAllActivity;
import com.telvovia.simpleblast.Activities.CreditsBuyActivity;
import com.telvovia.simpleblast.Activities.GroupsActivity;
import com.telvovia.simpleblast.Activities.HistoryActivity;
import com.telvovia.simpleblast.Activities.LoginActivity;
import com.telvovia.simpleblast.Activities.SettingsActivity;
import com.telvovia.simpleblast.Controllers.BlastsController;
import com.telvovia.simpleblast.Controllers.EnvironmentChecker;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {
	/**
	 * Assigned in onCreate; ShowInfoMessage and onBackPressed dereference it, so they must not run
	 * before onCreate.
	 */
	public DrawerLayout mDrawerLayout;
	public Context mContext;
	public Toolbar toolbar;
	public View mProgressView;
	/**
	 * Id of the last drawer entry picked; handleItemClick resets it to 0 after a normal launch.
	 */
	int clickedItem;
	public Intent intent;
	private String pageTitle;

	AlphaAnimation inAnimation;
	AlphaAnimation outAnimation;

	private boolean isActiveProgress;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavigationView mNavigationView;

	public final int REQUEST_UPDATE_GROUPS = 1;

	private TextView userCredits;
	/**
	 * Alpha the progress view fades to when shown; 1f is fully opaque.
	 */
	public float progressBarOpacity=1f;



	/**
	 * Hook run by the back-arrow click before onBackPressed; it does nothing here, so a subclass
	 * overrides it to animate the tapped view.
	 */
	public void animateView(View view) {
	}

	public void startActivity(Class activityClass, View view){
		startActivity(new Intent(mContext,activityClass));
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Closes the drawer without animation 200 ms after pausing, so a screen opened from the
		// drawer is returned to with the drawer shut; any exception, such as mDrawerLayout still
		// being null, is ignored.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try{
					mDrawerLayout.closeDrawer(Gravity.LEFT, false);
				}catch(Exception ignored){}

			}
		},200);
	}

	protected abstract int getLayoutResource();

	protected abstract int getMenuResource();

	/****
	 * Returns if the progressbar is active
	 */
	public boolean IsActiveProgress() {
		return isActiveProgress;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNavigationView != null) {
			// onNavigationItemSelected returns true, which lets NavigationView show the tapped
			// entry as checked, so this screen's own entry is checked again on return.
			mNavigationView.setCheckedItem(getMenuResource());
			toolbar.requestFocus();
			// Re-queries the count on every resume, so the header reflects credits spent or bought
			// on other screens.
			refreshBlastsCount();
		}
		hideSoftKeyboard();

	}

	/*******
	 * This is to hide the keyboard
	 */
	public void hideSoftKeyboard() {
		// A window token is needed and comes from the focused view; with nothing focused there is
		// no keyboard to hide.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public boolean IsInternetAvailable() {
		return EnvironmentChecker.IsInternetConnectionAvailable(mContext);
	}

	/**
	 * Showing uses a zero duration, so the view appears at once; hiding fades over 500 ms.
	 * Visibility switches to VISIBLE or GONE only in onAnimationEnd. isActiveProgress changes
	 * immediately, even before the fade finishes, and even when there is no progress view.
	 */
	public void showProgress(final boolean show) {

		int duration;
		if(show){
			duration=0;
		}
		else {
			duration=500;

		}

		if (mProgressView != null) {
			mProgressView.animate().setDuration(duration).setInterpolator(new LinearInterpolator())
					.alpha(show ? progressBarOpacity : 0f)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});

		}
		isActiveProgress = show;
	}

	public void ShowInfoMessage(String Message) {
		// The snackbar is anchored to the floating button when the layout has one, otherwise to
		// the drawer layout.
		View fab = mDrawerLayout.findViewById(R.id.fab);
		if (fab != null) {
			Snackbar.make(fab, Message, Snackbar.LENGTH_LONG).show();
		} else {
			Snackbar.make(mDrawerLayout, Message, Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(getLayoutResource());
		mProgressView = findViewById(R.id.progress_bar);
		// The progress view fades out and ends GONE, so each screen starts without the overlay.
		showProgress(false);

		intent = getIntent();

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// This is to get the title for toolbar from the layout string file
		String activityName = this.getClass().getSimpleName();

		// For HistoryActivity the name lowercases to historyactivity, becomes history, and the
		// lookup is string page_history. getIdentifier returns 0 when no such resource exists,
		// which leaves the title empty.
		int pageStringRes = getResources().getIdentifier(
				"page_" + activityName.toLowerCase().replace("activity", ""), "string",
				getPackageName());

		pageTitle = pageStringRes != 0 ? (String) getResources().getText(pageStringRes) : "";
		toolbar.setTitle(pageTitle);
		// The title is set on the toolbar before it becomes the support action bar.
		setSupportActionBar(toolbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				switch (clickedItem) {

					default:

						break;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// The toggle listens to the drawer so the toolbar's drawer icon follows opening and
		// closing; syncState below aligns it with the current state.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Set navigation_drawer opacity
		mDrawerLayout.setScrimColor(Color.parseColor("#50000000"));

		// Lets the toolbar take focus in touch mode, so the requestFocus calls can pull focus away
		// from input fields.
		toolbar.setFocusableInTouchMode(true);
		mDrawerToggle.syncState();

		// Layouts without a nav_view skip the checked item, listener and header setup, and
		// onResume then skips the count refresh.
		mNavigationView = (NavigationView) findViewById(R.id.nav_view);

		// This is to get the navigation view menu

		if (mNavigationView != null) {

			mNavigationView.setCheckedItem(getMenuResource());
			toolbar.requestFocus();

			// Set Listener
			mNavigationView.setNavigationItemSelectedListener(this);

			final TextView userNameView = (TextView) mNavigationView.getHeaderView(0)
					.findViewById(R.id.user_name);
			final TextView userEmailView = (TextView) mNavigationView.getHeaderView(0)
					.findViewById(R.id.user_email);

			userCredits = (TextView) mNavigationView.getHeaderView(0)
					.findViewById(R.id.user_credits);
			// Index 0 is shown as the name and index 1 as the email; the list needs at least two
			// CharSequence entries or these lines throw.
			ArrayList userInfo = UserManager.GetUserInfo(mContext);
			userNameView.setText((CharSequence) userInfo.get(0));
			userEmailView.setText((CharSequence) userInfo.get(1));

		}

	}

	/**
	 * Replaces the drawer icon with a back arrow whose click runs animateView and then the same
	 * back handling as the system button.
	 */
	public void activateBackMenu() {
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateView(v);
				onBackPressed();
			}
		});

	}

	/**
	 * Only stores the value for getLayoutTitle; the toolbar's displayed title is not changed.
	 */
	public void setPageTitle(String title) {
		pageTitle = title;
	}

	protected String getLayoutTitle() {
		return pageTitle;
	}

	protected void setActionBarIcon(int iconRes) {
		toolbar.setNavigationIcon(iconRes);
	}

	/**
	 * Back first closes an open drawer and finishes the screen only when the drawer is already
	 * shut. Either way this screen's entry is re-checked.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			finish();
		}
		if (mNavigationView != null) {
			mNavigationView.setCheckedItem(getMenuResource());
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		return true;
	}

	protected void startGroupsActivity() {
		startActivity(new Intent(this, GroupsActivity.class));
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {

	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Tapping the already-checked entry, the current screen, is ignored so the screen is not
		// relaunched.
		if (!item.isChecked()) {
			clickedItem = item.getItemId();
			handleItemClick();
		}
		return true;
	}

	/**
	 * Maps the picked drawer id to a screen. For example, nav_history starts HistoryActivity and
	 * then resets clickedItem to 0. Unknown ids return without launching anything.
	 */
	private void handleItemClick() {
		switch (clickedItem) {
			case R.id.nav_blast:
				intent = new Intent(mContext, BlastToAllActivity.class);
				break;
			case R.id.nav_history:
				intent = new Intent(mContext, HistoryActivity.class);
				break;
			case R.id.nav_credits_buy:
				intent = new Intent(mContext, CreditsBuyActivity.class);
				break;
			case R.id.nav_groups:
				intent = new Intent(mContext, GroupsActivity.class);
				break;
			case R.id.nav_settings:
				intent = new Intent(mContext, SettingsActivity.class);
				break;
			case R.id.nav_logout:
				// The session is cleared first. NEW_TASK with CLEAR_TASK then drops every screen
				// behind login, and the early return skips the clickedItem reset.
				UserManager.LogOutUser(mContext);
				intent = new Intent(mContext, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				return;
			default:
				return;
		}
		startActivity(intent);
		clickedItem = 0;

	}

	/**
	 * Fetches the count off the main thread and writes it to userCredits on the main thread. Any
	 * exception yields null and leaves the label unchanged. userCredits is only assigned when
	 * onCreate found a navigation view.
	 */
	public void refreshBlastsCount() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {

				try {
					return BlastsController.CheckAvailableBlastsCount(mContext).toString();
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String s) {
				if (s != null) {
					userCredits.setText(s);
				}

			}
		}.execute();

	}
}
