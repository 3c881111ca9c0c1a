/*
 * Shows the sign-up terms as a step of their own: each onStart fetches the HTML through
 * LoginController.Privacy on a background task and loads it into a WebView while a spinner shows.
 * Once loading succeeds, termsAreLoaded turns on and the options menu is rebuilt, so
 * onCreateOptionsMenu adds the accept action, and choosing it asks the hosting SignUpActivity for
 * its next fragment.
 */
package com.telvovia.simpleblast.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvovia.simpleblast.Activities.SignUpActivity;
import com.telvovia.simpleblast.Controllers.LoginController;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.R;

public class SignUpTermsFragment extends Fragment {

    WebView termsOfService;
    /**
     * Gates the accept menu item; it stays false until a fetch has been loaded into the WebView.
     */
    boolean termsAreLoaded;
    private View mProgressView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        termsAreLoaded = false;
        return inflater.inflate(R.layout.fragment_signup_terms, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }



    @Override
    public void onStart() {
        super.onStart();

        termsOfService = (WebView) getView().findViewById(R.id.SimpleBlastTermsWebView);
        mProgressView = getView().findViewById(R.id.progress_bar);
        // Each start fetches the terms again, even if an earlier start already loaded them.
        getPrivacy();
    }

    private void getPrivacy() {
        // The spinner fades in before the task starts and fades out when it finishes, whether it
        // succeeds or fails.
        showProgress(true);
        new AsyncTask<String, Void, Void>() {

            String privacy;
            Exception lastException = null;

            @Override
            protected Void doInBackground(String... params) {
                termsAreLoaded = false;

                try {
                    // Timeout and internal failures are kept in lastException rather than thrown,
                    // so onPostExecute can choose the toast text.
                    privacy = LoginController.Privacy(getActivity());
                } catch (SimpleBlastTimeoutException e) {
                    lastException = e;
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // On a timeout or internal failure, a message says so and the accept action does
                // not appear until the terms load on a later start. A fragment detached meanwhile
                // is left alone.
                if (lastException == null && isAdded()) {
                    // A null base URL loads the string as a standalone HTML document.
                    termsOfService.loadDataWithBaseURL(null, privacy, "text/html", "UTF-8", null);
                    showProgress(false);
                    termsAreLoaded = true;
                    // Rebuild the menu so the accept action appears
                    getActivity().invalidateOptionsMenu();
                } else if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(getActivity(), lastException instanceof SimpleBlastTimeoutException
                            ? R.string.dialog_timeout_error_message : R.string.dialog_internal_error_message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Until the terms load, nothing is inflated, so the accept item is absent.
        if (termsAreLoaded)
            inflater.inflate(R.menu.menu_terms, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Accepting only hands control to the activity; this fragment records nothing.
            case R.id.action_accept:
                ((SignUpActivity)getActivity()).nextFragment();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void showProgress(final boolean show) {
        // Fades to half alpha to show and to zero to hide, over the system's short animation time;
        // the view's visibility never changes, so it still takes up its space.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 0.5f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final alpha once the fade ends.
                mProgressView.setAlpha(show ? 0.5f : 0.0f);
            }
        });
    }
}
