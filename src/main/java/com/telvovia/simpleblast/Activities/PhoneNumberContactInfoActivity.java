/*
 * Edits one manually entered recipient of a group and returns to GroupsAddActivity with both
 * recipient lists rebuilt into the intent. onCreate reads the lists, group title, group id,
 * deleted flags and scroll state from the launching intent, then prefills the name and phone
 * fields from the entry at the chosen position. While the user types, the phone field is
 * reformatted. On save, onPermissionAllowed validates both fields and rejects duplicates. It then
 * moves the entry to the address-book list when the number matches a device contact, or after
 * inserting one when the switch is on; otherwise it rewrites the entry in place.
 */
package com.telvovia.simpleblast.Activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.telvovia.simpleblast.Activities.Base.BasePermissionActivity;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Managers.DBReadableManager;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class PhoneNumberContactInfoActivity extends BasePermissionActivity {

    String unitedContactId;
    /**
     * Index of the edited entry in contactsNotFromAddressBook; it is boxed, so removals cast it to
     * int to pick List.remove(int index) rather than remove(Object).
     */
    Integer position;

    EditText contactName;
    EditText phoneNumber;
    Button addContact;

    TextInputLayout phoneLayout;
    TextInputLayout nameLayout;

    String idFromDataBase;
    /**
     * Raw lists whose entries are handled as Contact objects; both are filled from the intent in
     * onCreate and handed back to GroupsAddActivity on every exit.
     */
    ArrayList contactsFromAddressBook = new ArrayList<>();
    ArrayList contactsNotFromAddressBook = new ArrayList<>();
    String groupTitle = "";

    /**
     * Last formatted number the text watcher wrote back into the phone field.
     */
    public String phoneNumberTemp = "";
    String groupID = "";

    /**
     * Filled only when the intent carries groupID, and passed back only on the existing-group
     * paths.
     */
    ArrayList isDeleted = new ArrayList();

    /**
     * Mirrors the add-to-contacts switch; when true, saving first goes through the permission
     * check and creates a device contact if the number is not found.
     */
    Boolean checkBoxStatus = false;
    /**
     * Defaults to true; an extra replaces it through Boolean.parseBoolean, so any text other than
     * "true" (ignoring case) gives false.
     */
    Boolean aboutGettingContactsDetailsValue = true;

    /**
     * Set when the deleted-entry lookup in onCreate finds a match, which also skips the second,
     * digits-only lookup.
     */
    boolean wasChanged = false;

    /**
     * Scroll state received from the list screen and sent back unchanged so it can restore its
     * position.
     */
    int scrollPos = 0;
    int scrollIndex = 0;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_phone_number;
    }

    @Override
    protected int getMenuResource() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activateBackMenu();
        getSupportActionBar().setTitle("Edit Phone Number");

        contactName = (EditText) findViewById(R.id.text_name);
        phoneNumber = (EditText) findViewById(R.id.text_phone_number);
        phoneLayout = (TextInputLayout) findViewById(R.id.phone_number_layout);
        nameLayout = (TextInputLayout) findViewById(R.id.name_layout);

        contactName.setFocusable(true);
        contactName.setFocusableInTouchMode(true);

        unitedContactId = intent.getStringExtra("contactId");

        scrollPos = intent.getIntExtra("scrollPos", 0);
        scrollIndex = intent.getIntExtra("scrollIndex", 0);

        if (intent.hasExtra("groupID")) {
            groupID = intent.getStringExtra("groupID");
            // When groupID is present, isDeletedArrayCount must also be present and numeric, or
            // Integer.parseInt throws a NumberFormatException and creation fails.
            isDeleted.addAll(IntentHelper.GetIsDeletedArrayFromIntent(intent, Integer.parseInt(intent.getStringExtra("isDeletedArrayCount"))));
        }

        if (intent.hasExtra("gettingContactsDetails")) {
            aboutGettingContactsDetailsValue = Boolean.parseBoolean(intent.getStringExtra("gettingContactsDetails"));
        }

        // Both count extras are required in the same way; the boolean argument selects which
        // stored list is read, true for address-book contacts and false for manually entered ones.
        contactsFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCount")), intent, true));
        contactsNotFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCountFromPhone")), intent, false));

        groupTitle = IntentHelper.GetGroupTitleFromIntent(intent);

        // The field is prefilled before the watcher is attached, so the number is formatted
        // explicitly here rather than by the watcher.
        position = IntentHelper.GetSelectedItemPositionFromIntent(intent);
        contactName.setText(AddRecipientsController.GetChoosedRecipientName(position, contactsNotFromAddressBook));
        phoneNumber.setText(PhoneNumberFormatter.FormatPhoneNumber(AddRecipientsController.GetChoosedRecipientPhoneNumber(position, contactsNotFromAddressBook)));

        phoneNumber.addTextChangedListener(new TextWatcher() {
            private boolean mWasEdited = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public synchronized void afterTextChanged(Editable editable) {
                // editable.replace below fires afterTextChanged again at once; this flag makes
                // that nested call return after clearing itself, so one keystroke formats once
                // instead of looping forever.
                if (mWasEdited) {
                    mWasEdited = false;
                    return;
                }

                // get entered phone number from edit text
                String initialPhone = editable.toString();

                // format the entered phone number
                phoneNumberTemp = PhoneNumberFormatter.FormatPhoneNumber(initialPhone);

                // mark this change to avoid second call of afterTextChanged
                mWasEdited = true;
                editable.replace(0, editable.length(), phoneNumberTemp);
            }

        });

        // Only for an existing group: look up an earlier deleted entry with this number. The
        // formatted form is tried first, then the digits-only form if that finds nothing. A match
        // records its id in Constants.changedNumbersIds and sets wasChanged.
        if (!groupID.equals("")) {
            // Runs once, with the prefilled number rather than anything typed later; each cursor
            // is closed on both the match and no-match paths.
            Cursor deletedContactCursor = DBReadableManager.GetDeletedContactId(this, groupID, PhoneNumberFormatter.FormatPhoneNumber(phoneNumber.getText().toString()));
            // Number was deleted earlier
            if (deletedContactCursor != null && deletedContactCursor.getCount() > 0) {
                deletedContactCursor.moveToFirst();
                Constants.changedNumbersIds.add(deletedContactCursor.getString(deletedContactCursor.getColumnIndex("ContactId")));
                deletedContactCursor.close();
                wasChanged = true;
            } else if (deletedContactCursor != null) deletedContactCursor.close();
            if (!wasChanged) {
                deletedContactCursor = DBReadableManager.GetDeletedContactId(this, groupID, PhoneNumberFormatter.GetOnlyNumbers(phoneNumber.getText().toString()));
                if (deletedContactCursor != null && deletedContactCursor.getCount() > 0) {
                    deletedContactCursor.moveToFirst();
                    Constants.changedNumbersIds.add(new Contact(deletedContactCursor.getString(deletedContactCursor.getColumnIndex("ContactId")), "","", ""));
                    deletedContactCursor.close();
                    wasChanged = true;
                } else if (deletedContactCursor != null) deletedContactCursor.close();
            }
        }


        addContact = (Button) findViewById(R.id.add_contact);
        addContact.setText("Save Number");

        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A checked switch means the save will write to the device contacts, so the
                // permission check comes first; otherwise the save runs directly.
                if (checkBoxStatus) {
                    checkPermissons(REQUEST_STARTADDCONTACTS);
                    return;
                }

                onPermissionAllowed();
            }
        });

        SwitchCompat checkBox = (SwitchCompat) findViewById(R.id.checkbox_add_to_contacts);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Flips the flag on each change event instead of copying isChecked, starting from
                // false.
                if (!checkBoxStatus) {
                    checkBoxStatus = true;
                } else {
                    checkBoxStatus = false;
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.main_menu_done) {
            // The done item always goes through the permission check, whatever the switch state.
            checkPermissons(REQUEST_STARTADDCONTACTS);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves without saving: both lists go back as they arrived, and only the overload that also
     * carries groupID and isDeleted is used for an existing group.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, GroupsAddActivity.class);

        intent.putExtra("scrollIndex", scrollIndex);
        intent.putExtra("scrollPos", scrollPos);

        if (!TextInputController.IsNullOrBlank(groupID)) {

           startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
            finish();

        } else {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook,groupTitle, aboutGettingContactsDetailsValue));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    //PermissionDenied
    protected void onPermissionDenied() {
    }

    //PermissionAllowed
    protected void onPermissionAllowed() {
        // Both validators run before the check, so both fields can show their errors at the same
        // time.
        boolean nameValidated = validateName();
        boolean phoneValidated = validatePhone();

        if (!phoneValidated || !nameValidated) {
            return;
        }

        // Shows the duplicate message when the number is already in one of the two lists and
        // IsRecipientPhoneNumberUnchanged returns false for this position; otherwise the save goes
        // ahead.
        if (!AddRecipientsController.IsPhoneNumberNotAlreadyInGroup(contactsNotFromAddressBook, contactsFromAddressBook, phoneNumber.getText().toString()) && !AddRecipientsController.IsRecipientPhoneNumberUnchanged(contactsNotFromAddressBook, position, phoneNumber.getText().toString())) {
            Toast.makeText(this, "Duplicate Phone Number\n Phone Number already exists.\n Please enter a different phone number.", Toast.LENGTH_LONG).show();
        } else {
            // Global flags are set before the contact lookup, so every successful save path leaves
            // them set.
            Constants.isNeedToSyncGroup = true;

            if(!groupID.equals("")){
                Constants.isChanged = true;
            }

            Intent intent = new Intent(this, GroupsAddActivity.class);
            intent.putExtra("scrollIndex", scrollIndex);
            intent.putExtra("scrollPos", scrollPos);

            // Looks up the typed number, URL-encoded, in the device contacts; the first match
            // supplies the display name.
            Uri lookupUri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber.getText().toString()));

            Cursor cursor = getContentResolver().query(lookupUri,
                    new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);

            // Device match: the matched contact's display name replaces the typed name, and the
            // entry moves from the manual list to the address-book list.
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = phoneNumber.getText().toString();

                cursor.close();

                contactsNotFromAddressBook.remove((int) position);

                if (!TextInputController.IsNullOrBlank(groupID)) {

                    startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, AddRecipientsController.AddNewContactToContactsFromAddressBookArray(contactsFromAddressBook, number, name), contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
                    finish();
                } else {
                    startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, AddRecipientsController.AddNewContactToContactsFromAddressBookArray(contactsFromAddressBook, number, name), contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
                    finish();
                }
            } else {
                cursor.close();
                // No device match and the switch on: a person row is inserted through the legacy
                // Contacts API, then a phone row linked to it.
                if (checkBoxStatus) {
                    ContentValues values = new ContentValues();

                    values.put("account_type", "null");
                    values.put("account_name", "null");
                    values.put(Contacts.People.NAME, contactName.getText().toString());

                    Uri rawContactUri = this.getContentResolver().insert(Contacts.People.CONTENT_URI, values);

                    values.clear();
                    // The last path segment of the inserted person URI is the new row id, which
                    // ties the phone row to that person.
                    values.put(Contacts.Phones.PERSON_ID, rawContactUri.getLastPathSegment());
                    values.put(Contacts.Phones.NUMBER, phoneNumber.getText().toString());

                    this.getContentResolver().insert(Contacts.Phones.CONTENT_URI, values);
                }

                String name = "";
                String number = "";

                try {
                    name = contactName.getText().toString();
                    number = phoneNumber.getText().toString();
                } catch (Exception e) {
                }

                if(checkBoxStatus) {
                    // The entry's contact id is read before removal, because remove shifts later
                    // entries down and the position would then point at another recipient.
                    String contactId = TextFormatHelper.as(Contact.class, contactsNotFromAddressBook.get(position)).GetContactID();

                    contactsNotFromAddressBook.remove((int) position);
                    if (!TextInputController.IsNullOrBlank(groupID)) {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, AddRecipientsController.AddNewContactToContactsFromAddressBookArray(contactsFromAddressBook, number, name, contactId), contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
                        finish();
                    } else {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, AddRecipientsController.AddNewContactToContactsFromAddressBookArray(contactsFromAddressBook, number, name, contactId), contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
                        finish();
                    }
                } else {
                    // Switch off: the entry stays in the manual list at the same position, with
                    // the typed name and number written over it.
                    if (!TextInputController.IsNullOrBlank(groupID)) {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, AddRecipientsController.ChangeRecipientNameAndPhoneNumber(contactsNotFromAddressBook, position, name, phoneNumber.getText().toString()), groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
                        finish();
                    } else {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, AddRecipientsController.ChangeRecipientNameAndPhoneNumber(contactsNotFromAddressBook, position, name, phoneNumber.getText().toString()), groupTitle, aboutGettingContactsDetailsValue));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * An empty number gets the required error; otherwise TextInputController.IsPhoneNumberValid
     * decides. A passing number disables the error so an earlier message is cleared.
     */
    private boolean validatePhone() {
        String phone = phoneNumber.getText().toString();

        if (phone.isEmpty()) {
            phoneLayout.setError(getString(R.string.error_phone_required));
            return false;
        } else {
            if(!TextInputController.IsPhoneNumberValid(phone,null,false)){
                phoneLayout.setError(getString(R.string.error_invalid_phone));
                return false;
            } else {
                phoneLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Only emptiness is checked, so a name of three spaces has length 3 and passes.
     */
    private boolean validateName() {
        if (contactName.getText().toString().length() < 1) {
            nameLayout.setError(getString(R.string.error_name_required));
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }
        return true;
    }
}
