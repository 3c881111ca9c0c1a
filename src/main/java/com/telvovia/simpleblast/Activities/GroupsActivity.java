/*
 * Home screen that shows the user's groups in a grid, with images taken from the application's
 * memory cache. Tapping a group opens GroupDialog. A multi-choice mode deletes the checked groups
 * in the background, and the add button opens GroupsAddActivity. Each onResume reloads the groups
 * from GroupManager; when Constants asks for a sync, it clears both flags and syncs once the
 * contacts permission is granted. The sync and the editor both go through checkPermissons, and
 * onPermissionAllowed tells them apart by permissionCode.
 */
package com.telvovia.simpleblast.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvovia.simpleblast.Activities.Base.BasePermissionActivity;
import com.telvovia.simpleblast.Adapters.GroupAdapter;
import com.telvovia.simpleblast.Application.SimpleblastApplication;
import com.telvovia.simpleblast.Dialogs.GroupDialog;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Managers.AppPreferenceManager;
import com.telvovia.simpleblast.Managers.GroupManager;
import com.telvovia.simpleblast.Models.Group;
import com.telvovia.simpleblast.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Home screen: the grid of the user's groups. Groups are synchronized with the server after log in
 * and after a group is saved.
 */
public class GroupsActivity extends BasePermissionActivity {

    private GridView groupsGrid;
    private GroupAdapter adapter;
    private MemoryCache memoryCache;
    /**
     * ID of the group to open in the editor. It is set through setGroupId, read in
     * onPermissionAllowed and then cleared, and it is null for a new group.
     */
    private String groupId;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_groups;
    }

    @Override
    protected int getMenuResource() {
        return R.id.nav_groups;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memoryCache = ((SimpleblastApplication) getApplication()).getCache();
        // The adapter starts empty; loadGroups in onResume fills it.
        adapter = new GroupAdapter(this, new ArrayList<Group>(), memoryCache);

        groupsGrid = (GridView) findViewById(R.id.groups_grid);
        groupsGrid.setAdapter(adapter);
        groupsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = (Group) adapter.getItem(position);
                // The group's bitmap is looked up in the shared cache by its group ID.
                new GroupDialog(GroupsActivity.this, group, memoryCache.getBitmapFromMemCache(group.GetGroupID())).show();
            }
        });
        groupsGrid.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(groupsGrid.getCheckedItemCount() + " selected");
                // Redraws the cells so the adapter can show the new checked state.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_group_selection, menu);
                // isModeOn tells the adapter that selection is active; onDestroyActionMode resets
                // it.
                adapter.isModeOn = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False because the menu needs no update after it is created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() != R.id.menu_delete_btn)
                    return false;
                ArrayList<Group> selected = new ArrayList<Group>();
                // The array can keep positions whose value turned false after unchecking, so only
                // true entries are taken.
                SparseBooleanArray checked = groupsGrid.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i))
                        selected.add((Group) adapter.getItem(checked.keyAt(i)));
                }
                // The groups are collected before finishing the mode, because finishing it clears
                // the checked positions.
                mode.finish();
                deleteGroupsAsync(selected);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.isModeOn = false;
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so onPermissionAllowed opens the editor for a new group.
                groupId = null;
                checkPermissons(REQUEST_STARTADDCONTACTS);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made in the editor show up on return.
        loadGroups();
        if (Constants.isNeedToSyncGroupsAfterLogin() || Constants.isNeedToSyncGroups()) {
            // Both flags are cleared before the permission request, so a later resume does not
            // request another sync.
            Constants.setNeedToSyncGroupsAfterLogin(false);
            Constants.setNeedToSyncGroups(false);
            checkPermissons(REQUEST_SYNCCONTACTS);
        }
    }

    private void loadGroups() {
        adapter.refreshGroups(GroupManager.LoadAllGroupsToDisplay(this));
    }

    private void synchronizeGroupsAsync() {
        showProgress(true);
        // The exception is returned instead of thrown, so onPostExecute can report it on the main
        // thread.
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    GroupManager.SynchronizeGroups(GroupsActivity.this);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                showProgress(false);
                if (e != null)
                    ShowInfoMessage("Synchronization failed.");
                // The cached images are updated from the groupsImagesForUpdate set even when the
                // sync failed, and a missing set counts as empty; the grid is reloaded afterwards.
                adapter.updateCache(AppPreferenceManager.getPrefs(GroupsActivity.this).getStringSet("groupsImagesForUpdate", new HashSet<String>()));
                loadGroups();
            }
        }.execute();
    }

    private void deleteGroupsAsync(final ArrayList<Group> groups) {
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    // The first exception ends the loop, so the groups after it are not deleted.
                    for (Group group : groups) {
                        // A group whose ID is "0" goes to DeleteNotSavedOnServerGroup; any other
                        // ID goes to DeleteGroup.
                        if (group.GetGroupID().equals("0"))
                            GroupManager.DeleteNotSavedOnServerGroup(group.GetGroupID(), GroupsActivity.this);
                        else
                            GroupManager.DeleteGroup(group.GetGroupID(), GroupsActivity.this);
                    }
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e != null)
                    ShowInfoMessage("Group deleting failed.");
                // Reloaded even after a failure, so groups deleted before the error leave the
                // grid.
                loadGroups();
            }
        }.execute();
    }

    @Override
    protected void onPermissionAllowed() {
        // The sync request from onResume runs the sync; any other granted request opens the
        // editor.
        if (permissionCode == REQUEST_SYNCCONTACTS) {
            synchronizeGroupsAsync();
            return;
        }
        Intent intent = new Intent(this, GroupsAddActivity.class);
        // An existing group's ID goes in the groupID extra; a new group gets removeTempImage
        // instead.
        if (groupId != null)
            intent.putExtra("groupID", groupId);
        else
            intent.putExtra("removeTempImage", true);
        // Cleared so the next add does not reuse this ID.
        groupId = null;
        // onResume reloads the grid when the editor returns.
        startActivityForResult(intent, REQUEST_UPDATE_GROUPS);
    }

    @Override
    protected void onPermissionDenied() {
        ShowInfoMessage(getString(R.string.contacts_disabled_error));
    }
}
