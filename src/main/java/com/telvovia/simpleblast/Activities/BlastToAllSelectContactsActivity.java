/*
 * Lets the user tick contacts of one group and returns the whole group list, updated with those
 * ticks, to the caller. Each onResume runs LoadContactsTask, which reads the groups and group ID
 * from the launching intent and loads that group's contacts. It also rebuilds
 * checkedItemsIndexesArray from the selections already stored in the groups. onPostExecute then
 * fills the adapter and restores checkmarks. checkedItemsIndexesArray follows the full
 * groupContacts list, while a search can make the adapter show a shorter list, so selections are
 * matched across the two by phone number. Add writes the ticks into the groups and finishes with
 * RESULT_OK.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.telvovia.simpleblast.Activities.Base.BaseActivity;
import com.telvovia.simpleblast.Adapters.CustomAdapterForGroupContacts;
import com.telvovia.simpleblast.Application.SimpleblastApplication;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;
import java.util.List;

public class BlastToAllSelectContactsActivity extends BaseActivity {

    ListView list;
    /**
     * groupContacts holds every contact of the group. tempContactsArray is what the adapter shows:
     * the same object after loading, and a replacement list while searching.
     */
    ArrayList groupContacts, groups, tempContactsArray;
    CustomAdapterForGroupContacts adapter;
    /**
     * Stays empty until the background task reads the "groupID" extra.
     */
    String groupID = "";
    SearchView searchView;
    MenuItem menuSave;
    MenuItem menuType;
    boolean flag = true;
    /**
     * One entry per contact in groupContacts, true when selected. It is null until
     * LoadContactsTask's background step assigns it.
     */
    Boolean[] checkedItemsIndexesArray;
    private RelativeLayout emptyList;
    private MemoryCache mMemoryCache;

    private static final String CHECKED_ITEMS = "checked_items";
    private static final String TEMP_CONTACTS = "temp_contacts";

    /*
    * Override Methods
    * */

    /*Set context menu for selecting contacts*/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // All three entries share the view's ID, so onContextItemSelected tells them apart only by
        // title. "Cancel" matches neither branch and just closes the menu.
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Select All");
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Select None");
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Cancel");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle().equals("Select All")) {
            All();
        } else if (item.getTitle().equals("Select None")) {
            Reset();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_contacts_menu_first_new, menu);
        // Kept so these items can be hidden while search is expanded and shown again when it
        // closes.
        menuSave = menu.findItem(R.id.main_menu_save);
        menuType = menu.findItem(R.id.main_menu_type);
// Search Menu
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Builds the displayed list for the query from groupContacts and shows it.
                // groupContacts itself is kept whole so index-based selection still lines up.
                tempContactsArray = AddRecipientsController.ChangeItemsInListView(mContext, adapter, list, newText, groupContacts);
                adapter.updateRecipientsList(tempContactsArray);

                // Row positions in the search result differ from indexes in
                // checkedItemsIndexesArray, so selected contacts are matched by phone number. For
                // example, if contact 5 is selected and the search shows it at row 0, row 0 is
                // checked.
                List<String> groupContactsIDs = new ArrayList<>();
                for (int i = 0; i < groupContacts.size(); i++) {
                    if (checkedItemsIndexesArray[i]) {
                        groupContactsIDs.add(TextFormatHelper.as(Contact.class ,groupContacts.get(i)).GetContactPhoneNumber());
                    }
                }
                for (int i = 0; i < tempContactsArray.size(); i++) {
                    if (groupContactsIDs.contains(TextFormatHelper.as(Contact.class ,tempContactsArray.get(i)).GetContactPhoneNumber())) {
                        list.setItemChecked(i, true);
                    } else {
                        list.setItemChecked(i, false);
                    }
                }
                // An empty search result swaps the list for the empty view.
                if (tempContactsArray.size() == 0) {
                    emptyList.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    emptyList.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the SearchView to apply its default handling.
                return false;
            }

        });

        // From API 14 on, expanding and collapsing the search item toggles Save and Type and
        // restores checks. Older versions use the SearchView close listener instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    menuSave.setVisible(true);
                    menuType.setVisible(true);
                    // Reapplies checkmarks by position from the full-list array once search
                    // closes.
                    AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list);
                    return true; // Return true to collapse action view

                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    menuSave.setVisible(false);
                    menuType.setVisible(false);
                    return true; // Return true to expand action view
                }
            });
        } else {
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    menuSave.setVisible(true);
                    menuType.setVisible(true);
                    AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list);
                    // Returning false lets the SearchView carry out its normal close.
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The items are shown again on both paths. With search closed the screen finishes without
        // setting a result, so BlastToAllActivity keeps its old groups. With search open, Back
        // only collapses it.
        menuSave.setVisible(true);
        menuType.setVisible(true);
        if (searchView.isIconified()) {
            finish();
        } else {
            searchView.onActionViewCollapsed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_all:
                All();
                break;
            case R.id.main_menu_none:
                Reset();
                break;
            case R.id.main_menu_save:
                Add();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activateBackMenu();
        toolbar.setNavigationIcon(R.drawable.ic_cancel);
        // The real ID arrives only later, in LoadContactsTask.
        groupID = "";
        if(intent.hasExtra("flag")) {
            flag = getIntent().getBooleanExtra("flag", true);
        }

        list = (ListView) findViewById(R.id.contacts_list);
        emptyList = (RelativeLayout)findViewById(R.id.empty_list);
        TextView empty = (TextView) findViewById(R.id.no_items);
        empty.setText("No Contacts");
        // The adapter starts on an empty list, and onPostExecute fills it after the background
        // load.
        tempContactsArray = new ArrayList();
        mMemoryCache = ((SimpleblastApplication) (getApplication())).getCache();
        adapter = new CustomAdapterForGroupContacts(mContext, tempContactsArray, mMemoryCache);
        list.setAdapter(adapter);
        // Shows the empty view at once, since nothing has loaded yet.
        showOrHideEmptyList();
    }

    /*
    * Override methods
    * */

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_blast_to_all_select_contacts;
    }

    @Override
    protected int getMenuResource() {
        return R.id.nav_blast;
    }

    @Override
    protected void onResume() {
        Log.i("Launch", "onResume");
        super.onResume();
        // Contacts and selections are reloaded on every resume. Ticks not yet saved through Add
        // are therefore rebuilt from the groups in the intent.
        LoadContactsTask loadContactsTask = new LoadContactsTask();
        loadContactsTask.execute();
    }

    /* UI helper methods
     * */

    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        LoadContactsTask() {
            // Progress is shown when the task is constructed on the calling thread. It is hidden
            // at the end of onPostExecute.
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            /*
             * Get group data
             */
            groups = new ArrayList(IntentHelper.GetGroupsFromIntentWithIDs(intent));
            // get groupId
            groupID = intent.getStringExtra("groupID");
            // get groupContacts
            groupContacts = GroupManager.GetGroupContactsNew(mContext, groupID);
            if (groupContacts.size() == 0) {
                ShowInfoMessage("No contacts in this group.");
            }
            // This is the same list object as groupContacts, not a copy, until a search assigns a
            // new list.
            tempContactsArray = groupContacts;

            /*
             * Selection of contacts
             */
            checkedItemsIndexesArray = AddRecipientsController.GetSelectedContactsIndexes(groups, groupID, tempContactsArray.size(), tempContactsArray);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Multiple choice mode must be set before checks are applied, because ListView ignores
            // setItemChecked when the choice mode is none.
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            adapter.updateRecipientsList(tempContactsArray);
            showOrHideEmptyList();
            AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position refers to the displayed, possibly filtered, list.
                    // UpdateSelectedItemsList gets both the full and the displayed lists, and its
                    // returned array replaces the current one before the count refreshes.
                    checkedItemsIndexesArray = AddRecipientsController.UpdateSelectedItemsList(position, groupContacts, tempContactsArray, checkedItemsIndexesArray);
                    UpdateCounter();
                }
            });
            list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    UpdateListView(list);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            UpdateCounter();
            showProgress(false);
        }
    }

    /**
     * Counts true entries in the full-list array, so ticks outside the current search still count.
     * For example, {true, false, true} gives "2 selected".
     */
    private void UpdateCounter() {
        int counter = 0;
        for (Boolean b : checkedItemsIndexesArray) {
            if (b) counter++;
        }
        toolbar.setTitle(String.valueOf(counter) + " selected");
    }

    /**
     * Reasserts each row's checked state from the ListView's own checked positions. Positions
     * missing from the sparse array read as unchecked.
     */
    private void UpdateListView(ListView list) {
        SparseBooleanArray booleanCheckedItems = list.getCheckedItemPositions();

        for (int i = 0; i < list.getCount(); i++) {
            if (booleanCheckedItems.get(i)) {
                list.setItemChecked(i, true);
            } else {
                list.setItemChecked(i, false);
            }
        }
    }

    public void Reset() {
        // The array is sized to the whole group, not the displayed list, and its values are
        // applied to list rows by position.
        checkedItemsIndexesArray = AddRecipientsController.GetEmptyCheckedItemsIndexesArray(groupContacts.size());
        AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list);
        UpdateListView(list);
        UpdateCounter();
    }

    public void All() {
        // Unlike Reset, this does not call UpdateListView afterwards.
        checkedItemsIndexesArray = AddRecipientsController.GetFullCheckedItemsIndexesArray(groupContacts.size());
        AddRecipientsController.SetCheckedCheckboxesForContactsInListView(checkedItemsIndexesArray, list);
        UpdateCounter();
    }

    public void Add() {
        // Merges the ticks into the entry for groupID in the group list. The whole list then goes
        // into the result that BlastToAllActivity reads in onActivityResult.
        groups = GroupManager.AddSelectedContactsToGroup(groups, groupContacts, checkedItemsIndexesArray, groupID);
        // A fresh Intent carries the result, separate from the activity's launching intent.
        Intent intent = new Intent();
        IntentHelper.GetIntentForBlastToAllActivityNewFromSelectedContactsWithIDs(intent, groups);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * method for showing empty list for special case - no contacts in group
     */
    private void showOrHideEmptyList() {
        // Decided by what the adapter holds right now. INVISIBLE keeps the view's layout space.
        if (adapter != null && adapter.isEmpty()) {
            emptyList.setVisibility(View.VISIBLE);
        } else {
            emptyList.setVisibility(View.INVISIBLE);
        }
    }
}
