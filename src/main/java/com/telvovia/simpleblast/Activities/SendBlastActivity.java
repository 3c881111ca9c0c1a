/*
 * Loads a blast in the background from the group, blast id and recipients passed in the intent,
 * then turns the result into a preference screen where the user edits title, delivery mode, date,
 * time and recurrence through dialogs before a second background task confirms sending. The
 * `blast` field is the shared model: the load task assigns it, every dialog callback writes to it,
 * and confirmSend reads it. `screen` stays null until setUpBlastPreference runs, so the
 * preference-change handlers do nothing before the load has finished. Both tasks end on the main
 * thread, after onCreate has finished initializing the calendar fields.
 */
package com.telvovia.simpleblast.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.telvovia.simpleblast.Controllers.BlastsController;
import com.telvovia.simpleblast.Controllers.EnvironmentChecker;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Dialogs.SimpleBlastDialogBuilder;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Fragments.SublimePickerFragment;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Models.Blast;
import com.telvovia.simpleblast.Models.RecurringBlastType;
import com.telvovia.simpleblast.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SendBlastActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private PreferenceScreen screen;
    private Toolbar toolbar;
    Button sendBlastButton;
    /**
     * Passed to the load call; stays 0 when the intent has no "blastId" extra.
     */
    private int blastId;
    /**
     * Arrives as a string extra and is parsed, e.g. "42" becomes 42; stays 0 when absent or null.
     */
    private int groupID;
    /**
     * Raw list from the intent; duplicates are removed before it is sent to the controller.
     */
    private ArrayList recipientIds;
    private boolean sendBlastToSelectedRecipients;
    private ListView listView;
    private Blast blast;
    private PreferenceGroup frequencyCategory;
    private SwitchPreference frequencyPreference;
    private Preference deliveryPreference;
    private Preference blastTitlePreference;
    private Preference recurringTypePreference;
    private Preference weekDaysPreference;

    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog refreshes
     * the cached ones before every showing.
     */
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 2;
    static final int WEEK_DAYS_DIALOG_ID = 3;
    static final int REC_TYPE_DIALOG_ID = 4;
    static final int DELIVERY_DIALOG_ID = 5;
    static final int TITLE_DIALOG_ID = 6;

    private View mProgressView;

    View settingsBlastInfoCategoryView;
    private PreferenceGroup settingsBlastInfoCategory;
    /**
     * True while the load runs; onCreateOptionsMenu uses it to disable the first menu item.
     */
    private boolean requestIsLoading;

    /**
     * Collects the picked date and time before they are copied into the blast; created in onCreate
     * just after the load starts.
     */
    Calendar dayTimeSelected;

    /**
     * Initial values for the pickers; the picker callback overwrites them so a picker reopens at
     * the last choice.
     */
    int mYear;
    int mMonth;
    int mDay;
    int mHour;
    int mMinute;
    /**
     * Captured in onCreate and used as the earliest selectable date in both pickers.
     */
    Calendar startDateTime;

    SelectedDate mSelectedDate;
    int mDateTime;

    /**
     * Shared by the date and the time picker, so either one writes the full date and time back
     * into the blast.
     */
    SublimePickerFragment.Callback mFragmentCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
            // Do nothing for now.
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            mSelectedDate = selectedDate;
            // A null selection leaves the fields, the blast and the summaries unchanged.
            if (selectedDate != null) {
                mYear = selectedDate.getStartDate().get(Calendar.YEAR);
                mMonth = selectedDate.getStartDate().get(Calendar.MONTH);
                mDay = selectedDate.getStartDate().get(Calendar.DAY_OF_MONTH);
                dayTimeSelected.set(Calendar.YEAR, mYear);
                dayTimeSelected.set(Calendar.MONTH, mMonth);
                dayTimeSelected.set(Calendar.DAY_OF_MONTH, mDay);
                // The date goes into the blast first so the date summary below shows the new
                // value.
                blast.setDate(dayTimeSelected.getTime());

                Preference blastDatePref = getPreferenceManager().findPreference("settings_date");
                blastDatePref.setSummary(blast.getFormatedDate());

                mHour = hourOfDay;
                mMinute = minute;
                dayTimeSelected.set(Calendar.HOUR_OF_DAY, mHour);
                dayTimeSelected.set(Calendar.MINUTE, mMinute);
                // The hour and minute are also applied to the blast's time value, which
                // getFormatedTime renders into the time summary.
                blast.getTime().setHours(mHour);
                blast.getTime().setMinutes(mMinute);

                Preference blastTimePref = getPreferenceManager().findPreference("settings_time");
                blastTimePref.setSummary(blast.getFormatedTime());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place when the base class's onCreate runs.
        toolbarTitle=R.string.send_blast;

        super.onCreate(savedInstanceState);
        Intent intent= getIntent();

        if(intent.hasExtra("groupID") && intent.getStringExtra("groupID")!=null) {
            groupID = Integer.valueOf(intent.getStringExtra("groupID"));
        }

        if(intent.hasExtra("blastId")) {
            blastId = intent.getIntExtra("blastId", 0);
        }

        if(intent.hasExtra("recipientIds")) {
            recipientIds = intent.getIntegerArrayListExtra("recipientIds");
        }

        if(intent.hasExtra("sendBlastToSelectedRecipients")) {
            sendBlastToSelectedRecipients= intent.getBooleanExtra("sendBlastToSelectedRecipients", false);
        }

        // Zero divider height removes the separator lines between preference rows.
        listView = getListView();
        listView.setDividerHeight(0);
        // Starts the asynchronous load; preferences are only added once it completes.
        sendBlast();

        // Get current date as the default
        dayTimeSelected = Calendar.getInstance();

        // Creation time of the activity, later the lower bound of the picker date range.
        startDateTime = Calendar.getInstance();
        mYear = dayTimeSelected.get(Calendar.YEAR);
        mMonth = dayTimeSelected.get(Calendar.MONTH);
        mDay = dayTimeSelected.get(Calendar.DAY_OF_MONTH);
        mHour = dayTimeSelected.get(Calendar.HOUR_OF_DAY);
        mMinute = dayTimeSelected.get(Calendar.MINUTE);

        if(mNavigationView!=null) {
            mNavigationView.setCheckedItem(R.id.nav_blast);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.send_blast, menu);
        // invalidateOptionsMenu in sendBlast and confirmSend rebuilds the menu, so this
        // re-evaluates the loading flag each time.
        menu.getItem(0).setEnabled(!requestIsLoading);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar send action and the send button item both lead to the same confirmation
        // checks; home acts as back.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_send:
                confirmSend();
                return true;
            case R.id.send_blast_button:
                confirmSend();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline, only a message is shown and blast stays null, so no preferences are ever built for
     * this screen.
     */
    private void sendBlast(){
        if(!EnvironmentChecker.IsInternetConnectionAvailable(this)){
            ShowInfoMessage("Send Blast is not available - no internet connection.");
            return;
        }
        // Marks the load as running and rebuilds the menu so the send item is disabled meanwhile.
        requestIsLoading = true;
        invalidateOptionsMenu();
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result=true;
                try {
                    // Keeps the first occurrence of each id using equals, e.g. [5, 3, 5] becomes
                    // [5, 3], preserving order.
                    ArrayList recpList=new ArrayList();
                    if (recipientIds != null) {
                        for (Object contID : recipientIds) {
                            if (!recpList.contains(contID)) {
                                recpList.add(contID);
                            }
                        }
                    }

                    // If either exception is thrown, blast stays null and result is false.
                    // onPostExecute then builds no preferences, says so, and screen stays null.
                    blast = BlastsController.SendBlast(SendBlastActivity.this, blastId, groupID, recpList, sendBlastToSelectedRecipients);
                } catch (SimpleBlastTimeoutException e) {result=false;}
                catch (SimpleBlastInternalException e) {result=false;}
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread, so the menu and preference changes below happen after
                // the load and in UI order.
                showProgress(false);
                requestIsLoading = false;
                invalidateOptionsMenu();
                if(!result) {
                    ShowInfoMessage("Blast is not loaded. Please try again later.");
                }
                // Preferences are inflated whenever a blast exists; registering the listener here
                // makes later edits reach onSharedPreferenceChanged.
                if(blast!=null) {
                    addPreferencesFromResource(R.xml.send_blast_preference);
                    SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
                    prefs.registerOnSharedPreferenceChangeListener(SendBlastActivity.this);
                    if(userCredits!=null) {
                        // Concatenation with an empty string turns the balance number into text.
                        userCredits.setText("" + blast.getCurrentBallance());
                    }
                }
                // Wiring the preferences needs both a successful call and a blast, because
                // setUpBlastPreference reads the blast throughout.
                if(result && blast!=null) {
                    setUpBlastPreference();
                }
            }
        }.execute();
    }

    /**
     * Without a loaded blast only a message is shown. The checks run in order and stop at the
     * first failure: credits, connection, a future date when scheduled, then week days for type 1.
     */
    private void confirmSend(){
        // Nothing to send while the blast is loading, or when offline or its loading failed.
        if(blast == null) {
            ShowInfoMessage("Blast is not loaded. Please try again later.");
            return;
        }
        // Refuses when the balance is below the number of messages, e.g. balance 10 and count 12;
        // equal values pass.
        if(blast.getCurrentBallance() < blast.getBlastCount()) {
            ShowInfoMessage("Not enough credits to send blast.");
            return;
        }

        if(!EnvironmentChecker.IsInternetConnectionAvailable(this)){
            ShowInfoMessage("Send Blast is not available - no internet connection.");
            return;
        }

        if(blast.isBlastScheduled() && !blast.isDateValid()){
            ShowInfoMessage("Scheduled Blast time must be in the future.");
            return;
        }

        // A weekly recurring blast requires at least one selected week day.
        if(blast.getScheduleTypeRecurring()==RecurringBlastType.Weekly && blast.selectedDaysCount()==0){
            ShowInfoMessage("Please choose week days for weekly recurring blast.");
            return;
        }

        // Rebuilds the menu and shows progress before the network call starts.
        invalidateOptionsMenu();
        showProgress(true);
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSent=true;
                try {
                    // Sends the blast as currently edited on screen, including title, date and
                    // recurrence set by the dialogs.
                    BlastsController.ConfirmBlastSending(SendBlastActivity.this, blast);
                } catch (SimpleBlastTimeoutException e) {isSent=false;}
                catch (SimpleBlastInternalException e) {isSent=false;}

                return isSent;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Either way the progress indicator is hidden afterwards; the activity stays open
                // after a successful send.
                if(result) {
                    Toast.makeText(SendBlastActivity.this, "Blast is successfully sent.", Toast.LENGTH_LONG).show();
                } else {
                    ShowInfoMessage("Blast is not sent. Please try again later.");
                }

                showProgress(false);
                invalidateOptionsMenu();
            }
        }.execute();
    }

    /**
     * Looks up the preferences by key and keeps references to them, because updatePrefScreen later
     * re-adds removed preferences from these references. Assigning screen here is what enables
     * updateBlastSettings and updatePrefScreen.
     */
    private void setUpBlastPreference() {
        blastTitlePreference = getPreferenceManager().findPreference("settings_title");
        blastTitlePreference.setTitle(blast.getBlastTitle());
        blastTitlePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(TITLE_DIALOG_ID);
                return true;
            }
        });

        Log.i("settings", "set Up Blast Preference");
        Preference blastCreditsPref = getPreferenceManager().findPreference("settings_credits");
        // Shows messages to send against the balance, e.g. "12 of 40".
        blastCreditsPref.setSummary(blast.getBlastCount() + " of " + blast.getCurrentBallance());

        deliveryPreference = getPreferenceManager().findPreference("settings_delivery");

        Preference blastDatePref = getPreferenceManager().findPreference("settings_date");
        blastDatePref.setSummary(blast.getFormatedDate());

        Preference blastTimePref = getPreferenceManager().findPreference("settings_time");
        blastTimePref.setSummary(blast.getFormatedTime());

        frequencyCategory = (PreferenceGroup) findPreference("settings_frequency_category");

        frequencyPreference = (SwitchPreference) getPreferenceManager().findPreference("settings_frequency");

        recurringTypePreference = getPreferenceManager().findPreference("settings_recurring_type");

        weekDaysPreference = getPreferenceManager().findPreference("settings_days");

        screen = (PreferenceScreen) findPreference("main");


        // Runs after the lookups above because it writes summaries into those stored preferences.
        setUpPrefData();

        //Always hide
        frequencyCategory.removePreference(recurringTypePreference);
        frequencyCategory.removePreference(weekDaysPreference);

        //Always hide
        screen.removePreference(frequencyCategory);
    }

    /**
     * Signature of a view click handler; it runs the same checks as the menu send action.
     */
    public void onSendBlastClick(View view) {
        confirmSend();
    }


    // Keeps summaries and blast settings in sync with the changed preference.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.i("settings", "onSharedPreferenceChanged");

        // findPreference returns null for keys not currently on the screen; instanceof is false
        // for null, so then only the two update calls below run.
        Preference pref = findPreference(key);

        // Set summary to be the user-description for the list preferences.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }

        if (pref instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) pref;
            pref.setTitle(editTextPref.getText());
        }

        // The blast's frequency is updated before the screen is rearranged for the same key.
        updateBlastSettings(key);
        updatePrefScreen(key);
    }

    /**
     * Maps the frequency switch to 1 when on and 0 when off; other keys change nothing here.
     */
    public void updateBlastSettings(String key) {
        Log.i("settings", "updateBlastSettings");
        if (screen == null) return;

        if (key.equals("settings_frequency")) {
            if (frequencyPreference.isChecked()) {
                blast.setScheduleFrequency(1);
            } else {
                blast.setScheduleFrequency(0);
            }
        }
    }

    /**
     * Called from the listener with the changed key and directly from the delivery and
     * recurring-type dialogs, which change no shared preference. It adds or removes preferences so
     * only the options that apply to the current choices are visible.
     */
    private void updatePrefScreen(String key) {
        Log.i("settings", "updatePrefScreen");
        if (screen == null) return;

        String[] recType = getResources().getStringArray(R.array.recurring_type_options);

        //"Delivery" settings
        if (key.equals("settings_delivery")) {
            // Scheduled delivery brings back the frequency section removed in
            // setUpBlastPreference.
            if (blast.isBlastScheduled()) {//DELIVERY_DIALOG_ID - 1
                screen.addPreference(frequencyCategory);
            } else {//DELIVERY_DIALOG_ID - 0
                // Immediate delivery resets frequency and recurring type; unchecking the switch
                // can persist a change that re-enters onSharedPreferenceChanged with
                // "settings_frequency".
                blast.setScheduleFrequency(0);
                frequencyPreference.setChecked(false);

                // Only resets and removes the recurring type when it is currently on the screen.
                if (screen.findPreference("settings_recurring_type") != null) {
                    blast.setScheduleTypeRecurring(0);
                    recurringTypePreference.setSummary(recType[0]);
                    screen.removePreference(recurringTypePreference);
                }

                if (screen.findPreference("settings_days") != null)
                    screen.removePreference(weekDaysPreference);

                screen.removePreference(frequencyCategory);
            }
        }

        //"Recurring" settings
        else if (key.equals("settings_frequency")) {
            if (frequencyPreference.isChecked()) {
                screen.addPreference(recurringTypePreference);
            } else {
                // The week-days row is shown only for the "Weekly" summary, so it is removed
                // together with the recurring type in that case.
                if (recurringTypePreference.getSummary().equals("Weekly")) {
                    screen.removePreference(weekDaysPreference);
                }

                // Index 0 of the options array is the reset value for the recurring type.
                blast.setScheduleTypeRecurring(0);
                recurringTypePreference.setSummary(recType[0]);
                screen.removePreference(recurringTypePreference);
            }
        }

        //"Type of Reccuring" settings
        else if (key.equals("settings_recurring_type")) {
            // Depends on the summary set by the recurring-type dialog matching the literal
            // "Weekly" from the options array.
            if (recurringTypePreference.getSummary().equals("Weekly")) {
                screen.addPreference(weekDaysPreference);
            } else {
                screen.removePreference(weekDaysPreference);
            }
        }

    }

    /**
     * Copies the loaded blast into the summaries and switch; the recurring type is used as an
     * index into the options array, so it must lie within its range.
     */
    private void setUpPrefData() {
        Log.i("settings", "set Up Pref Data");
        setDaysAmount();

        Log.i("settings", "-----------------some settings:" + blast.getScheduleTypeRecurring());
        String[] recType = getResources().getStringArray(R.array.recurring_type_options);

        recurringTypePreference.setSummary(recType[blast.getScheduleTypeRecurring()]);
        frequencyPreference.setChecked(blast.getScheduleFrequency() != 0);

        String[] deliveryOptions = getResources().getStringArray(R.array.delivery_options);
        // Position 1 of the delivery options means scheduled and position 0 means immediate,
        // matching the dialogs.
        deliveryPreference.setSummary(blast.isBlastScheduled() ? deliveryOptions[1] : deliveryOptions[0]);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Each key opens its dialog; returning true marks every click as handled, including keys
        // not listed here.
        if (preference.getKey().equals("settings_date"))
            showDialog(DATE_DIALOG_ID);
        else if (preference.getKey().equals("settings_time"))
            showDialog(TIME_DIALOG_ID);
        else if (preference.getKey().equals("settings_days"))
            showDialog(WEEK_DAYS_DIALOG_ID);
        else if (preference.getKey().equals("settings_recurring_type"))
            showDialog(REC_TYPE_DIALOG_ID);
        else if (preference.getKey().equals("settings_delivery"))
            showDialog(DELIVERY_DIALOG_ID);
        else if (preference.getKey().equals("settings_title"))
            showDialog(TITLE_DIALOG_ID);

        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The Activity calls this for cached dialogs before each show, so their selection reflects
        // the current blast.
        switch (id) {
            case DATE_DIALOG_ID:
                break;
            case TIME_DIALOG_ID:
                break;
            case DELIVERY_DIALOG_ID:
                ((MaterialDialog) dialog).setSelectedIndex(blast.isBlastScheduled() ? 1 : 0);
                break;
            case TITLE_DIALOG_ID:
                EditText blastNameEdit = (EditText) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.editText);
                blastNameEdit.setText(blast.getBlastTitle());
                blastNameEdit.setSelection(blastNameEdit.getText().length());//cursor at the end
                // Asks for the soft keyboard to be visible as the title dialog opens.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;
            case WEEK_DAYS_DIALOG_ID:
                break;
            case REC_TYPE_DIALOG_ID:
                ((MaterialDialog) dialog).setSelectedIndex(blast.getScheduleTypeRecurring());
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // The picker is shown as a fragment and null is returned, so the Activity caches
                // no dialog and each tap builds a new picker.
                final SublimePickerFragment pickerFrag = new SublimePickerFragment();
                pickerFrag.setCallback(mFragmentCallback);

                // Options
                Pair<Boolean, SublimeOptions> optionsPair = getDateOptions();

                if (!optionsPair.first) {
                    return null;
                }

                // Valid options
                Bundle bundle = new Bundle();
                // The options travel to the fragment as arguments under the "SUBLIME_OPTIONS" key.
                bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
                pickerFrag.setArguments(bundle);

                pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                pickerFrag.show(getFragmentManager(), "SUBLIME_PICKER");

                return null;

            case TIME_DIALOG_ID:
                // Same as the date case except the options open the time picker first.
                final SublimePickerFragment pickerFrag1 = new SublimePickerFragment();
                pickerFrag1.setCallback(mFragmentCallback);

                // Options
                Pair<Boolean, SublimeOptions> optionsPair1 = getTimeOptions();

                if (!optionsPair1.first) {
                    return null;
                }

                // Valid options
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("SUBLIME_OPTIONS", optionsPair1.second);
                pickerFrag1.setArguments(bundle1);

                pickerFrag1.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                pickerFrag1.show(getFragmentManager(), "SUBLIME_PICKER");

                return null;

            case TITLE_DIALOG_ID:
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.input_dialog, null);

                final EditText input = (EditText) view.findViewById(R.id.editText);
                final TextInputLayout error = (TextInputLayout) view.findViewById(R.id.error_text);

                // Initial text for the first showing; onPrepareDialog resets it to the current
                // title on later showings.
                input.setText(blast.getBlastTitle());

                MaterialDialog titleDialog = new MaterialDialog.Builder(mContext)
                        .title("Title")
                        .customView(view, false)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .autoDismiss(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Blank input keeps the dialog open and shows the required-title
                                // error instead of changing the blast.
                                if (!TextInputController.IsNullOrBlank(input.getText().toString())) {
                                    Constants.isNeedToSyncGroup = true;
                                    blast.setBlastTitle(input.getText().toString());
                                    blastTitlePreference.setTitle(blast.getBlastTitle());
                                    ((InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
                                    error.setError("");
                                    dialog.dismiss();
                                } else
                                    error.setError(getString(R.string.error_blast_title_required));
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                return;
                            }
                        })
                        .build();

                return titleDialog;

            case WEEK_DAYS_DIALOG_ID:
                return weekDaysDialog();

            case REC_TYPE_DIALOG_ID:
                MaterialDialog recurringTypeDialog = new MaterialDialog.Builder(this)
                        .title("Type of Reccuring Blast")
                        .items(R.array.recurring_type_options)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, final int which, CharSequence text) {
                                // The list position is stored directly as the recurring type, so
                                // the array order must match the type values, with 0 as the reset
                                // value.
                                blast.setScheduleTypeRecurring(which);
                                String[] recType = getResources().getStringArray(R.array.recurring_type_options);
                                recurringTypePreference.setSummary(recType[which]);
                                // Called directly because this dialog changes no shared preference
                                // and so triggers no listener.
                                updatePrefScreen("settings_recurring_type");
                                dialog.dismiss();
                                return true;
                            }
                        })
                        .alwaysCallSingleChoiceCallback()
                        .negativeText("Cancel")
                        .build();
                recurringTypeDialog.setSelectedIndex(blast.getScheduleTypeRecurring());
                return recurringTypeDialog;
            case DELIVERY_DIALOG_ID:
                MaterialDialog deliveryDialog = new MaterialDialog.Builder(this)
                        .title("Delivery")
                        .items(R.array.delivery_options)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, final int which, CharSequence text) {
                                // Position 0 means immediate and any higher position means
                                // scheduled.
                                blast.setBlastScheduled(which > 0);
                                String[] deliveryOptions = getResources().getStringArray(R.array.delivery_options);
                                deliveryPreference.setSummary(blast.isBlastScheduled() ? deliveryOptions[1] : deliveryOptions[0]);
                                updatePrefScreen("settings_delivery");
                                dialog.dismiss();
                                return true;
                            }
                        })
                        .alwaysCallSingleChoiceCallback()
                        .negativeText("Cancel")
                        .build();
                deliveryDialog.setSelectedIndex(blast.getScheduleFrequency());
                return deliveryDialog;
            default:
                break;
        }

        return null;
    }

    //region Helper methods
    private Pair<Boolean, SublimeOptions> getDateOptions() {
        SublimeOptions options = new SublimeOptions();
        int displayOptions = SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER;

        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        options.setDisplayOptions(displayOptions);
        options.setDateParams(mYear, mMonth, mDay);
        // The deprecated Date constructor counts years from 1900 and months from 0, so (200, 11,
        // 31) is 31 December 2100 at local midnight.
        options.setDateRange(startDateTime.getTime().getTime(), new Date(2100 - 1900, 11, 31).getTime());
        options.setTimeParams(mHour, mMinute, false);

        return new Pair<>(true, options);
    }

    /**
     * Same settings as getDateOptions but the picker opens on the time page.
     */
    private Pair<Boolean, SublimeOptions> getTimeOptions() {
        SublimeOptions options = new SublimeOptions();
        int displayOptions = SublimeOptions.ACTIVATE_DATE_PICKER | SublimeOptions.ACTIVATE_TIME_PICKER;

        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setDisplayOptions(displayOptions);
        options.setTimeParams(mHour, mMinute, false);
        options.setDateParams(mYear, mMonth, mDay);
        options.setDateRange(startDateTime.getTime().getTime(), new Date(2100 - 1900, 11, 31).getTime());

        return new Pair<>(true, options);
    }
    //endregion

    public Dialog weekDaysDialog() {
        List<Integer> selectedWeekDays = new ArrayList<>();

        for (int d = 0; d < blast.selectedWeekDays.length; ++d)
            if (blast.selectedWeekDays[d])
                selectedWeekDays.add(d);

        Integer[] selectedWeekDaysPrim = new Integer[selectedWeekDays.size()];
        for (int i = 0; i < selectedWeekDays.size(); i++)
            selectedWeekDaysPrim[i] = selectedWeekDays.get(i);

        return new SimpleBlastDialogBuilder(this)
                .title("Days")
                .items(R.array.weekdays)
                .itemsCallbackMultiChoice(selectedWeekDaysPrim, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        List<Integer> selectedDays = new ArrayList<Integer>();

                        // Collects the chosen indices so each day can be tested with contains.
                        for (int i = 0; i < which.length; ++i)
                            selectedDays.add(which[i]);

                        // Rewrites every entry, so days not in the selection become false, e.g.
                        // selection [0, 6] leaves only entries 0 and 6 true.
                        for (int i = 0; i < blast.selectedWeekDays.length; ++i) {
                            blast.selectedWeekDays[i] = selectedDays.contains(i);
                        }

                        // Refreshes the week-days summary from the updated array.
                        setDaysAmount();
                        return true;
                    }
                })
                .positiveText("Ok")
                .build();
    }

    /**
     * Turns the count into the week-days summary: 7 gives "Everyday", 3 gives "3 days selected", 1
     * gives "1 days selected".
     */
    private void setDaysAmount() {
        int daysSelected = blast.selectedDaysCount();

        String daysStr = daysSelected == 1 ? "1 days selected" : daysSelected == 7 ? "Everyday" : daysSelected + " days selected";
        weekDaysPreference.setSummary(daysStr);
    }
}
