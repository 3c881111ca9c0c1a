/*
 * Shows the Terms of Service in a MaterialDialog whose WebView is filled by a background load.
 * onCreateDialog inflates the layout, keeps the WebView and progress view, then starts an
 * AsyncTask that fetches the text through LoginController.Privacy. Back on the main thread, the
 * task renders the text as HTML or shows an error Toast. Pressing OK cancels the task and closes
 * the dialog.
 */
package com.telvovia.simpleblast.Dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Controllers.LoginController;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.R;

public class TermsDialog extends DialogFragment {

    public static TermsDialog newInstance() {
        return new TermsDialog();
    }

    /**
     * These fields are assigned in onCreateDialog before getPrivacy runs, because the task and
     * showProgress use them.
     */
    WebView termsOfService;
    private View mProgressView;
    /**
     * Kept so the OK button can cancel a load that is still running.
     */
    AsyncTask loadTermsTask;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title("Terms of Service")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // A cancelled AsyncTask skips onPostExecute, so nothing touches the views
                        // after the dialog is closed this way.
                        loadTermsTask.cancel(true);
                        dialog.dismiss();
                    }
                });

        // Reset on each creation and set true only after the text has been rendered.
        termsAreLoaded = false;

        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.fragment_signup_terms, null);

        termsOfService = (WebView) view.findViewById(R.id.SimpleBlastTermsWebView);
        mProgressView = view.findViewById(R.id.progress_bar);
        // The view fields must already be assigned here, since showProgress runs at once and the
        // task uses them later.
        getPrivacy();

        // The true flag asks the library to wrap the view in a scroll container.
        builder.customView(view, true);

        return builder.build();

    }

    boolean termsAreLoaded;

    private void getPrivacy(){
        showProgress(true);
        loadTermsTask = new AsyncTask<String, Void, Void>() {
            Exception lastException = null;
            String privacy;
            @Override
            protected Void doInBackground(String... params) {
                // Runs off the main thread, so only plain fields are set here and the views are
                // left to onPostExecute.
                termsAreLoaded = false;
                try {
                    // Either checked exception is stored rather than thrown, and onPostExecute
                    // decides what to show.
                    privacy = LoginController.Privacy(getActivity());
                } catch (SimpleBlastTimeoutException e) {
                    lastException = e;
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // On failure the WebView stays empty and a message says why. A dialog closed
                // meanwhile by back or an outside tap is left alone.
                if (lastException == null && isAdded())
                {
                    // The text is loaded as HTML with no base URL.
                    termsOfService.loadDataWithBaseURL(null, privacy, "text/html", "UTF-8", null);
                    showProgress(false);
                    termsAreLoaded = true;
                }
                else if (isAdded())
                {
                    showProgress(false);
                    // A timeout and an internal error get different messages.
                    Toast.makeText(getActivity(), lastException instanceof SimpleBlastTimeoutException
                            ? R.string.dialog_timeout_error_message : R.string.dialog_internal_error_message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }


    public void showProgress(final boolean show) {
        // Reads resources, so the fragment must be attached; the calls made after loading are
        // guarded by isAdded.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the final alpha again when the animation ends, so the view finishes fully
                // shown or fully hidden.
                mProgressView.setAlpha(show ? 1.0f : 0.0f);
            }
        });
    }
}
