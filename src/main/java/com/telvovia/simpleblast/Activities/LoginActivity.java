/*
 * Signs the user in through LoginController and leads to the other entry points. Login and the
 * password reminder both need a non-empty email and run in AsyncTasks. After a successful login,
 * it sets the sync-after-login flag, initializes the user constants and replaces this screen with
 * GroupsActivity, which then syncs on its first resume. Sign up passes the typed email and
 * password to SignUpActivity, and the terms open as a dialog fragment. Timeouts and internal
 * errors are caught separately so that showErrorDialog can offer a retry only after a timeout.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Controllers.LoginController;
import com.telvovia.simpleblast.Controllers.ResponseController;
import com.telvovia.simpleblast.Dialogs.TermsDialog;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.R;

/**
 * Log in with email and password, or go on to sign up, a password reminder or the terms.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is checked here; an empty password is sent as typed.
                if (isEmailEntered())
                    loginAsync();
            }
        });
        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmailEntered())
                    remindPasswordAsync();
            }
        });
        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email and password typed so far prefill the sign-up screen; the other
                // arguments are fixed values.
                startActivity(IntentHelper.CreateIntentWithSignUpNowInformation(new Intent(LoginActivity.this, SignUpActivity.class),
                        "", "", email.getText().toString(), password.getText().toString(), "", "0", "4"));
            }
        });
        findViewById(R.id.terms_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsDialog.newInstance().show(getFragmentManager(), "terms");
            }
        });
    }

    /**
     * A blank email after trimming, such as "  ", sets the field's error and returns false.
     */
    private boolean isEmailEntered() {
        if (email.getText().toString().trim().isEmpty()) {
            email.setError(getString(R.string.error_email_required));
            return false;
        }
        return true;
    }

    private void loginAsync() {
        new AsyncTask<String, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute; each retry builds a new task,
            // so it starts out null again.
            Exception lastException = null;

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // params holds the trimmed email and the untrimmed password, in that order.
                    return LoginController.Authorize(params[0], params[1], LoginActivity.this);
                } catch (SimpleBlastTimeoutException e) {
                    lastException = e;
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                }
                // A null result goes with a set lastException.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean isLoginSucceed) {
                // The exception is checked first, because the result is null in that case.
                if (lastException != null) {
                    showErrorDialog(lastException);
                } else if (isLoginSucceed) {
                    // GroupsActivity.onResume reads this flag to start a sync.
                    Constants.setNeedToSyncGroupsAfterLogin(true);
                    UserManager.InitializeUserConstants(LoginActivity.this);
                    startActivity(new Intent(LoginActivity.this, GroupsActivity.class));
                    // Finishing removes the login screen, so back from the groups screen does not
                    // return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.error_wrong_credentials, Toast.LENGTH_LONG).show();
                }
            }
        }.execute(email.getText().toString().trim(), password.getText().toString());
    }

    private void remindPasswordAsync() {
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // Returned unchanged if the reminder call throws.
                Integer responseStatus = ResponseHelper.ResponseStatus.InternetConnectionError.getCode();
                try {
                    responseStatus = UserManager.RemindForgottenPassword(params[0], LoginActivity.this);
                } catch (SimpleBlastTimeoutException e) {
                    e.printStackTrace();
                } catch (SimpleBlastInternalException e) {
                    e.printStackTrace();
                }
                return responseStatus;
            }

            @Override
            protected void onPostExecute(Integer responseStatus) {
                // The status code is mapped back to its enum value, and ResponseController decides
                // what to show for it.
                ResponseController.AnalyzeResponseFromPasswordRemaind(ResponseHelper.ResponseStatus.getInstanceFromCodeValue(responseStatus), LoginActivity.this);
            }
        }.execute(email.getText().toString().trim());
    }

    private void showErrorDialog(Exception exception) {
        if (exception instanceof SimpleBlastTimeoutException) {
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_timeout_error_title)
                    .content(R.string.dialog_timeout_error_message)
                    .positiveText(R.string.dialog_timeout_error_positive_button)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The retry reads the fields again, so any edits made since the first
                            // attempt are used.
                            loginAsync();
                        }
                    })
                    .negativeText(R.string.dialog_timeout_error_negative_button)
                    .show();
        } else {
            // Any other exception gets an information dialog without a retry.
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_internal_error_title)
                    .content(R.string.dialog_internal_error_message)
                    .positiveText(R.string.dialog_positive_btn)
                    .show();
        }
    }
}
