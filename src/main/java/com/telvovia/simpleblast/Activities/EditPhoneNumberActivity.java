/*
 * Edits one address-book recipient of a group that is being built, reusing the add-phone-number
 * layout with its add controls hidden. The group editor passes in the intent both recipient lists
 * with their counts, the group title, an optional group ID with its deleted flags, and the
 * selected position; onCreate unpacks them and fills the fields. Done asks for the contacts
 * permission through the base class. onPermissionAllowed then validates the fields, refuses a
 * number already in the group, writes the change and reopens GroupsAddActivity with every list.
 * Back reopens it without any change.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.telvovia.simpleblast.Activities.Base.BasePermissionActivity;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;

/**
 * Edits the name and number of an address-book recipient of the group being edited, then returns
 * to the group editor with all its lists.
 */
public class EditPhoneNumberActivity extends BasePermissionActivity {

    EditText contactName;
    EditText phoneNumber;
    TextInputLayout phoneLayout;
    TextInputLayout nameLayout;

    /**
     * Recipients from the address book; position points into this list, and it is the only list
     * that gets edited.
     */
    ArrayList contactsFromAddressBook = new ArrayList();
    /**
     * Recipients not from the address book; they are passed back untouched.
     */
    ArrayList contactsNotFromAddressBook = new ArrayList();
    /**
     * Filled only when the intent carries a group ID, and sent back only in that case.
     */
    ArrayList isDeleted = new ArrayList();
    /**
     * Empty when the intent has no groupID extra; returnToGroup and onPermissionAllowed branch on
     * this.
     */
    String groupID = "";
    String groupTitle;
    Integer position;
    /**
     * Stays true when the intent lacks the extra, and is passed back as it was received.
     */
    Boolean aboutGettingContactsDetailsValue = true;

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

        contactName = (EditText) findViewById(R.id.text_name);
        phoneNumber = (EditText) findViewById(R.id.text_phone_number);
        phoneLayout = (TextInputLayout) findViewById(R.id.phone_number_layout);
        nameLayout = (TextInputLayout) findViewById(R.id.name_layout);
        // The layout's add button and add-to-contacts checkbox do not apply when editing an
        // existing recipient.
        findViewById(R.id.add_contact).setVisibility(android.view.View.GONE);
        findViewById(R.id.checkbox_add_to_contacts).setVisibility(android.view.View.GONE);

        if (intent.hasExtra("groupID")) {
            groupID = intent.getStringExtra("groupID");
            // isDeletedArrayCount must come along with a group ID, or parseInt receives null and
            // throws.
            isDeleted.addAll(IntentHelper.GetIsDeletedArrayFromIntent(intent, Integer.parseInt(intent.getStringExtra("isDeletedArrayCount"))));
        }
        if (intent.hasExtra("gettingContactsDetails")) {
            aboutGettingContactsDetailsValue = Boolean.parseBoolean(intent.getStringExtra("gettingContactsDetails"));
        }
        // arrayCount and arrayCountFromPhone are required extras; true reads the address-book list
        // and false the other one.
        contactsFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCount")), intent, true));
        contactsNotFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCountFromPhone")), intent, false));
        groupTitle = IntentHelper.GetGroupTitleFromIntent(intent);

        // position indexes the address-book list
        position = IntentHelper.GetSelectedItemPositionFromIntent(intent);
        contactName.setText(AddRecipientsController.GetChoosedRecipientName(position, contactsFromAddressBook));
        // The stored number is formatted before it is shown, so it appears in the same form the
        // watcher below produces.
        phoneNumber.setText(PhoneNumberFormatter.FormatPhoneNumber(AddRecipientsController.GetChoosedRecipientPhoneNumber(position, contactsFromAddressBook)));
        // Formats the number as it is typed, like the other phone forms, so it is stored in one form.
        phoneNumber.addTextChangedListener(new TextWatcher() {
            private boolean mWasEdited = false;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (mWasEdited) {
                    mWasEdited = false;
                    return;
                }
                // Set before replace because replace calls afterTextChanged again. That nested
                // call sees the flag, clears it and returns, so the text is formatted once per
                // edit instead of looping.
                mWasEdited = true;
                s.replace(0, s.length(), PhoneNumberFormatter.FormatPhoneNumber(s.toString()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Validation and saving happen in onPermissionAllowed once the base class has the
        // permission; onPermissionDenied is empty, so nothing happens when it is denied.
        if (item.getItemId() == R.id.main_menu_done)
            checkPermissons(REQUEST_STARTADDCONTACTS);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the lists as they were received.
     */
    @Override
    public void onBackPressed() {
        // No validation runs and the flags in Constants stay untouched, unlike a save.
        returnToGroup(contactsFromAddressBook);
    }

    private void returnToGroup(ArrayList addressBookContacts) {
        Intent intent = new Intent(this, GroupsAddActivity.class);
        // With a group ID, the longer overload also passes the ID and the deleted flags; without
        // one, both are left out.
        if (!TextInputController.IsNullOrBlank(groupID))
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, addressBookContacts, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
        else
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, addressBookContacts, contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
        // Finishes so this screen does not stay below the reopened group editor.
        finish();
    }

    protected void onPermissionDenied() {
    }

    protected void onPermissionAllowed() {
        String name = contactName.getText().toString();
        String phone = phoneNumber.getText().toString();

        // Both fields are checked before any return, so both errors can show at once.
        nameLayout.setError(name.length() < 1 ? getString(R.string.error_name_required) : null);
        if (phone.isEmpty())
            phoneLayout.setError(getString(R.string.error_phone_required));
        else if (!TextInputController.IsPhoneNumberValid(phone, null, false))
            phoneLayout.setError(getString(R.string.error_invalid_phone));
        else
            phoneLayout.setError(null);
        // The errors set just above double as the validation result.
        if (nameLayout.getError() != null || phoneLayout.getError() != null)
            return;

        // A number already in the group is refused unless it is this recipient's own unchanged
        // number, so saving with only the name changed still passes.
        if (!AddRecipientsController.IsPhoneNumberNotAlreadyInGroup(contactsNotFromAddressBook, contactsFromAddressBook, phone) && !AddRecipientsController.IsRecipientPhoneNumberUnchanged(contactsFromAddressBook, position, phone)) {
            Toast.makeText(this, "Duplicate Phone Number\n Phone Number already exists.\n Please enter a different phone number.", Toast.LENGTH_LONG).show();
            return;
        }

        // These flags are shared through Constants; isChanged is set only when a group ID came in.
        Constants.isNeedToSyncGroup = true;
        if (!groupID.equals(""))
            Constants.isChanged = true;
        // The edited address-book list is what goes back to the editor.
        returnToGroup(AddRecipientsController.ChangeRecipientNameAndPhoneNumber(contactsFromAddressBook, position, name, phone));
    }
}
