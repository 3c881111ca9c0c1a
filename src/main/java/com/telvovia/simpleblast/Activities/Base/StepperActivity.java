/*
 * Runs a linear series of fragment steps in one container. The subclass builds its list in
 * initApp, passes it to setFragment, and calls init to show the first step. nextFragment and
 * backFragment move a position index and swap the shown fragment, scrolling to the top. Moving
 * past the last step calls onStepperCompleted, and Back walks steps backwards before leaving the
 * screen.
 */
package com.telvovia.simpleblast.Activities.Base;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvovia.simpleblast.R;

import java.util.List;

@SuppressWarnings("ALL")
public abstract class StepperActivity extends AppCompatActivity {



	/**
	 * Must be set through setFragment before init or nextFragment, which index into it.
	 */
	private List<Fragment> fragments;

	private int fragmentNumber;

	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * -1 means no step is shown yet, so the first nextFragment moves to index 0.
	 */
	private int CURRENT_FRAGMENT_STATE = -1;



	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stepper);
		initApp(savedInstanceState);

	}

	public void setFragment(List<Fragment> fragments){
		this.fragments=fragments;
		this.fragmentNumber= this.fragments.size();
	}

	public void init() {
		nextFragment();

	}

	public abstract void initApp(@Nullable Bundle savedInstanceState);



	/**
	 * Replace keeps exactly one step attached. Scrolling up makes each new step start at its top,
	 * and the layout must contain R.id.mobilescroll.
	 */
	private boolean addFragmentLayout(Fragment fragment) {
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.replace(R.id.fragment,fragment);

		ft.commit();

		ScrollView scroll = (ScrollView)findViewById(R.id.mobilescroll);
		scroll.fullScroll(View.FOCUS_UP);


		return true;
	}

	protected void backFragment() {

		// At step 0 nothing happens; onBackPressed leaves the screen instead.
		if (CURRENT_FRAGMENT_STATE > 0) {
			CURRENT_FRAGMENT_STATE--;
			addFragmentLayout(fragments.get(CURRENT_FRAGMENT_STATE));

		}

	}

	public void nextFragment() {

		// With three fragments, index 2 is the last. There 2 < 2 fails, so onStepperCompleted runs
		// and the index stays at 2.
		if (CURRENT_FRAGMENT_STATE<fragments.size()-1) {
			CURRENT_FRAGMENT_STATE++;
			addFragmentLayout(fragments.get(CURRENT_FRAGMENT_STATE));

		}else{
			onStepperCompleted();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public abstract void onStepperCompleted();

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Saves the step index so onRestoreInstanceState can put it back.
		outState.putInt("CURRENT_FRAGMENT_STATE", this.CURRENT_FRAGMENT_STATE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.CURRENT_FRAGMENT_STATE = savedInstanceState.getInt("CURRENT_FRAGMENT_STATE");
	}





	@Override
	protected void onPause() {
		super.onPause();

	}





	@Override
	public final void onBackPressed() {
		// Back goes to the previous step while one exists and only leaves the screen from the
		// first step.
		if (CURRENT_FRAGMENT_STATE>0)backFragment();
		else super.onBackPressed();
	}




}
