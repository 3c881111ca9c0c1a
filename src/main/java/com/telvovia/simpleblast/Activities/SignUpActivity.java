/*
 * Runs account sign-up as a one-step stepper that holds a SignUpFragment. When the stepper
 * finishes, onStepperCompleted copies the fragment's userInfo, checks the connection and starts
 * createNewAccountAsync, which shows a progress dialog and calls UserManager on a background
 * thread. The result code picks the next screen: the groups screen, an "already exists" dialog
 * that offers a password reminder, or the login screen. Caught exceptions become an internal-error
 * dialog or a timeout dialog whose retry button runs the same task again. Every dialog comes from
 * onCreateDialog by int id, and the tasks and dialogs read the shared userInfo and mContext
 * fields.
 */
package com.telvovia.simpleblast.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.Base.StepperActivity;
import com.telvovia.simpleblast.Controllers.EnvironmentChecker;
import com.telvovia.simpleblast.Controllers.LoginController;
import com.telvovia.simpleblast.Controllers.ResponseController;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Fragments.SignUpFragment;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.Models.UserInfo;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends StepperActivity {

    Fragment signUp;
    Fragment signUpTerms;
    /**
     * Step list handed to the stepper; onStepperCompleted casts index 0 to SignUpFragment, so the
     * sign-up fragment must stay first.
     */
    protected  List<Fragment> fragments = new ArrayList<>();
    /**
     * Set to this activity in initApp; used as the Context for dialogs, intents and the manager
     * calls.
     */
    Context mContext;
    /**
     * Null until onStepperCompleted fills it; the create, remind and "already exists" dialog code
     * all read it afterwards.
     */
    UserInfo userInfo;
    private Toolbar toolbar;
    /**
     * Ids for the three timeout dialogs, kept apart from the literal ids used elsewhere; each
     * one's retry button reruns a different task.
     */
    private final int DIALOG_LOGIN_TIMEOUT = 100;
    private final int DIALOG_SIGNING_TIMEOUT = 101;
    private final int DIALOG_REMIND_TIMEOUT = 102;

    @Override
    public void initApp(Bundle savedInstanceState) {

        signUp = new SignUpFragment();

        fragments.add(signUp);
        setFragment(fragments);

        init();
        mContext = this;
        //Set title and back arrow
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Sign Up");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handled first; getCurrentFocus can return null when no view has focus,
                // and the empty catch swallows the resulting exception so only hiding the keyboard
                // is skipped.
                onBackPressed();
                try{
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(SignUpActivity.this.getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e)
                {}
            }
        });
    }

    @Override
    public void onStepperCompleted() {
        // called when all steps are done
        userInfo = ((SignUpFragment) fragments.get(0)).userInfo;

        // Offline: connection-error dialog 1 is shown and no request is sent.
        if (EnvironmentChecker.IsInternetConnectionAvailable(mContext))
            createNewAccountAsync();
        else
            showDialog(1); // connection error
    }

    private void createNewAccountAsync(){

        new AsyncTask<Void, Void, Void>(){
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // writes visible to the UI-thread callback.
            Integer resultCode;
            Exception lastException = null;

            @Override
            protected void onPreExecute() {
                showDialog(13); // signing up progress
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Kept only when the call throws; onPostExecute then sees lastException and never
                // reads this value.
                Integer responseStatus = -3;
                try {
                    responseStatus = UserManager.CreateNewUser(
                            SignUpActivity.this,
                            userInfo.getFirstName(),
                            userInfo.getLastName(),
                            userInfo.getEmail(),
                            userInfo.getPassword(),
                            userInfo.getPhone(),
                            userInfo.getHearAboutUs(),
                            userInfo.getTimezone(),
                            false);
                } catch (SimpleBlastTimeoutException e) {
                    // Only these two exception types are caught; any other exception thrown here
                    // escapes doInBackground.
                    lastException = e;
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                }

                // Always assigned, so the unboxing in
                // MakeUIChangesSynchronizingWithAccountCreationResult never meets null.
                resultCode = responseStatus;

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Dismissed before branching, so the progress dialog closes whichever dialog or
                // screen follows.
                dismissDialog(13);

                if(lastException != null && lastException instanceof SimpleBlastInternalException)
                {
                    //show internal error dialog
                    showDialog(8);
                }
                else if(lastException != null && lastException instanceof SimpleBlastTimeoutException) {
                    //show timeout dialog
                    showDialog(DIALOG_SIGNING_TIMEOUT);
                }
                else if(lastException == null)
                {
                    // Reached only when no exception was caught; the code decides the next screen.
                    MakeUIChangesSynchronizingWithAccountCreationResult(resultCode);
                }
            }
        }.execute();
    }

    private void remindPasswordAsync() {
        new AsyncTask<Void, Void, Integer>() {
            Exception lastException = null;

            @Override
            protected void onPreExecute() {
                showDialog(14); // sending reminder progress
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Returned unchanged if the reminder call throws; onPostExecute then shows the
                // exception's dialog instead.
                Integer responseStatus = ResponseHelper.ResponseStatus.InternetConnectionError.getCode();
                try {
                    responseStatus = UserManager.RemindForgottenPassword(userInfo.getEmail(), mContext);
                } catch (SimpleBlastTimeoutException e) {
                    lastException = e;
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                }

                return responseStatus;
            }

            @Override
            protected void onPostExecute(Integer responseStatus) {
                dismissDialog(14);

                // Same exception-to-dialog mapping as account creation, but the timeout retry
                // reruns the reminder.
                if (lastException != null && lastException instanceof SimpleBlastInternalException) {
                    //show internal error dialog
                    showDialog(8);
                } else if (lastException != null && lastException instanceof SimpleBlastTimeoutException) {
                    //show timeout dialog
                    showDialog(DIALOG_REMIND_TIMEOUT);
                } else if (lastException == null && responseStatus != null) {
                    // Turns the int code back into its enum for ResponseController, then opens the
                    // login screen whatever the status was.
                    ResponseController.AnalyzeResponseFromPasswordRemaind(ResponseHelper.ResponseStatus.getInstanceFromCodeValue(responseStatus), mContext);
                    LoadLogInStartActivity();
                }
            }
        }.execute();
    }

    /**
     * The two credentials go through execute(username, password) and come back as params[0] and
     * params[1].
     */
    private void loginAsync(final String username, final String password){
        new AsyncTask<String, Void, Boolean>(){

            Exception lastException = null;


            @Override
            protected void onPreExecute() {
                showDialog(5); // logging in progress
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    return LoginController.Authorize(params[0], params[1], mContext);
                } catch (SimpleBlastTimeoutException e) {
                    lastException = e;
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                }

                // Null means an exception was caught; a null or false result with no exception
                // dismisses the progress dialog and shows nothing else.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean isLoginSucceed) {
                dismissDialog(5);

                if(lastException != null && lastException instanceof SimpleBlastInternalException)
                {
                    //show internal error dialog
                    showDialog(8);
                }
                else if(lastException != null && lastException instanceof SimpleBlastTimeoutException)
                {
                    //show timeout dialog
                    showDialog(DIALOG_LOGIN_TIMEOUT);
                }
                else if(lastException == null && isLoginSucceed != null && isLoginSucceed == true)
                {
                    LoadGroupsActivity();
                    Constants.setNeedToSyncGroupsAfterLogin(true);
                }
            }
        }.execute(username, password);
    }

    /**
     * Finishing this activity after the start means Back from the login screen does not return to
     * sign-up.
     */
    public void LoadLogInStartActivity(){
        final Intent loginActivity = new Intent(mContext, LoginActivity.class);
        startActivity(loginActivity);
        finish();
    }

    public void LoadGroupsActivity(){
        final Intent groupsActivity = new Intent(mContext, GroupsActivity.class);
        startActivity(groupsActivity);
        finish();
    }

    /**
     * Checks run in order: any positive code counts as success first, for example 42 opens groups;
     * otherwise the code is matched against EmailAddressExist and then UserExist.
     */
    public void MakeUIChangesSynchronizingWithAccountCreationResult(Integer resultCode){
        if(resultCode > 0)
        {
            Constants.setNeedToSyncGroupsAfterLogin(true);
            LoadGroupsActivity();
        }
        else if(resultCode == ResponseHelper.AccountCreationResponseStatus.EmailAddressExist.getCode())
        {
            // The activity caches dialogs by id, so removing first makes onCreateDialog run again
            // instead of showing the old instance.
            removeDialog(15);
            showDialog(15);
        }
        else if(resultCode == ResponseHelper.AccountCreationResponseStatus.UserExist.getCode())
        {
            removeDialog(16);
            showDialog(16);
        }
        else{
            // We can add else for all error codes here if we want to handle it. If we do not have any handling of error codes,
            // we will just open LoginActivity
            LoadLogInStartActivity();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        MaterialDialog.Builder builder;
        // Ids without a case fall through to the superclass.
        switch (id) {

            case 13:
                // Not cancelable, so the user cannot close it while the task runs; it is returned
                // unshown because showDialog displays it.
                final ProgressDialog signUpProgress = new ProgressDialog(mContext);
                signUpProgress.setCancelable(false);
                signUpProgress.setMessage("Signing up...");
                return signUpProgress;
            case 8:
                builder = new MaterialDialog.Builder(mContext)
                        .title(R.string.dialog_internal_error_title)
                        .content(R.string.dialog_internal_error_message)
                        .positiveText(R.string.dialog_positive_btn);
                // show() displays the dialog at once and returns it.
                return builder.show();

            case 1:
                builder = new MaterialDialog.Builder(mContext)
                        .title(R.string.dialog_connection_error_title)
                        .content(R.string.dialog_connection_error_message)
                        .positiveText(R.string.dialog_positive_btn);
                return builder.show();

            case 5:{
                final ProgressDialog loginProgress = new ProgressDialog(mContext);
                loginProgress.setCancelable(false);
                loginProgress.setMessage("Logging in...");
                return loginProgress;
            }

            case 14:
                final ProgressDialog reminderProgress = new ProgressDialog(mContext);
                reminderProgress.setCancelable(false);
                reminderProgress.setMessage("Sending reminder...");
                return reminderProgress;

            // Both "exists" codes share this one dialog.
            case 15:
            case 16:{
                // The dialog is removed before each showDialog, so the message names the email
                // just entered.
                builder = new MaterialDialog.Builder(mContext)
                        .title("User already exists")
                        .content("The user with email " + userInfo.getEmail() + " already exists.")
                        .positiveText("Remind Password")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Sends the reminder for the same userInfo email named in the
                                // message.
                                remindPasswordAsync();
                            }
                        })
                        .negativeText(R.string.button_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Closes the dialog and calls the stepper's backFragment instead
                                // of leaving the activity.
                                backFragment();
                            }
                        });
                return builder.build();
            }

            // Retry reads the credentials from the launching intent's "email" and "password"
            // extras, not from userInfo.
            case DIALOG_LOGIN_TIMEOUT:
                // Show timeout dialog with retry button
                return new MaterialDialog.Builder(mContext)
                        .title(R.string.dialog_timeout_error_title)
                        .content(R.string.dialog_timeout_error_message)
                        .positiveText(R.string.dialog_timeout_error_positive_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                loginAsync(getIntent().getStringExtra("email"), getIntent().getStringExtra("password"));
                            }
                        })
                        .negativeText(R.string.dialog_timeout_error_negative_button)
                        .show();
            case DIALOG_SIGNING_TIMEOUT:
                // Show timeout dialog with retry button
                return new MaterialDialog.Builder(mContext)
                        .title(R.string.dialog_timeout_error_title)
                        .content(R.string.dialog_timeout_error_message)
                        .positiveText(R.string.dialog_timeout_error_positive_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Reruns account creation with the same userInfo captured at
                                // completion.
                                createNewAccountAsync();
                            }
                        })
                        .negativeText(R.string.dialog_timeout_error_negative_button)
                        .show();

            case DIALOG_REMIND_TIMEOUT:
                return new MaterialDialog.Builder(mContext)
                        .title(R.string.dialog_timeout_error_title)
                        .content(R.string.dialog_timeout_error_message)
                        .positiveText(R.string.dialog_timeout_error_positive_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Retries the reminder for the same userInfo email.
                                remindPasswordAsync();
                            }
                        })
                        .negativeText(R.string.dialog_timeout_error_negative_button)
                        .show();
        }
        return super.onCreateDialog(id);
    }
}
