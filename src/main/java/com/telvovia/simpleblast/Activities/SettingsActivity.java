/*
 * Shows the user's account settings (name, email, phone, remaining credits and time zone) as
 * preference rows filled from the list that UserManager.GetUserInfo returns, and sends phone and
 * time-zone edits to the server. onCreate reads that list by position, starts a background credit
 * check when online, and wires click listeners that open the phone dialog, refresh credits or open
 * the time-zone picker. Both dialogs end in updatePreference, which runs the network call in an
 * AsyncTask and sets row titles in onPostExecute on the UI thread. onResume registers the activity
 * as a shared-preference listener and onPause removes it, so changes reach
 * onSharedPreferenceChanged between those calls.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Controllers.BlastsController;
import com.telvovia.simpleblast.Controllers.EnvironmentChecker;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Dialogs.SimpleBlastDialogBuilder;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.TimeZoneHelper;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class SettingsActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Latest formatted phone text, seeded from profile entry 2 in onCreate and overwritten by the
     * text watcher after each edit in the phone dialog.
     */
    public String phoneNumberTemp;
    /**
     * Set from a freshly inflated input_dialog on every click of the phone row, together with
     * input below; the OK callback reads both, so they refer to the most recently opened dialog.
     */
    TextInputLayout errorText;
    EditText input;
    private Preference userPhonePreference;
    private Preference userCreditsPref;
    private Preference userTimeZonePreference;
    /**
     * Text in the phone dialog when OK was pressed; updatePreference sends this value, so it must
     * be assigned before that call.
     */
    String userPhone;
    String[] timeZoneArray;
    String[]  timeZoneArrayValues;
    /**
     * Counts calls to updatePreference for the phone key; while it is zero, a call sends nothing.
     */
    int phoneUpdateCount = 0;
    /**
     * Index chosen in the time-zone dialog, used in both timeZoneArray (labels) and
     * timeZoneArrayValues (ids sent to the server), so the two arrays must line up item for item.
     */
    int selectedTimeZone = 0;

    /**
     * Replaces the platform formatting with PhoneNumberFormatter, because afterTextChanged is
     * overridden without calling super and the other two callbacks are empty. One instance serves
     * every phone dialog, so mWasEdited is shared across them.
     */
    private PhoneNumberFormattingTextWatcher PhoneTextWatcher = new PhoneNumberFormattingTextWatcher() {
        private boolean mWasEdited = false;

        @Override
        public synchronized void afterTextChanged(Editable s) {
            // Writing into s below fires afterTextChanged again before replace returns. The flag
            // makes that nested call return at once and reset itself, so each user edit is
            // formatted once instead of recursing.
            if (mWasEdited)
            {mWasEdited = false; return;}
            String string = s.toString();
            phoneNumberTemp = PhoneNumberFormatter.FormatPhoneNumber(string);
            mWasEdited = true;
            // Swaps the whole buffer, so the field then shows exactly the string the formatter
            // returned, the same one kept in phoneNumberTemp.
            s.replace(0, s.length(), phoneNumberTemp);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // May be null for a key with no row on this screen; instanceof is false for null, so both
        // title branches are skipped and only updatePreference runs, which ignores keys it does
        // not handle.
        Preference connectionPref = findPreference(key);
            // Set title to be the user-description for the selected value
            if (connectionPref instanceof ListPreference)
            {
                // getEntry returns the human-readable label paired with the stored value, not the
                // value itself.
                CharSequence connectionType = ((ListPreference) connectionPref).getEntry();
                connectionPref.setTitle(connectionType);
            }
            else if(connectionPref instanceof EditTextPreference)
            {
                String connectionType = ((EditTextPreference) connectionPref).getText();
                connectionPref.setTitle(connectionType);
            }

        updatePreference(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before the base onCreate call, so it already holds false while that call runs.
        needsProgress = false;
        super.onCreate(savedInstanceState);
        if (mNavigationView != null)
            mNavigationView.setCheckedItem(R.id.nav_settings);
        setupPage("Settings", R.xml.preferences);
        // Read by position throughout: 0 name, 1 email, 2 phone, 4 credits, 5 time-zone id. The
        // background task below writes entry 4, so this list is shared with that thread.
        final ArrayList userProfileInfo = UserManager.GetUserInfo(mContext);

        userCreditsPref = getPreferenceManager().findPreference("settings_credits_left");
        if(EnvironmentChecker.IsInternetConnectionAvailable(mContext))
        {
            // This suffix stays until onPostExecute replaces the whole title.
            userCreditsPref.setTitle(userCreditsPref.getTitle() + "loading...");
            new AsyncTask<Void, Void, Void>() {
                private Exception lastException = null;
                @Override
                protected Void doInBackground(Void... params) {
                    String CurrentAvailibleBlasts = "";
                    try
                    {
                        CurrentAvailibleBlasts = BlastsController.CheckAvailableBlastsCount(mContext);
                        // Updates both the in-memory list and the stored credits; if the check
                        // throws, the catch is reached first and neither line runs.
                        userProfileInfo.set(4, CurrentAvailibleBlasts);
                        UserManager.SetUserCredits(mContext, CurrentAvailibleBlasts);
                    } catch (SimpleBlastTimeoutException e)
                    {
                        // Either exception is only recorded here; the message is shown later in
                        // onPostExecute, which runs on the UI thread.
                        lastException = e;
                    } catch (SimpleBlastInternalException e)
                    {
                        lastException = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    if(lastException != null)
                    {
                        ShowInfoMessage("Check available blasts count return Error.");
                    }
                    else
                    {
                        // The title is rebuilt from the updated entry 4, dropping the loading
                        // suffix.
                        userCreditsPref.setTitle("Credits left: "+userProfileInfo.get(4).toString());
                        userCredits.setText(userProfileInfo.get(4).toString());
                    }
                }
            }.execute();
        }
        else
        {
            userCreditsPref.setTitle(userCreditsPref.getTitle() + "unknown");
            // Created on the UI thread in onCreate, so the runnable runs on that thread about 500
            // ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    ShowInfoMessage("Can't check blasts amount - no internet connection.");
                }
            }, 500);
         }

        getPreferenceManager().findPreference("settings_name").setTitle(userProfileInfo.get(0).toString());

        getPreferenceManager().findPreference("settings_email").setTitle(userProfileInfo.get(1).toString());

        // Raw phone from the profile; the row title shows its formatted form.
        phoneNumberTemp = userProfileInfo.get(2).toString();
        userPhonePreference = getPreferenceManager().findPreference("settings_phone");
        userPhonePreference.setTitle(PhoneNumberFormatter.FormatPhoneNumber(phoneNumberTemp));
        // Builds a new dialog on every click. The watcher is attached after setText, so the
        // prefilled text is not passed through it, and setSelection places the caret at the end.
        userPhonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                LayoutInflater factory = LayoutInflater.from(mContext);
                final View textEntryView = factory.inflate(R.layout.input_dialog, null);
                input = (EditText) textEntryView.findViewById(R.id.editText);
                 errorText = (TextInputLayout) textEntryView.findViewById(R.id.error_text);
                input.setText(PhoneNumberFormatter.FormatPhoneNumber(userPhonePreference.getTitle().toString()));
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                // autoDismiss(false) keeps the dialog open after a button press, so an invalid
                // number leaves it showing with an error and each callback has to dismiss it
                // itself.
                final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .title("Phone Number")
                        .customView(textEntryView, false)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .autoDismiss(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                // Assigned before updatePreference so that method sends this text.
                                userPhone = input.getText().toString();
                                if(TextInputController.IsPhoneNumberValid(userPhone, mContext, false))
                                {
                                    // Sends the number in the background while the next line shows
                                    // it at once; onPostExecute sets the title again only on
                                    // success.
                                    updatePreference("settings_phone");
                                    userPhonePreference.setTitle(userPhone);
                                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    // Hides the keyboard that SOFT_INPUT_STATE_VISIBLE opened with
                                    // the dialog.
                                    inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                    // Clears an error left by an earlier invalid attempt.
                                    errorText.setError("");
                                    dialog.dismiss();
                                }
                                else
                                {
                                    // The dialog stays open so the user can correct the number.
                                    errorText.setError(getString(R.string.error_invalid_phone));
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                input.setSelection(input.getText().length());
                input.addTextChangedListener(PhoneTextWatcher);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                // Returning true marks the click as handled.
                return true;
            }
        });
        // Display labels and the matching ids compared with profile entry 5; indexes in one array
        // address the same zone in the other.
        timeZoneArray = getResources().getStringArray(R.array.entries_list_preference);
        timeZoneArrayValues = getResources().getStringArray(R.array.entryvalues_list_preference);
        String timeZone = userProfileInfo.get(5).toString();
        int timeZonePosition = 0;
        // Linear search for the profile's zone id; if none matches, the position stays 0 and the
        // first label is shown. For example, if entry 5 equals timeZoneArrayValues[3], the row
        // title becomes timeZoneArray[3].
        for(int i=0;i<timeZoneArrayValues.length;i++)
        {
            if(timeZone.equals(timeZoneArrayValues[i]))
            {
                timeZonePosition = i;
                break;
            }
        }
        // Appends the profile's stored count to whatever title the branch above left.
        userCreditsPref.setTitle(userCreditsPref.getTitle() + userProfileInfo.get(4).toString());
        userCreditsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // When online, refreshes through RefreshBlastsCount; offline, only a message is
                // shown.
                if(EnvironmentChecker.IsInternetConnectionAvailable(mContext))
                {
                  RefreshBlastsCount();
                }
                else if (preference.getKey().equals("settings_credits_left"))
                {
                    ShowInfoMessage("Can't check blasts amount - no internet connection.");
                }
                else
                {
                    ShowInfoMessage("No Internet connection.");
                }
                // Returning false reports the click as not handled, so default preference click
                // handling still runs.
                return false;
            }
        });
        // The same three-t key is compared in updatePreference, so both spellings must stay
        // identical.
        userTimeZonePreference = getPreferenceManager().findPreference("setttings_timezone");
        userTimeZonePreference.setTitle(timeZoneArray[timeZonePosition]);
        userTimeZonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                timeZoneDialog();
                return true;
            }
        });
        // Removes the row dividers from the preference list.
        ListView list = getListView();
        list.setDivider(null);
        list.setDividerHeight(0);
    }

    /**
     * Lists the time-zone labels; choosing one stores its index, sends the matching id and closes
     * the dialog.
     */
    public void timeZoneDialog()
    {
        new SimpleBlastDialogBuilder(this)
                .title("Timezone")
                .items(R.array.entries_list_preference)
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                    {
                        // Stored before updatePreference, which reads it to pick both the id to
                        // send and the label to show.
                        selectedTimeZone = which;
                        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(SettingsActivity.this);
                        updatePreference("setttings_timezone");
                        dialog.dismiss();
                    }
                })
                .negativeText("Cancel")
                .show();
    }

    /**
     * Acts only on the phone key and the three-t time-zone key; any other key falls through with
     * no effect. Each branch checks connectivity and otherwise shows a message, then runs the
     * server call in an AsyncTask whose onPostExecute reports an internal or timeout error by
     * exception type.
     */
    private void updatePreference(String key)
    {
        Preference connectionPref = findPreference(key);

        if (key.equals("settings_phone"))
        {
            // instanceof is false only for null, so a missing row skips this branch, including the
            // counter increment.
            if (connectionPref instanceof Preference)
             {
                 //Skip first update
                if (phoneUpdateCount!=0)
                {
                    // Captured now, so a later change to userPhone does not alter what this task
                    // sends.
                    final String phone = userPhone;
                    if(EnvironmentChecker.IsInternetConnectionAvailable(mContext))
                    {
                        new AsyncTask<String, Void, Boolean>()
                        {
                            // Shadows the outer phone; it is set in the background from the
                            // execute argument and read in onPostExecute for the title.
                            private volatile String phone;
                            private Exception lastException = null;
                            @Override
                            protected Boolean doInBackground(String... Phone)
                            {
                                try
                                {
                                    phone = Phone[0];
                                    return UserManager.ChangeUserPhoneNumber(mContext, phone);
                                }
                                catch (SimpleBlastTimeoutException e)
                                {
                                    lastException = e;
                                }
                                catch (SimpleBlastInternalException e)
                                {
                                    lastException = e;
                                }
                                // A null result means an exception was caught; onPostExecute tells
                                // the two kinds apart through lastException.
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Boolean success)
                            {
                                if (lastException != null && lastException instanceof SimpleBlastInternalException)
                                {
                                    ShowInfoMessage("User phone doesn't have changed. Internal error.");
                                }
                                else if (lastException != null && lastException instanceof SimpleBlastTimeoutException)
                                {
                                    ShowInfoMessage("User phone doesn't have changed. Timeout error.");
                                }
                                else if (lastException == null && success != null && success == true)
                                {
                                        // Reached only with no exception and a TRUE result; a
                                        // false result shows nothing and leaves the title the
                                        // dialog set.
                                        userPhonePreference.setTitle(phone);
                                }
                            }
                        }.execute(phone);
                    }
                    else
                    {
                        ShowInfoMessage("No Internet connection!");
                    }

                }
                // The counter grows on every call, skipped or not, so only the very first call for
                // this activity instance (the one from the first onResume) sends nothing. Every
                // later call, from the phone dialog or a preference change, sends whatever userPhone
                // holds at that moment.
                phoneUpdateCount++;
            }
        }
        else if (key.equals("setttings_timezone"))
        {
            if (connectionPref instanceof Preference)
            {
                // Looked up before the request, so the task sends the id for the chosen index; for
                // example, index 2 sends timeZoneArrayValues[2].
                final String value = timeZoneArrayValues[selectedTimeZone];
                if(EnvironmentChecker.IsInternetConnectionAvailable(mContext))
                {
                    // The title changes at once, before the server answers; on failure only a
                    // message appears and this title stays.
                    userTimeZonePreference.setTitle(timeZoneArray[selectedTimeZone]);
                    new AsyncTask<String, Void, String>()
                    {
                        private Exception lastException = null;

                        @Override
                        protected String doInBackground(String... TimeZone)
                        {
                            try
                            {
                                // A non-null return is treated as success in onPostExecute.
                                return TimeZoneHelper.ChangeTimeZone(mContext, value);
                            } catch (SimpleBlastTimeoutException e)
                            {
                                lastException = e;
                            } catch (SimpleBlastInternalException e)
                            {
                                lastException = e;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String success)
                        {
                            if (lastException != null && lastException instanceof SimpleBlastInternalException)
                            {
                                ShowInfoMessage("Time zone doesn't have changed. Internal error.");
                            }
                            else if (lastException != null && lastException instanceof SimpleBlastTimeoutException)
                            {
                                ShowInfoMessage("Time zone doesn't have changed. Timeout error.");
                            }
                            else if (lastException == null && success != null)
                            {
                                userTimeZonePreference.setTitle(timeZoneArray[selectedTimeZone]);
                            }
                        }
                    }.execute();
                }
                else
                {
                    ShowInfoMessage("No Internet connection!");
                }

            }
        }

    }

    /**
     * Re-fetches the count on demand. The title shows loading until onPostExecute writes "Credits
     * left: " plus the result, or shows a message if either exception was caught.
     */
    public void RefreshBlastsCount()
    {
        userCreditsPref.setTitle("Credits left: loading...");
        new AsyncTask<Void, Void, String>() {
            private Exception lastException = null;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // With no exception, onPostExecute receives this string; after an exception it
                    // receives null and takes an error branch.
                    return BlastsController.CheckAvailableBlastsCount(mContext).toString();
                } catch (SimpleBlastTimeoutException e) {
                    lastException = e;
                } catch (SimpleBlastInternalException e) {
                    lastException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if(lastException != null && lastException instanceof SimpleBlastInternalException)
                {
                    ShowInfoMessage("Have not checked blasts count. Internet error.");
                }
                else if (lastException != null && lastException instanceof SimpleBlastTimeoutException)
                {
                    ShowInfoMessage("Have not checked blasts count. Internet error.");
                }
                else
                {
                final String currentAvailibleBlasts = "Credits left: " + result;
                userCreditsPref.setTitle(currentAvailibleBlasts);
                // Updated only when the view exists.
                if (userCredits!=null)
                    userCredits.setText(result);
                }
            }
        }.execute();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    protected void onResume()
    {
        // Registering here and unregistering in onPause limits preference callbacks to the time
        // the activity is in the foreground.
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // Only the first resume calls it, and that call only advances the counter in
        // updatePreference; later resumes send nothing.
        if (phoneUpdateCount == 0)
            updatePreference("settings_phone");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(String parent, Context context, AttributeSet attrs)
    {
        // Lets the base class create the view first; only a null result reaches the fallback
        // below.
        View v = super.onCreateView(parent, context, attrs);
        if(v != null)
            return v;

        // Before API 21, maps plain widget tags (the parent argument holds the tag name) to their
        // AppCompat versions. For any other tag or a newer API, null lets the inflater create the
        // view itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            switch (parent)
            {
                case "EditText":
                    return new AppCompatEditText(this, attrs);
                case "Spinner":
                    return new AppCompatSpinner(this, attrs);
                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);
                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);
                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);
            }
        }
        return null;
    }
}
