/*
 * Shows the user's groups, lets the user open one group to pick recipients, and starts the send
 * screen either for everyone or for the picked recipients. Groups come from the launching intent
 * when it has a "groupsCount" extra; otherwise they are loaded through GroupManager. They are
 * sorted before the adapter gets them. Tapping a group that has contacts opens
 * BlastToAllSelectContactsActivity for a result, passing the whole list. The list it returns
 * replaces `groups` and the adapter's data, so BlastToSelected reads selections from it later.
 * Whether the adapter is empty decides both the button bar and whether the options menu is
 * inflated.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telvovia.simpleblast.Activities.Base.BaseActivity;
import com.telvovia.simpleblast.Adapters.ListViewAdapterForGroupsInBlastToAll;
import com.telvovia.simpleblast.Application.SimpleblastApplication;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Helpers.IntentHelper;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.Models.Group;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;
import java.util.Collections;

public class BlastToAllActivity extends BaseActivity {

    /**
     * Raw list of Group objects, so each item is cast back with TextFormatHelper.as when read. It
     * is replaced on every RESULT_OK from the contact selection screen.
     */
    ArrayList groups;
    ListViewAdapterForGroupsInBlastToAll adapter;
    ListView list;
    Button blastAll, blastSelected;
    LinearLayout buttonsBar;
    String userID;
    boolean flag = true;
    private RelativeLayout emptyList;
    /**
     * Matched in onActivityResult to pick out results that come from the contact selection screen.
     */
    private final int REQUEST_SELECT_CONTACTS = 1;
    private MemoryCache mMemoryCache;
    /**
     * Set by showOrHideEmptyList and read by onCreateOptionsMenu. It is false when the adapter has
     * no groups, so neither the menu nor the button bar offers blasting.
     */
    boolean showOptionsMenu = true;

    /*
    * Override Methods
    * */

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_blast_to_all;
    }

    @Override
    protected int getMenuResource() {
        return R.id.nav_blast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activateBackMenu();
        TextView empty = (TextView) findViewById(R.id.no_items);
        empty.setText("No Contacts in Groups");
        emptyList = (RelativeLayout)findViewById(R.id.empty_list);
        blastAll = (Button)findViewById(R.id.button_blast_all);
        blastSelected = (Button)findViewById(R.id.button_blast_selected);
        buttonsBar = (LinearLayout)findViewById(R.id.buttons_bar);

        blastAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlastToAll();
            }
        });
        blastSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlastToSelected();
            }
        });

        // get flag from intent; it is passed on to the contact selection screen
        if (getIntent().hasExtra("flag"))
            flag = getIntent().getBooleanExtra("flag", true);

        // The user ID is only needed when groups are loaded through GroupManager instead of from
        // the intent.
        userID = UserManager.GetUserID(mContext);

        // take groups from the intent or load them if none were passed
        if (intent.hasExtra("groupsCount")) {
            groups = IntentHelper.GetGroupsFromIntentWithIDs(intent);
        } else {
            ArrayList<Group> groupData = GroupManager.GetGroupsTitlesAndIDs(userID, mContext);
            groups = new ArrayList<>(groupData);
        }
        // Collections.sort on this raw list requires Group to be Comparable. The sorted order
        // defines the row positions that the click handler later passes to
        // IntentHelper.GetFullIntent.
        Collections.sort(groups);
        mMemoryCache = ((SimpleblastApplication) (getApplication())).getCache();

        adapter = new ListViewAdapterForGroupsInBlastToAll(mContext, groups, mMemoryCache);
        list = (ListView) findViewById(R.id.groups);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes `groups` directly. This works because onActivityResult
                // hands the adapter the same list it assigns to `groups`, keeping rows and list in
                // step.
                Group group = TextFormatHelper.as(Group.class ,groups.get(position));
                // The count is queried on every tap. A group with zero contacts gets a message
                // instead of an empty selection screen.
                if (GroupManager.GetGroupContactsCount(mContext, group.GetGroupID()) > 0) {
                    Intent intent = new Intent(BlastToAllActivity.this, BlastToAllSelectContactsActivity.class);
                    // The flag is set on the base intent before GetFullIntent adds the position,
                    // group ID and the full group list. This lets the selection screen send back
                    // every group, not just the tapped one.
                    intent.putExtra("flag", flag);
                    Intent fullIntent = IntentHelper.GetFullIntent(intent, position, group.GetGroupID(), groups);
                    startActivityForResult(fullIntent, REQUEST_SELECT_CONTACTS);
                } else {
                    ShowInfoMessage("No contacts in this group.");
                }
            }
        });
        // Runs after the adapter is assigned, so the adapter null check inside cannot hide a group
        // list that is really empty.
        showOrHideEmptyList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        /*Data will be sent from activity BlastToAllSelectContactsActivity. There will be new group list with recipients.
             * We should update group list in adapter*/
        if (requestCode == REQUEST_SELECT_CONTACTS) {
            // A cancelled or other result leaves `groups` and the adapter untouched, so selections
            // made earlier survive a Back from the selection screen.
            if (resultCode == RESULT_OK) {
                groups = IntentHelper.GetGroupsFromIntentWithIDs(data);
                adapter.refreshGroups(groups);
            }
        }
    }

    /*
     *  Private Methods
     */

    /**
     * method for showing empty list for special case - no contacts in groups
     */
    private void showOrHideEmptyList() {
        // With no groups the empty view shows and showOptionsMenu turns false. The button bar then
        // becomes GONE, taking no space, and the menu is not inflated.
        if ((adapter != null && adapter.isEmpty())) {
            emptyList.setVisibility(View.VISIBLE);
            showOptionsMenu = false;
        } else {
            // INVISIBLE hides the empty view but keeps its layout space.
            emptyList.setVisibility(View.INVISIBLE);
            showOptionsMenu = true;
        }
        buttonsBar.setVisibility(showOptionsMenu ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(showOptionsMenu) {
            getMenuInflater().inflate(R.menu.menu_blast_to_all, menu);
        }
        // Returns true even when nothing was inflated.
        return true;

    }

    // run SendBlast activity with passed settings
    private void BlastToAll() {
        if (IsInternetAvailable()) {
            Intent intent = new Intent(mContext, SendBlastActivity.class);
            // No recipient IDs are sent on this path. A group ID of 0 and
            // sendBlastToSelectedRecipients false are the only extras.
            intent.putExtra("groupID", 0);
            intent.putExtra("sendBlastToSelectedRecipients", false);
            startActivity(intent);
        } else {
            ShowInfoMessage("Send Blast is not available - no internet connection.");
        }
    }

    // send blast to selected recipients
    private void BlastToSelected() {
        if (IsInternetAvailable()) {
            // Gathers selected contact IDs across every group in the current list, so picks made
            // in several groups are combined into one send. If nothing is selected, a dialog is
            // shown instead of the send screen.
            ArrayList<String> blastToAllSelectedIDs = AddRecipientsController.GetAllGroupsSelectedContactsIDs(groups);
            if (blastToAllSelectedIDs.size() > 0) {
                Intent intent = new Intent(mContext, SendBlastActivity.class);
                intent.putExtra("recipientIds", blastToAllSelectedIDs);
                intent.putExtra("sendBlastToSelectedRecipients", true);
                startActivity(intent);
            } else {
                ShowInfoDialog("Select Recipients", "To send a blast please select recipients inside groups.");
            }
        } else {
            ShowInfoMessage("Send Blast is not available - no internet connection.");
        }
    }

    /**
     * Unlike ShowInfoMessage, this shows a MaterialDialog with a title and a single Ok button.
     */
    private void ShowInfoDialog(String titleText, String contentText) {
        new MaterialDialog.Builder(this)
                .title(titleText)
                .content(contentText)
                .positiveText("Ok")
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_blast_to_all:
                BlastToAll();
                break;
            case R.id.main_menu_blast_to_selected:
                BlastToSelected();
                break;
        }
        // Both blast items still fall through to the superclass, which sees every selected item.
        return super.onOptionsItemSelected(item);
    }
}
