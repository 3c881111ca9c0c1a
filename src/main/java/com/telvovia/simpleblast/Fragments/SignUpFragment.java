/*
 * Runs the sign-up form. onStart looks up the form views and fills the two pickers with their
 * default choices. It also gives each text field a validator that fires when the field loses
 * focus, reformats the phone number as it is typed, and wires the terms and sign-up buttons. The
 * five validate methods each read their field into a matching String field and mark the layout
 * with an error; formIsValid runs all of them, packs the values and the two picker positions into
 * a UserInfo and hides the keyboard, after which the sign-up button asks the hosting
 * SignUpActivity for its next fragment. The terms button opens a dialog whose WebView is filled by
 * a background fetch in getPrivacy, with showProgress fading a spinner in and out. The
 * checkingLeftField flag, shared between the focus watcher and requestFocus, decides whether a
 * failed check moves focus.
 */
package com.telvovia.simpleblast.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.SignUpActivity;
import com.telvovia.simpleblast.Controllers.LoginController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Dialogs.SimpleBlastDialogBuilder;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Models.UserInfo;
import com.telvovia.simpleblast.R;
import com.google.android.material.textfield.TextInputLayout;

public class SignUpFragment extends Fragment {
    Context context;
    Intent intent;

    public TextView sourceView;
    public TextView timeZoneView;

    /**
     * Loaded from string-array resources in onStart; the same arrays fill the picker dialogs, so a
     * picked position indexes straight into them.
     */
    public String[] sourceArray;
    public String[] timeZoneArray;

    /**
     * Last output of PhoneNumberFormatter, kept so afterTextChanged can write it back into the
     * phone field.
     */
    public String phoneNumberTemp = "";
    /**
     * Positions in sourceArray and timeZoneArray; onStart resets them to 0 and 4 each time it
     * runs, and formIsValid sends them as their decimal strings, so the default time zone goes out
     * as "4".
     */
    public int selectedAnswer = -1;
    public int selectedTimeZone = 0;

    WebView termsOfService;
    public TextView termsButton;
    /**
     * Cleared when the terms dialog opens and set only after a fetched document has been handed to
     * the WebView.
     */
    boolean termsAreLoaded;
    /**
     * Kept so the dialog's OK button can cancel the fetch that getPrivacy started for it.
     */
    AsyncTask loadTermsTask;
    /**
     * Null until the terms dialog is first opened, which is why showProgress checks it.
     */
    private View mProgressView;

    Button signUpButton;

    TextInputLayout firstNameLayout;
    TextInputLayout lastNameLayout;
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    TextInputLayout phoneLayout;

    public EditText signUpNowFirstName;
    public EditText signUpNowLastName;
    public EditText signUpNowEmail;
    public EditText signUpNowPassword;
    public EditText signUpNowPhoneNumber;

    /**
     * Filled by the validate methods as they read the fields, then passed into UserInfo by
     * formIsValid.
     */
    String firstname;
    String lastname;
    String timeZone;
    String hearAboutUs = "";
    String email;
    String password;
    String phone;

    /**
     * Built by formIsValid only when every field passes; it keeps its earlier value otherwise.
     */
    public UserInfo userInfo;

    /**
     * True only while FocusChangeWatcher is validating a field the user just left.
     */
    boolean checkingLeftField;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to this fragment resets both pickers to their defaults
        // and attaches all listeners again.
        intent = getActivity().getIntent();
        context = getActivity().getApplicationContext();

        sourceArray = getResources().getStringArray(R.array.how_did_you_hear_about_us);
        // The default choice is the first entry.
        selectedAnswer = 0;
        sourceView = (TextView) getView().findViewById(R.id.SingUpNowHearAboutUsButton);
        sourceView.setText(sourceArray[selectedAnswer]);
        sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceDialog();
            }
        });

        timeZoneArray = getResources().getStringArray(R.array.entries_list_preference);
        // The default time-zone choice is the entry at position 4 of the resource array.
        selectedTimeZone = 4;
        timeZoneView = (TextView) getView().findViewById(R.id.SingUpNowTimeZoneButton);
        timeZoneView.setText(timeZoneArray[selectedTimeZone]);
        timeZoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeZoneDialog();
            }
        });

        signUpNowFirstName = (EditText) getView().findViewById(R.id.fist_name);
        signUpNowEmail = (EditText) getView().findViewById(R.id.email);
        signUpNowLastName = (EditText) getView().findViewById(R.id.last_name);
        signUpNowPassword = (EditText) getView().findViewById(R.id.password);

        signUpNowPhoneNumber = (EditText) getView().findViewById(R.id.phone);

        firstNameLayout = (TextInputLayout) getView().findViewById(R.id.fist_name_layout);
        lastNameLayout = (TextInputLayout) getView().findViewById(R.id.last_name_layout);
        emailLayout = (TextInputLayout) getView().findViewById(R.id.email_layout);
        passwordLayout = (TextInputLayout) getView().findViewById(R.id.password_layout);
        phoneLayout = (TextInputLayout) getView().findViewById(R.id.phone_layout);

        // Every text field gets its own watcher, so leaving a field validates just that field.
        for (EditText field : new EditText[] {signUpNowFirstName, signUpNowLastName, signUpNowEmail, signUpNowPassword, signUpNowPhoneNumber})
            field.setOnFocusChangeListener(new FocusChangeWatcher(field));


        signUpNowPhoneNumber.addTextChangedListener(new TextWatcher() {
            // True only between the rewrite below and the nested afterTextChanged call that the
            // rewrite fires.
            private boolean mWasEdited = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skip the change made by the replace below
                if (mWasEdited){
                    mWasEdited = false;
                    return;
                }

                phoneNumberTemp = PhoneNumberFormatter.FormatPhoneNumber(s.toString());
                // Must be set before replace, because replace calls afterTextChanged again right
                // away; the nested call then just clears the flag and returns.
                mWasEdited = true;

                // Replaces the whole text, from 0 to the current length, with the formatted form.
                s.replace(0, s.length(), phoneNumberTemp);
            }
        });

        termsButton = (TextView) getView().findViewById(R.id.terms_button);
        termsButton.setText(Html.fromHtml(getString(R.string.string_signup_terms)));
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder termsBuilder
                        = new SimpleBlastDialogBuilder( getActivity())
                        .title("Terms of Service")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // getPrivacy runs before this dialog is shown, so the task exists
                                // here; cancelling stops a fetch still in flight once the dialog
                                // closes.
                                loadTermsTask.cancel(true);
                                dialog.dismiss();
                            }
                        });

                // Each click builds a fresh dialog, WebView and progress view, so nothing carries
                // over from an earlier opening.
                termsAreLoaded = false;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View termsView = inflater.inflate(R.layout.fragment_signup_terms, null);
                termsOfService = (WebView) termsView.findViewById(R.id.SimpleBlastTermsWebView);

                termsOfService.getSettings().setStandardFontFamily("Roboto-Light");
                mProgressView = termsView.findViewById(R.id.progress_bar);
                // The spinner fades in here and fades out when the WebView reports full progress
                // or when the fetch fails.
                showProgress(true);
                termsOfService.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Progress reaches 100 once the WebView has finished loading the fetched
                        // HTML.
                        if (newProgress == 100) {
                            showProgress(false);
                        }
                    }
                });

                // Starts the fetch before the dialog shows; its result lands in the termsOfService
                // just created.
                getPrivacy();
                termsBuilder.customView(termsView, false);

                MaterialDialog termsDialog = termsBuilder.build();
                termsDialog.show();
            }
        });

        signUpButton = (Button) getView().findViewById(R.id.signup_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on only when every field passes; otherwise the errors set by the
                // validators stay on screen.
                if (formIsValid())
                    ((SignUpActivity)getActivity()).nextFragment();
            }
        });
    }



    /**
     * Fades the terms spinner to fully opaque or fully transparent over 500 ms, and only when the
     * fade ends sets it VISIBLE or GONE, so a hidden spinner takes no space. Before the dialog has
     * been opened, it does nothing.
     */
    public void showProgress(final boolean show) {
        if (mProgressView != null) {
            mProgressView.animate().setDuration(500)
                    .setInterpolator(new LinearInterpolator()).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE
                            : View.GONE);
                }
            });
        }

    }


    private void getPrivacy() {
        // Runs LoginController.Privacy off the main thread and hands the HTML to the WebView back
        // on the main thread.
        loadTermsTask = new AsyncTask<String, Void, Void>() {

            String privacy;
            Exception lastException = null;

            @Override
            protected Void doInBackground(String... params) {
                termsAreLoaded = false;

                try {
                    // A timeout or internal failure is recorded instead of thrown, and
                    // onPostExecute then loads nothing and says why.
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
                if (lastException == null) {
                    // A null base URL loads the HTML as a standalone document; the chrome client
                    // hides the spinner later, at full progress.
                    termsOfService.loadDataWithBaseURL(null, privacy, "text/html", "UTF-8", null);
                    termsAreLoaded = true;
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

    public boolean formIsValid() {
        // Every validator runs, with no early return, so all invalid fields show their errors in
        // one pass. Each failure also asks for focus and the last call wins, so focus ends on the
        // first failing field in the order first name, last name, email, password, phone.
        boolean valid = true;

        if (!validatePhone()) {
            valid = false;
        }
        if (!validatePassword()) {
            valid = false;
        }
        if (!validateEmail()) {
            valid = false;
        }
        if (!validateLastName()) {
            valid = false;
        }
        if (!validateFirstName()) {
            valid = false;
        }

        //Here we are getting data from drop down lists
        if(valid == false) return false;

            // Picker positions are stored as plain index strings; for example, selectedTimeZone 4
            // becomes "4".
            hearAboutUs = String.valueOf(selectedAnswer);
            timeZone = String.valueOf(selectedTimeZone);

        if(valid == true) {
            userInfo = new UserInfo(firstname, lastname, email, password, phone, timeZone, hearAboutUs);
        }

        // Hides the soft keyboard from whichever view holds focus; with no focused view there is
        // nothing to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        return valid;
    }

    private boolean validateFirstName() {
        //Empty check
        this.firstname = signUpNowFirstName.getText().toString();
        // An empty field gets its own message before the controller check runs.
        if (this.firstname.isEmpty()) {
            firstNameLayout.setError("The First Name field is required");
            requestFocus(signUpNowFirstName);
            return false;
        }
        //Length check
        if(!TextInputController.IsFirstNameValid(firstname)) {
            // The message states a three-character minimum, but the rule itself is whatever
            // TextInputController.IsFirstNameValid applies.
            firstNameLayout.setError("The First Name must be at least 3 characters long");
            requestFocus(signUpNowFirstName);
            return false;
        } else {
            // Turning the error off clears any message left from an earlier failed check.
            firstNameLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateLastName() {
        //Empty check
        this.lastname = signUpNowLastName.getText().toString();
        if (this.lastname.isEmpty()) {
            lastNameLayout.setError("The Last Name field is required");
            requestFocus(signUpNowLastName);
            return false;
        }
        //Length check
        if(!TextInputController.IsFirstNameValid(lastname)) {
            // The last name is checked with the same controller method as the first name.
            lastNameLayout.setError("The Last Name must be at least 3 characters long");
            requestFocus(signUpNowLastName);
            return false;
        } else {
            lastNameLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateEmail() {
        //Empty check
        this.email = signUpNowEmail.getText().toString();
        if (this.email.isEmpty()) {
            // Email messages come from string resources, unlike the hard-coded name and phone
            // messages.
            emailLayout.setError(getString(R.string.error_email_required));
            requestFocus(signUpNowEmail);
            return false;
        }
        //Email check
        if(!TextInputController.IsEmailValid(email)) {
            emailLayout.setError(getString(R.string.error_invalid_email));
            requestFocus(signUpNowEmail);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validatePhone() {
        //Empty check
        this.phone = signUpNowPhoneNumber.getText().toString();

        if (this.phone.isEmpty()) {
            phoneLayout.setError("The Phone Number field is required");
            requestFocus(signUpNowPhoneNumber);
            return false;
        }

        // The text checked here is the formatted number, since the text watcher rewrites each
        // edit.
        if(!TextInputController.IsPhoneNumberValid(phone, null, false)) {
            phoneLayout.setError("The Phone Number is not valid");
            requestFocus(signUpNowPhoneNumber);
            return false;
        } else {
            phoneLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validatePassword() {

        this.password = signUpNowPassword.getText().toString();
        // A password that fails IsPasswordValid is reported as missing; the length check runs only
        // after it passes.
        if (!TextInputController.IsPasswordValid(password)) {
            passwordLayout.setError("The Password field is required");
            requestFocus(signUpNowPassword);
            return false;
        }

        //Length check
        if(!TextInputController.IsPasswordLengthValid(this.password)) {
            passwordLayout.setError("Password must be at least 4 characters long");
            requestFocus(signUpNowPassword);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            return true;
        }
    }

    private void requestFocus(View view) {
        // A field checked as it is left keeps its error only; the focus stays where the user put it.
        if (!checkingLeftField)
            view.requestFocus();
    }

    /**
     * Lists the same resource array that fills sourceArray, so the position the user taps indexes
     * it directly; Cancel leaves the previous choice in place.
     */
    public void sourceDialog(){
        new SimpleBlastDialogBuilder( getActivity())
                .title("How did you hear about us?")
                .negativeText("Cancel")
                .items(R.array.how_did_you_hear_about_us)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        selectedAnswer = which;
                        sourceView.setText(sourceArray[which]);
                    }
                })
                .show();
    }

    /**
     * Follows the same pattern as sourceDialog, using the time-zone array and selectedTimeZone.
     */
    public void timeZoneDialog(){
        new SimpleBlastDialogBuilder( getActivity())
                .title("Timezone")
                .negativeText("Cancel")
                .items(R.array.entries_list_preference)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        selectedTimeZone = which;
                        timeZoneView.setText(timeZoneArray[which]);
                    }
                })
                .show();
    }


    /**
     * Each text field gets one watcher, which validates only the field it was built for, chosen by
     * that field's id.
     */
    private class FocusChangeWatcher implements View.OnFocusChangeListener{

        private View view;

        private FocusChangeWatcher(View viewItem) {
            view = viewItem;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                // Set before and cleared after the validation, so a failing check marks the field
                // without moving focus.
                checkingLeftField = true;
                // An id outside these five cases validates nothing.
                switch (view.getId()) {
                    case R.id.fist_name:
                        validateFirstName();
                        break;
                    case R.id.last_name:
                        validateLastName();
                        break;
                    case R.id.email:
                        validateEmail();
                        break;
                    case R.id.password:
                        validatePassword();
                        break;
                    case R.id.phone:
                        validatePhone();
                        break;
                }
                checkingLeftField = false;
            }
        }
    }
}
