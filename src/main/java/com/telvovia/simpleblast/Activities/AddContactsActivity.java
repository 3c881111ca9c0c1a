/*
 * Shows the device's phone contacts as a multi-select list and sends the chosen ones back to
 * GroupsAddActivity, together with the group data that came in the launching intent. onCreate asks
 * for permission first. onPermissionAllowed then reads the intent extras, wires the list and
 * starts an AsyncTask. That task queries the contacts provider, removes duplicate numbers, filters
 * rows through PhoneNumbersManager, builds parallel name and phone arrays and restores earlier
 * selections. The list, the search box, the context menu and the options menu all read and write
 * the same static arrays and flag array. Leaving by Save (Add) or Back starts GroupsAddActivity
 * and resets the static lists before finish().
 */
package com.telvovia.simpleblast.Activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.telvovia.simpleblast.Activities.Base.BasePermissionActivity;
import com.telvovia.simpleblast.Adapters.CustomAdapterForContacts;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Managers.PhoneNumbersManager;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;

public class AddContactsActivity extends BasePermissionActivity {
    /**
     * Created only in onPostExecute after a successful load; the search filter and
     * showOrHideEmptyList both use it, and showOrHideEmptyList treats null as not empty.
     */
    static  CustomAdapterForContacts adapt;
    /**
     * Parallel arrays in contact order: united is built from the phone and name lists, onlyPhones
     * is extracted from united, and the temp arrays hold the current search result; onlyPhones and
     * tempOnlyPhones start as the same array reference.
     */
    static String[] unitedPhoneNumbersAndNamesArray, onlyPhonesArray, onlyNamesArray, tempOnlyPhonesArray, tempOnlyNamesArray;

    /**
     * One flag per loaded contact, across the full list rather than the filtered view;
     * UpdateCounter unboxes every entry, so each must be non-null.
     */
    static  Boolean[] checkedItemsIndexesArray; //list of checked checkboxes
    static  ListView list;

    /**
     * Static, so the contents outlive the activity; every exit path replaces both lists with new
     * ones so the next launch does not append to old entries via addAll.
     */
    static  ArrayList contactsNotFromAddressBook = new ArrayList();
    static  ArrayList contactsFromAddressBook = new ArrayList();

    /**
     * Same reference as unitedPhoneNumbersAndNamesArray; it is the array given to the adapter.
     */
    static String[] forOut;
    Intent intent, intentFromGroupsAddActivity;
    /**
     * An empty groupID selects the intent overloads without the id and the isDeleted list, both on
     * Back and on Save.
     */
    static String groupID = "", groupTitle = "";
    /**
     * Filled from the intent when a group id is present, recomputed in Add, and cleared on every
     * exit.
     */
    static ArrayList isDeleted = new ArrayList();
    /**
     * Defaults to true and is overwritten from the "gettingContactsDetails" extra; it is passed
     * back to GroupsAddActivity unchanged.
     */
    static Boolean aboutGettingContactsDetailsValue = true;
    static boolean isSearchPanelVisible = false, isSecondMenuActive = false;
    SearchView searchView;
    MenuItem menuSave, menuType;
    boolean isBackButtonPressed = false;
    private RelativeLayout emptyList;

    @Override
    protected int getMenuResource() {
        return 0;
    }

    /**
     * While the search view is expanded, Back only collapses it; otherwise it returns the data
     * received from the intent, so checkbox changes made here are not applied.
     */
    @Override
    public void onBackPressed() {
        // Save and Type are hidden while search is expanded, so they are shown again before either
        // branch runs.
        menuSave.setVisible(true);
        menuType.setVisible(true);
        if (searchView.isIconified()) {
            super.onBackPressed();
            isBackButtonPressed = true;
            Intent intent = new Intent(this, GroupsAddActivity.class);
            isSecondMenuActive = false;
            isSearchPanelVisible = false;
            // With a group id, the id and isDeleted travel back as well; the lists are reset after
            // startActivity has already consumed them.
            if (!TextInputController.IsNullOrBlank(groupID)) {
                startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
                contactsFromAddressBook = new ArrayList();
                contactsNotFromAddressBook = new ArrayList();
                isDeleted = new ArrayList();
                finish();
            } else {
                startActivity(IntentHelper.PutStringArrayIntoIntent(true, intent, contactsFromAddressBook, contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
                contactsFromAddressBook = new ArrayList();
                contactsNotFromAddressBook = new ArrayList();
                isDeleted = new ArrayList();
                finish();
            }
        } else {
            searchView.onActionViewCollapsed();
        }
    }

    /**
     * Runs only after the permission is granted. Counts arrive as string extras and go through
     * Integer.parseInt, so a present but non-numeric value throws NumberFormatException; missing
     * count extras default to 0 and a missing type defaults to false.
     */
    @Override
    protected void onPermissionAllowed() {
        // Cleared first because the static value may still hold the id from a previous instance.
        groupID = "";
        intentFromGroupsAddActivity = getIntent();
        if (intentFromGroupsAddActivity.hasExtra("groupID")) {
            groupID = intentFromGroupsAddActivity.getStringExtra("groupID");
            // When a group id is present, "isDeletedArrayCount" must also be present, or parsing
            // null throws.
            isDeleted.addAll(IntentHelper.GetIsDeletedArrayFromIntent(intentFromGroupsAddActivity, Integer.parseInt(intentFromGroupsAddActivity.getStringExtra("isDeletedArrayCount"))));
        }
        if (intentFromGroupsAddActivity.hasExtra("gettingContactsDetails"))
            aboutGettingContactsDetailsValue = Boolean.parseBoolean(intentFromGroupsAddActivity.getStringExtra("gettingContactsDetails"));
        groupTitle = IntentHelper.GetGroupTitleFromIntent(intentFromGroupsAddActivity);

        final int arrayCount = intentFromGroupsAddActivity.hasExtra("arrayCount")
                ? Integer.parseInt(intentFromGroupsAddActivity.getStringExtra("arrayCount")) : 0;
        // Chooses how the previous selection is restored, in the branch near the end of
        // doInBackground.
        final boolean type = intentFromGroupsAddActivity.hasExtra("type")
                ? Boolean.parseBoolean(intentFromGroupsAddActivity.getStringExtra("type")) : false;
        final int arrayCountBack = intentFromGroupsAddActivity.hasExtra("arrayCountBack")
                ? Integer.parseInt(intentFromGroupsAddActivity.getStringExtra("arrayCountBack")) : 0;
        final int arrayCountFromPhone = intentFromGroupsAddActivity.hasExtra("arrayCountFromPhone")
                ? Integer.parseInt(intentFromGroupsAddActivity.getStringExtra("arrayCountFromPhone")) : 0;

        list = ((ListView) findViewById(R.id.add_contacts_list));
        // Multiple-choice mode makes the ListView keep its own checked positions, which
        // UpdateListView reads back.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // The position belongs to the visible, possibly filtered, list; the controller
                // receives both the full and the filtered phone arrays to update the matching flag
                // in the full-length array.
                checkedItemsIndexesArray = AddRecipientsController.UpdateSelectedItemsListByPhoneNumbers(position, onlyPhonesArray, tempOnlyPhonesArray, checkedItemsIndexesArray);
                UpdateCounter();
            }
        });

        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Reapplies each row's checked state from the ListView's own SparseBooleanArray.
                UpdateListView(list, onlyPhonesArray, tempOnlyPhonesArray, checkedItemsIndexesArray);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Loading runs off the UI thread. Any exception is caught and kept in lastException, so
        // onPostExecute decides between binding the list and showing an error toast.
        new AsyncTask<Void, Void, Void>() {
            Exception lastException=null;

            @Override
            protected void onPreExecute() {
                // processing started
                Log.i("SimpleBlast", "start Dialog Start" + UserManager.GetStringWithUserInfoForErrorReport());
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Log.i("SimpleBlast", "start Declaring: namesArray, idsArray, phoneArray" + UserManager.GetStringWithUserInfoForErrorReport());
                    ArrayList<String> namesList = new ArrayList<>();
                    ArrayList<String> idsList = new ArrayList<>();
                    ArrayList<String> phoneList = new ArrayList<>();
                    Log.i("SimpleBlast", "start Declaring: ContentResolver cr" + UserManager.GetStringWithUserInfoForErrorReport());
                    ContentResolver cr = getContentResolver();
                    // Asks only for id, display name and number, sorted by display name with
                    // localized collation, so the lists come out in name order.
                    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                            null,
                            null,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                    Log.i("SimpleBlast", "got: Cursor cur" + UserManager.GetStringWithUserInfoForErrorReport());
                    Log.i("SimpleBlast", "got: Cursor cur count " + cur.getCount());
                    if (cur.getCount() > 0) {
                        // Column indexes are looked up once, outside the row loop.
                        final int idIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                        final int nameIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        final int phoneNumberIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        while (cur.moveToNext()) {
                            // Numbers are compared after PhoneNumberFormatter.GetOnlyNumbers; when
                            // two rows give the same string, only the first in name order is kept.
                            // The contains check is linear, so the loop is quadratic in row count.
                            String phoneNo = PhoneNumberFormatter.GetOnlyNumbers(cur.getString(phoneNumberIndex));
                            if (!phoneList.contains(phoneNo)) {
                                // All three lists are appended together so that index i refers to
                                // the same row in each.
                                idsList.add(cur.getString(idIndex));
                                namesList.add(cur.getString(nameIndex));
                                phoneList.add(phoneNo);
                            }
                        }
                    }
                    cur.close();

                    Log.i("SimpleBlast", "finish parsing: Cursor cur" + UserManager.GetStringWithUserInfoForErrorReport());

                    // Both phone and name lists are pruned with the same index list to keep them
                    // aligned.
                    ArrayList<Integer> whichToDelete = PhoneNumbersManager.DeleteAllNotLocalContacts(phoneList, mContext, cr);
                    Log.i("SimpleBlast", "finish getting: whichToDelete" + UserManager.GetStringWithUserInfoForErrorReport());
                    if (whichToDelete.size() > 0) {
                        phoneList = PhoneNumbersManager.RemoveAllSimilarContacts(phoneList, whichToDelete);
                        namesList = PhoneNumbersManager.RemoveAllSimilarContacts(namesList, whichToDelete);
                    }
                    Log.i("SimpleBlast", "finish deleting: phoneArray, namesArray" + UserManager.GetStringWithUserInfoForErrorReport());
                    // This second pass runs on the already-pruned list, so its indexes refer to
                    // the new positions and must follow the first removal.
                    whichToDelete = PhoneNumbersManager.WhichToDelete(phoneList, mContext, cr);
                    Log.i("SimpleBlast", "finish getting: whichToDelete" + UserManager.GetStringWithUserInfoForErrorReport());
                    if (whichToDelete.size() > 0) {
                        phoneList = PhoneNumbersManager.RemoveAllSimilarContacts(phoneList, whichToDelete);
                        namesList = PhoneNumbersManager.RemoveAllSimilarContacts(namesList, whichToDelete);
                    }
                    Log.i("SimpleBlast", "finish deleting: phoneArray, namesArray" + UserManager.GetStringWithUserInfoForErrorReport());
                    unitedPhoneNumbersAndNamesArray = PhoneNumbersManager.UniteContactsNamesAndPhoneNumbersFromPhoneAdressBook(phoneList, namesList);
                    Log.i("SimpleBlast", "finish getting: unitedPhoneNumbersAndNamesArray" + UserManager.GetStringWithUserInfoForErrorReport());

                    onlyNamesArray = PhoneNumbersManager.GetContactsNamesFromPhoneAdressBook(namesList);

                    // Until a search runs, the filtered phone array and the full one are the same
                    // array.
                    tempOnlyPhonesArray = AddRecipientsController.GetTempOnlyPhonesArray(unitedPhoneNumbersAndNamesArray);
                    onlyPhonesArray = tempOnlyPhonesArray;

                    Log.i("SimpleBlast", "finish getting: onlyNamesArray" + UserManager.GetStringWithUserInfoForErrorReport());

                    // A new Boolean[] holds nulls, so every entry is set to false to make unboxing
                    // in UpdateCounter safe.
                    checkedItemsIndexesArray = new Boolean[onlyNamesArray.length];
                    Log.i("SimpleBlast", "finish getting: checkedItemsIndexesArray" + UserManager.GetStringWithUserInfoForErrorReport());
                    for (int i = 0; i < checkedItemsIndexesArray.length; i++) {
                        checkedItemsIndexesArray[i] = false;
                    }
                    Log.i("SimpleBlast", "finish modify: checkedItemsIndexesArray" + UserManager.GetStringWithUserInfoForErrorReport());

                    // This overwrites the all-false flags. If type is true, arrayCount gives both
                    // the contacts and the flags, with flags matched against onlyPhonesArray.
                    // Otherwise flags use arrayCount and contacts use arrayCountBack.
                    if (type) {
                        contactsFromAddressBook.addAll(IntentHelper.GetAllGroupsContactsFromIntent(true, intentFromGroupsAddActivity, arrayCount));
                        checkedItemsIndexesArray = IntentHelper.GetAllCheckedItemsIndexesArrayFromIntent(intentFromGroupsAddActivity, arrayCount, onlyPhonesArray);
                    } else {
                        checkedItemsIndexesArray = IntentHelper.GetAllCheckedItemsIndexesArrayFromIntent(intentFromGroupsAddActivity, arrayCount);
                        contactsFromAddressBook.addAll(IntentHelper.GetAllGroupsContactsFromIntent(true, intentFromGroupsAddActivity, arrayCountBack));
                    }
                    Log.i("SimpleBlast", "finish getting: contactsFromAddressBook, checkedItemsIndexesArray" + UserManager.GetStringWithUserInfoForErrorReport());
                    // Contacts not from the address book are always restored using
                    // arrayCountFromPhone, whatever type is.
                    contactsNotFromAddressBook.addAll(IntentHelper.GetAllGroupsContactsFromIntent(false, intentFromGroupsAddActivity, arrayCountFromPhone));
                    // Aliases: the adapter array is the united array, and the filtered names start
                    // as the full names.
                    forOut = unitedPhoneNumbersAndNamesArray;
                    tempOnlyNamesArray = onlyNamesArray;
                    Log.i("SimpleBlast", "finish getting: contactsNotFromAddressBook" + UserManager.GetStringWithUserInfoForErrorReport());
                } catch (Exception e) {
                    e.printStackTrace();
                    lastException=e;
                }
                // Results are handed over through the static fields, so the task returns nothing.
                return null;

            }

            @Override
            protected void onCancelled() {
                // processing stopped
                Toast.makeText(getApplicationContext(), "Action was cancelled!", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onPostExecute(Void result) {
                // all done!
                Log.i("SimpleBlast", "finish dialog" + UserManager.GetStringWithUserInfoForErrorReport());
                // The flags are missing when the loading failed before creating them.
                if (checkedItemsIndexesArray != null)
                    UpdateCounter();
                // The adapter is bound only on success. On failure the list keeps no adapter and
                // the exception message is shown in a toast.
                if (lastException==null) {
                    adapt = new CustomAdapterForContacts(mContext, forOut);
                    list.setAdapter(adapt);
                    showOrHideEmptyList();
                    // Checkboxes are restored after setAdapter, because rows must exist before
                    // their checked state can be set.
                    AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list);
                    UpdateCounter();
                }else{
                    Toast.makeText(getApplicationContext(), "Action has finished error:\n"+lastException.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    protected void onPermissionDenied() {
        // Denial takes the same exit as Back, returning to GroupsAddActivity with the data it
        // sent.
        onBackPressed();
    }

    //Context menu///////////////////////////////////////////////////////////////////
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, v.getId(), 0, "Select All");
        menu.add(0, v.getId(), 0, "Select None");
        menu.add(0, v.getId(), 0, "Cancel");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // "Cancel" matches neither branch and only closes the menu, since true is returned for
        // every item.
        if (item.getTitle().equals("Select All")) {
            SelectAllContacts();
        } else if (item.getTitle().equals("Select None")) {
            Reset();
        }
        return true;
    }

    //Selection in toolbar//////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_contacts_menu_first_new, menu);
        menuSave = menu.findItem(R.id.main_menu_save);
        menuType = menu.findItem(R.id.main_menu_type);
        final MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Each keystroke filters names and phones with two calls on the same query, then re-marks
        // the visible rows from the full flag array. An empty phone result swaps the list for the
        // empty placeholder. Returning false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                tempOnlyNamesArray = AddRecipientsController.ChangeItemsInListView(mContext, adapt, list, onlyNamesArray, newText, unitedPhoneNumbersAndNamesArray);
                tempOnlyPhonesArray = AddRecipientsController.ChangeItemsInListViewAndGetPhonesArray(mContext, adapt, list, onlyNamesArray, newText, unitedPhoneNumbersAndNamesArray);
                AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list, onlyPhonesArray, tempOnlyPhonesArray);
                if (tempOnlyPhonesArray.length == 0) {
                    emptyList.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    emptyList.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // From Ice Cream Sandwich on, expand and collapse of the search item hide and show Save
        // and Type; older versions restore them only from the close listener.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    menuSave.setVisible(false);
                    menuType.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Do something when collapsed
                    menuSave.setVisible(true);
                    menuType.setVisible(true);
                    return true;
                }
            });
        } else {
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    menuSave.setVisible(true);
                    menuType.setVisible(true);
                    return false;
                }
            });

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save returns at once. None breaks out of the switch and All is the last case, so both
        // then reach super.
        switch (item.getItemId()) {
            case R.id.main_menu_save:
                Add();
                return true;
            case R.id.main_menu_none:
                Reset();
                break;
            case R.id.main_menu_all:
                SelectAllContacts();
        }
        return super.onOptionsItemSelected(item);
    }

    private void SelectAllContacts() {
        // Every flag is set first, then every row is checked from the flags and the counter
        // refreshed.
        checkedItemsIndexesArray = AddRecipientsController.SetAllContactsSelected(checkedItemsIndexesArray);
        AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list);
        UpdateCounter();
    }

    public void Reset() {
        // The list is rebuilt for the current query before the flags are cleared; the returned
        // names are not stored, so the temp arrays keep their previous values.
        AddRecipientsController.ChangeItemsInListView(mContext, adapt, list, onlyNamesArray, searchView.getQuery().toString(), unitedPhoneNumbersAndNamesArray);
        checkedItemsIndexesArray = AddRecipientsController.ResetAllSelectedContacts(checkedItemsIndexesArray);
        UpdateCounter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_contacts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loading does not start here; it starts in onPermissionAllowed once checkPermissons
        // reports a grant.
        super.onCreate(savedInstanceState);
        activateBackMenu();
        toolbar.setNavigationIcon(R.drawable.ic_cancel);
        emptyList = (RelativeLayout) findViewById(R.id.empty_list);
        ((TextView) findViewById(R.id.no_items)).setText("No Contacts");
        checkPermissons(REQUEST_STARTADDCONTACTS);
    }

    private void UpdateCounter() {
        // Counts true flags over the whole list, so selections hidden by the search are included;
        // with three true flags the title reads "3 selected".
        int count = 0;
        for (Boolean isChecked : checkedItemsIndexesArray) {
            if (isChecked) {
                count++;
            }
        }
        toolbar.setTitle(String.valueOf(count) + " selected");
    }

    private void UpdateListView(ListView listView, String[] _onlyPhones, String[] _tempOnlyPhones, Boolean[] checkedItemsIndexesArray) {
        // Each row's checked state is rewritten from the ListView's own checked-position map;
        // positions missing from that map read as false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < listView.getCount(); i++) {
            if (checked.get(i)) {
                listView.setItemChecked(i, true);
            } else {
                listView.setItemChecked(i, false);
            }

        }
    }

    public void Add() {
        // The Boolean flags are turned into an index array, which picks the chosen names and
        // phones from the full arrays, and the group is marked for sync.
        Integer[] newCheckedItemsIndexesArray = AddRecipientsController.GetNewCheckedItemsIndexesArray(checkedItemsIndexesArray);
        Constants.isNeedToSyncGroup = true;
        Intent groupsAddIntent = new Intent(mContext, GroupsAddActivity.class);
        if (!TextInputController.IsNullOrBlank(groupID)) {
            String[] onlyNames = AddRecipientsController.GetOnlyNamesArrayOnlyWithCheckedCheckboxes(newCheckedItemsIndexesArray, onlyNamesArray);
            String[] onlyPhones = AddRecipientsController.GetOnlyPhoneNumberArrayOnlyWithCheckedCheckboxes(newCheckedItemsIndexesArray, unitedPhoneNumbersAndNamesArray, true);
            // With a group id, isDeleted is recomputed by comparing the chosen names and phones
            // with the contacts that came from the address book.
            isDeleted = AddRecipientsController.GetIsDeletedArrayAfterMakingChangesInAddContacts(onlyNames, onlyPhones, contactsFromAddressBook);
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, groupsAddIntent, onlyNames, onlyPhones, contactsNotFromAddressBook, groupTitle, groupID, isDeleted, aboutGettingContactsDetailsValue));
            contactsFromAddressBook = new ArrayList();
            contactsNotFromAddressBook = new ArrayList();
            isDeleted = new ArrayList();
            finish();
        } else {
            // Without a group id, the chosen names and phones go back with the title only, and no
            // id or isDeleted list is passed.
            startActivity(IntentHelper.PutStringArrayIntoIntent(true, groupsAddIntent, AddRecipientsController.GetOnlyNamesArrayOnlyWithCheckedCheckboxes(newCheckedItemsIndexesArray, onlyNamesArray), AddRecipientsController.GetOnlyPhoneNumberArrayOnlyWithCheckedCheckboxes(newCheckedItemsIndexesArray, unitedPhoneNumbersAndNamesArray, true), contactsNotFromAddressBook, groupTitle, aboutGettingContactsDetailsValue));
            contactsFromAddressBook = new ArrayList();
            contactsNotFromAddressBook = new ArrayList();
            isDeleted = new ArrayList();
            finish();
        }
    }

    private void showOrHideEmptyList() {
        // The empty placeholder shows only when a bound adapter has no rows; otherwise it becomes
        // INVISIBLE, unlike the search path, which uses GONE on the list.
        if (adapt != null && adapt.isEmpty()) {
            emptyList.setVisibility(View.VISIBLE);
        } else {
            emptyList.setVisibility(View.INVISIBLE);
        }
    }
}
