/*
 * Shows the name, formatted phone number and rounded photo of one address-book recipient in a
 * group, chosen by its position in the list carried by the intent. onCreate only starts the base
 * permission check. The intent is read and the views are filled in onPermissionAllowed, while a
 * refusal sends the user back. Every exit, back or edit, rebuilds an intent from the restored
 * lists, the group title and, for an existing group, its ID and deleted flags. That state reaches
 * the group screen or EditPhoneNumberActivity unchanged.
 */
package com.telvovia.simpleblast.Activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovia.simpleblast.Activities.Base.BasePermissionActivity;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Helpers.ImageHelper;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;

public class AddressBookContactInfoActivity extends BasePermissionActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_address_book_contact_info;
    }

    @Override
    protected int getMenuResource() {
        return 0;
    }

    /**
     * Index into contactsFromAddressBook only; the name, number and photo are all read from that
     * list at this position.
     */
    Integer position;
    ArrayList contactsFromAddressBook = new ArrayList();
    ArrayList contactsNotFromAddressBook = new ArrayList();
    String groupTitle = "";
    String groupID = "";
    ArrayList isDeleted = new ArrayList();
    Boolean aboutGettingContactsDetailsValue = true;


    @Override
    protected void onPermissionAllowed() {
        // intent is inherited. isDeletedArrayCount is parsed only when groupID is present, and
        // arrayCount and arrayCountFromPhone must be numeric.
        if (intent.hasExtra("groupID")) {

            groupID = intent.getStringExtra("groupID");
            isDeleted.addAll(IntentHelper.GetIsDeletedArrayFromIntent(intent, Integer.parseInt(intent.getStringExtra("isDeletedArrayCount"))));

        }
        if (intent.hasExtra("gettingContactsDetails")) {
            aboutGettingContactsDetailsValue = Boolean.parseBoolean(intent.getStringExtra("gettingContactsDetails"));
        }
        contactsFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCount")), intent, true));
        contactsNotFromAddressBook.addAll(AddRecipientsController.GetSelectedContactsWhichStoredInIntent(Integer.parseInt(intent.getStringExtra("arrayCountFromPhone")), intent, false));
        groupTitle = IntentHelper.GetGroupTitleFromIntent(intent);
        position = IntentHelper.GetSelectedItemPositionFromIntent(intent);
        TextView contactName = (TextView) findViewById(R.id.contact_name);
        contactName.setText(AddRecipientsController.GetChoosedRecipientName(position, contactsFromAddressBook));
        TextView contactPhone = (TextView) findViewById(R.id.contact_phone);
        contactPhone.setText(PhoneNumberFormatter.FormatPhoneNumber(AddRecipientsController.GetChoosedRecipientPhoneNumber(position, contactsFromAddressBook)));
        ContentResolver cr = getContentResolver();
        ImageView contactImage = (ImageView) findViewById(R.id.contact_icon);

        Bitmap bitmap = AddRecipientsController.GetChoosedRecipientPhoto(position, contactsFromAddressBook, AddressBookContactInfoActivity.this, cr);
        // The photo is optional: with no bitmap the layout's icon stays, otherwise the photo is
        // shown with its corners rounded at radius 200.
        if (bitmap != null)
            contactImage.setImageDrawable(new BitmapDrawable(mContext.getResources(), ImageHelper.getRoundedCornerBitmap(bitmap, 200.0f)));

    }

    @Override
    protected void onPermissionDenied() {
        // Returns to the group screen; lists not yet loaded are passed on empty.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activateBackMenu();
        getSupportActionBar().setTitle("Contact Info");
        checkPermissons(REQUEST_STARTADDCONTACTS);

    }

    /**
     * Does not call super; the screen closes through finish after the group screen has been
     * started.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(mContext, GroupsAddActivity.class);

        if (!TextInputController.IsNullOrBlank(groupID)) {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
            finish();
        } else {
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.main_menu_edit) {
            final Intent intent = new Intent(AddressBookContactInfoActivity.this, EditPhoneNumberActivity.class);
            if (!TextInputController.IsNullOrBlank(groupID)) {
                // Passes the position so the edit screen works on the same entry; this overload
                // takes the lists in a different order than the back path.
                startActivity(IntentHelper.PutStringArrayIntoIntent(intent, contactsNotFromAddressBook, groupTitle, contactsFromAddressBook, position, groupID, isDeleted, aboutGettingContactsDetailsValue));
                finish();
            } else {
                startActivity(IntentHelper.PutStringArrayIntoIntent(intent, contactsNotFromAddressBook, groupTitle, contactsFromAddressBook, position, aboutGettingContactsDetailsValue));
                finish();
            }
        }
        // Runs for the edit item too, after the edit screen has already been started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Finishing on stop keeps this screen out of the back stack once another screen covers it.
        super.onStop();
        finish();
    }

}
