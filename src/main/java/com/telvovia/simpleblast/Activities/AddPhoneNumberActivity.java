/*
 * Collects a recipient's name and phone number for a group being created or edited, then returns
 * the updated recipient lists to GroupsAddActivity. onCreate restores both recipient lists, the
 * group title, an optional group ID with its deleted flags, and a details flag from the intent,
 * and every exit sends them back. Saving runs in onPermissionAllowed. With the add-to-contacts
 * switch off it is called directly; otherwise checkPermissons first obtains WRITE_CONTACTS and
 * then hands on to the base class. A number matching a device contact joins the address-book list
 * under that contact's name; any other number joins the second list under the typed name.
 */
package com.telvovia.simpleblast.Activities;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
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
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.Base.BasePermissionActivity;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.R;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class AddPhoneNumberActivity extends BasePermissionActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_phone_number;
    }

    /**
     * Last value produced by the phone formatter; the text watcher writes it back into the field.
     */
    public String phoneNumberTemp = "";

    /**
     * Returns to GroupsAddActivity with the recipient lists exactly as received. The overload
     * carrying groupID and the deleted flags is used only when an ID arrived in the intent;
     * otherwise the new-group form of the intent is sent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent intent = new Intent(AddPhoneNumberActivity.this, GroupsAddActivity.class);
        if (!TextInputController.IsNullOrBlank(groupID)) {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
            finish();
        } else {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
            finish();
        }
    }

    /**
     * Returns 0; this screen's menu is inflated directly in onCreateOptionsMenu.
     */
    @Override
    protected int getMenuResource() {
        return 0;
    }

    EditText recipientName; //variable for name EditText
    EditText phoneNumber;   //variable for phoneNumber EditText

    TextInputLayout phoneLayout; //variable for phone errors
    TextInputLayout nameLayout; //variable for name errors

    /**
     * Recipients matched to device contacts and recipients entered by hand. Both are restored from
     * the intent, extended by the save, and passed back on every exit; their entries are built by
     * AddRecipientsController.
     */
    ArrayList contactsFromAddressBook = new ArrayList();
    ArrayList contactsNotFromAddressBook = new ArrayList();
    /**
     * Deleted flags for an existing group's recipients; filled only when the intent carries
     * groupID.
     */
    ArrayList isDeleted = new ArrayList();
    /**
     * Empty means a new group; IsNullOrBlank on this value picks which intent overload is used on
     * each exit.
     */
    String groupID = "";
    String groupTitle = "";
    Intent intent;
    Boolean checkBoxStatus = false; //check if user wants to add the recipient to Android contacts
    /**
     * Copied from the gettingContactsDetails extra and passed back unchanged; it stays true when
     * the extra is absent.
     */
    Boolean aboutGettingContactsDetailsValue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activateBackMenu();
        getSupportActionBar().setTitle("Add Phone Number");
        recipientName = (EditText) findViewById(R.id.text_name);
        phoneNumber = (EditText) findViewById(R.id.text_phone_number);
        phoneLayout = (TextInputLayout) findViewById(R.id.phone_number_layout);
        nameLayout = (TextInputLayout) findViewById(R.id.name_layout);
        intent = getIntent();
        // isDeletedArrayCount is read only alongside groupID, and Integer.parseInt throws if it is
        // missing or not numeric.
        if (intent.hasExtra("groupID")) {
            groupID = intent.getStringExtra("groupID");
            isDeleted.addAll(IntentHelper.GetIsDeletedArrayFromIntent(intent, Integer.parseInt(intent.getStringExtra("isDeletedArrayCount"))));
        }
        if (intent.hasExtra("gettingContactsDetails")) {
            aboutGettingContactsDetailsValue = Boolean.parseBoolean(intent.getStringExtra("gettingContactsDetails"));
        }
        groupTitle = IntentHelper.GetGroupTitleFromIntent(intent);
        // arrayCount and arrayCountFromPhone give how many entries of each list to read back from
        // the intent; both extras must be present and numeric.
        contactsFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCount")), intent, true));
        contactsNotFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCountFromPhone")), intent, false));
        phoneNumber.addTextChangedListener(new TextWatcher() {
            // Set just before the watcher rewrites the text itself, so the nested afterTextChanged
            // call caused by replace is skipped instead of formatting again without end.
            private boolean mWasEdited = false;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public synchronized void afterTextChanged(Editable s) {
                // Typing one digit: the first call formats, sets the flag and replaces the text;
                // that replace triggers a second call, which clears the flag and returns.
                if (mWasEdited) {
                    mWasEdited = false;
                    return;
                }
                String enteredString = s.toString();


                phoneNumberTemp = PhoneNumberFormatter.FormatPhoneNumber(enteredString);
                mWasEdited = true;

                // Replacing the whole span puts the formatted number in place of everything typed
                // so far.
                s.replace(0, s.length(), phoneNumberTemp);
            }
        });

        addContact = (Button) findViewById(R.id.add_contact);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch off nothing is written to the device contacts, so the save runs
                // at once without the write-permission check.
                if (!checkBoxStatus) {
                    AddPhoneNumberActivity.this.onPermissionAllowed();
                } else {
                    AddPhoneNumberActivity.this.checkPermissons(REQUEST_STARTADDCONTACTS);
                }
            }
        });

        SwitchCompat checkBox = findViewById(R.id.checkbox_add_to_contacts);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the flag instead of reading isChecked, so it mirrors the switch only while
                // both start out unchecked.
                checkBoxStatus = !checkBoxStatus;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done_button, menu);
        return true;
    }

    Button addContact;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The done item always goes through the permission check, whatever the switch state.
        if (id == R.id.main_menu_done) {
            checkPermissons(REQUEST_STARTADDCONTACTS);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Validating form
     */
    private boolean validatePhone() {
        // An empty field gets the required error; otherwise IsPhoneNumberValid decides. Disabling
        // the error clears a message left from an earlier attempt.
        String phone = phoneNumber.getText().toString();
        if (phone.isEmpty()) {
            phoneLayout.setError(getString(R.string.error_phone_required));
            return false;
        }
        if (!TextInputController.IsPhoneNumberValid(phone, null, false)) {
            phoneLayout.setError(getString(R.string.error_invalid_phone));
            return false;
        }

        phoneLayout.setErrorEnabled(false);

        return true;
    }

    private boolean validateName() {
        // Any non-empty text passes, including text made only of spaces.
        if (recipientName.getText().toString().length() < 1) {
            nameLayout.setError(getString(R.string.error_name_required));
            return false;
        }
        nameLayout.setErrorEnabled(false);

        return true;
    }


    //method to check all contacts contains the new added phone number
    @Override
    protected void onPermissionAllowed() {
        boolean valid;

        valid = validateName();
        // validatePhone is called before the && so it runs even when the name failed, letting both
        // fields show their errors at once.
        valid = validatePhone() && valid;



        if (valid) {


            // The typed number is checked against both lists; a duplicate only shows a toast and
            // leaves the form open.
            if (!AddRecipientsController.IsPhoneNumberNotAlreadyInGroup(contactsNotFromAddressBook, contactsFromAddressBook, phoneNumber.getText().toString()))
                Toast.makeText(this, "Duplicate Phone Number\n Phone Number already exists.\n Please enter a different phone number.", Toast.LENGTH_LONG).show();

            else {


                // Raised on every path that adds a recipient, before the lookup decides which list
                // gets it.
                Constants.isNeedToSyncGroup = true;
                final Intent intent = new Intent(AddPhoneNumberActivity.this, GroupsAddActivity.class);

                // PhoneLookup matches the typed number against device contacts; the number is
                // URI-encoded so characters such as spaces or a plus sign survive in the path.
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber.getText().toString()));
                Cursor mcursor = getContentResolver().query(lookupUri,
                        new String[]{ContactsContract.Data._ID,
                                ContactsContract.Data.DISPLAY_NAME},
                        null,
                        null,
                        null);

                int i;
                // Only the first match is used: its display name replaces the typed name, and the
                // number joins the address-book list.
                if (mcursor.getCount() > 0) {
                    mcursor.moveToFirst();
                    i = mcursor.getColumnIndex(
                            ContactsContract.Data.DISPLAY_NAME);
                    String contactName = mcursor.getString(i);
                    String phone = phoneNumber.getText().toString();
                    mcursor.close();

                    if (!TextInputController.IsNullOrBlank(groupID)) {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true,
                                intent,
                                AddRecipientsController.AddNewContactToContactsFromAddressBookArray(contactsFromAddressBook, phone, contactName),
                                contactsNotFromAddressBook,
                                groupTitle,
                                groupID,
                                isDeleted
                                , aboutGettingContactsDetailsValue));
                        finish();
                    } else {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true,
                                intent,
                                AddRecipientsController.AddNewContactToContactsFromAddressBookArray(contactsFromAddressBook, phone, contactName),
                                contactsNotFromAddressBook,
                                groupTitle
                                , aboutGettingContactsDetailsValue));
                        finish();
                    }
                } else {
                    // No match: the recipient is kept under the typed name, after an optional
                    // write to the device contacts.
                    mcursor.close();
                    if (checkBoxStatus) {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        // This index is 0, so the name and phone rows back-reference the raw
                        // contact created by the first operation of the same batch.
                        int rawContactInsertIndex = operations.size();
                        // A null account type and name create a contact that belongs to no synced
                        // account.
                        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                                .withValue(RawContacts.ACCOUNT_TYPE, null)
                                .withValue(RawContacts.ACCOUNT_NAME, null)
                                .build());
                        //Name
                        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(StructuredName.DISPLAY_NAME, recipientName.getText().toString()).build());

                        //Phone Number
                        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.getText().toString())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());

                        try {
                            // A failed batch is only logged; the recipient is still added and the
                            // screen still closes.
                            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                            Toast.makeText(getBaseContext(),
                                    "Contact is successfully added", Toast.LENGTH_SHORT).show();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }

                    }
                    // Even when the contact was just written to the device, the number goes into
                    // the not-from-address-book list.
                    if (!TextInputController.IsNullOrBlank(groupID)) {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true,
                                intent,
                                contactsFromAddressBook,
                                AddRecipientsController.AddNewContactToContactsNotFromAddressBookArray(contactsNotFromAddressBook, phoneNumber.getText().toString(), recipientName.getText().toString()),
                                groupTitle,
                                groupID,
                                isDeleted
                                , aboutGettingContactsDetailsValue));
                        finish();
                    } else {
                        startActivity(IntentHelper.PutStringArrayIntoIntent(true,
                                intent,
                                contactsFromAddressBook,
                                AddRecipientsController.AddNewContactToContactsNotFromAddressBookArray(contactsNotFromAddressBook, phoneNumber.getText().toString(), recipientName.getText().toString()),
                                groupTitle
                                , aboutGettingContactsDetailsValue));
                        finish();
                    }


                }
            }
        }
    }

    /**
     * A refusal does nothing, so the form stays open for another try or for turning the switch
     * off.
     */
    @Override
    protected void onPermissionDenied() {

    }


    /**
     * Request code matched in onRequestPermissionsResult to resume the save after the system
     * prompt.
     */
    private static final int REQUEST_WRITE_CONTACTS = 2;

    private static final String[] PERMISSION_WRITE_CONTACTS =
            new String[]{Manifest.permission.WRITE_CONTACTS};

    /**
     * When WRITE_CONTACTS is already held, control passes to the base check with the caller's
     * request ID. Otherwise the rationale dialog or the system prompt is shown, and the save waits
     * for the permission result.
     */
    @Override
    public void checkPermissons(final int requestID) {
        // for contacts WRITE permission
        if (PermissionUtils.hasSelfPermissions(this, PERMISSION_WRITE_CONTACTS)) {

            super.checkPermissons(requestID);
            return;
        }
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, PERMISSION_WRITE_CONTACTS)) {
            showRationaleForContacts(this);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_WRITE_CONTACTS, REQUEST_WRITE_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once WRITE_CONTACTS is granted, the save goes on to the contacts read check.
        if (requestCode == REQUEST_WRITE_CONTACTS && PermissionUtils.verifyPermissions(grantResults))
            checkPermissons(REQUEST_STARTADDCONTACTS);
    }

    /**
     * Lets the rationale dialog resume the request without holding the activity strongly; if the
     * activity is gone, proceed does nothing, and cancel never does anything.
     */
    private static final class ResumePermissionRequest implements PermissionRequest {
        private final WeakReference<BasePermissionActivity> weakTarget;

        private ResumePermissionRequest(BasePermissionActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            BasePermissionActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_WRITE_CONTACTS, REQUEST_WRITE_CONTACTS);
            }

        }

        public void cancel() {
        }
    }

    /**
     * Proceed asks the system for WRITE_CONTACTS, whose result arrives in
     * onRequestPermissionsResult. Cancel calls onPermissionDenied, which here leaves the form
     * unchanged.
     */
    public static void showRationaleForContacts(AddPhoneNumberActivity target) {

        PermissionRequest request = new AddPhoneNumberActivity.ResumePermissionRequest(target);
        new MaterialDialog.Builder(target)
                .title(
                        "Write Contacts Permission")
                .iconRes(
                        android.R.drawable.ic_dialog_alert)
                .content(
                        R.string.contacts_permission_explanation)
                .positiveText(
                        R.string.button_proceed)
                .onPositive(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(
                                    MaterialDialog dialog,
                                    DialogAction which) {
                                request.proceed();
                            }
                        })
                .negativeText(
                        R.string.button_cancel)
                .onNegative(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(
                                    MaterialDialog dialog,
                                    DialogAction which) {
                                target.onPermissionDenied();
                            }
                        })
                .show();
    }

}
