/*
 * Lists past blasts from BlastsController and acts on them. onCreate loads the history in the
 * background and turns each JSON object into a HistoryItem. Tapping a row loads that blast's
 * recipients and shows them in a dialog, which can send the blast again or delete it. A
 * multi-choice mode deletes all checked blasts together, and every delete ends by reloading the
 * whole history. Each network call runs in an AsyncTask, and a null or false result becomes a
 * message on the main thread.
 */
package com.telvovia.simpleblast.Activities;

import android.content.DialogInterface;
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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.telvovia.simpleblast.Activities.Base.BaseActivity;
import com.telvovia.simpleblast.Adapters.ListViewAdapterForHistory;
import com.telvovia.simpleblast.Adapters.ListViewAdapterForHistoryRecipients;
import com.telvovia.simpleblast.Controllers.BlastsController;
import com.telvovia.simpleblast.Models.HistoryItem;
import com.telvovia.simpleblast.Models.HistoryItemRecipient;
import com.telvovia.simpleblast.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The blasts sent and scheduled: a blast's recipients, deleting blasts and sending one again.
 */
public class HistoryActivity extends BaseActivity {

    private ListView historyList;
    private ListViewAdapterForHistory adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_history;
    }

    @Override
    protected int getMenuResource() {
        return R.id.nav_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ListViewAdapterForHistory(this, new ArrayList<HistoryItem>());
        historyList = (ListView) findViewById(R.id.history_list);
        historyList.setAdapter(adapter);
        // The no_items view shows whenever the list is empty, including before the first load
        // finishes.
        historyList.setEmptyView(findViewById(R.id.no_items));
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadDetailsAsync(adapter.getItem(position));
            }
        });
        historyList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(historyList.getCheckedItemCount() + " selected");
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_group_selection, menu);
                adapter.isModeOn = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Every action item deletes, because the item ID is not checked here.
                ArrayList<Integer> blastIds = new ArrayList<Integer>();
                SparseBooleanArray checked = historyList.getCheckedItemPositions();
                // Only true entries are taken, since unchecked positions can remain in the array
                // with value false.
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i))
                        blastIds.add(adapter.getItem(checked.keyAt(i)).getBlastId());
                }
                // The IDs are collected before finish, because finishing the mode clears the
                // checked positions.
                mode.finish();
                deleteAsync(blastIds);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.isModeOn = false;
            }
        });
        // Loaded once per creation; after that, only deletes reload it.
        loadHistoryAsync();
    }

    private void loadHistoryAsync() {
        showProgress(true);
        new AsyncTask<Void, Void, ArrayList<HistoryItem>>() {
            @Override
            protected ArrayList<HistoryItem> doInBackground(Void... params) {
                ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
                // Any request or parse error drops the whole result, including the items already
                // parsed.
                try {
                    JSONArray history = new JSONArray(BlastsController.GetHistory(HistoryActivity.this, 0, 0, 0));
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject item = history.getJSONObject(i);
                        // Each listed key must be present with a matching type, or
                        // getInt/getString throws and the load fails.
                        items.add(new HistoryItem(item.getInt("Id"), item.getInt("GroupId"), item.getInt("BlastId"), item.getString("Title"),
                                item.getString("BlastDetails"), item.getString("SubmitDate"), item.getString("SubmitDateString")));
                    }
                } catch (Exception e) {
                    return null;
                }
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList<HistoryItem> items) {
                showProgress(false);
                // On failure, the items already shown stay on screen.
                if (items == null) {
                    ShowInfoMessage("History is not available.");
                    return;
                }
                // The adapter's own list is refilled in place, so the adapter keeps the same list
                // object.
                adapter.historyItems.clear();
                adapter.historyItems.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void loadDetailsAsync(final HistoryItem item) {
        new AsyncTask<Void, Void, ArrayList<HistoryItemRecipient>>() {
            @Override
            protected ArrayList<HistoryItemRecipient> doInBackground(Void... params) {
                ArrayList<HistoryItemRecipient> recipients = new ArrayList<HistoryItemRecipient>();
                try {
                    // Recipients are fetched per blast using the item's group ID and blast ID.
                    JSONArray details = new JSONArray(BlastsController.GetHistoryDetails(HistoryActivity.this, item.getGroupId(), item.getBlastId()));
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject recipient = details.getJSONObject(i);
                        recipients.add(new HistoryItemRecipient(recipient.getInt("RecipientId"), recipient.getString("FullName"),
                                recipient.getString("PhoneNumber"), recipient.getString("Status")));
                    }
                } catch (Exception e) {
                    return null;
                }
                return recipients;
            }

            @Override
            protected void onPostExecute(ArrayList<HistoryItemRecipient> recipients) {
                if (recipients == null) {
                    ShowInfoMessage("Blast details are not available.");
                    return;
                }
                // The adapter is given a null click listener, so the recipient rows are only
                // shown.
                new AlertDialog.Builder(HistoryActivity.this)
                        .setTitle(item.getTitle())
                        .setAdapter(new ListViewAdapterForHistoryRecipients(HistoryActivity.this, recipients), null)
                        .setPositiveButton("Send again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(HistoryActivity.this, SendBlastActivity.class);
                                // The blast ID goes as an int and the group ID as a string,
                                // matching how groupID is read with getStringExtra elsewhere.
                                intent.putExtra("blastId", item.getBlastId().intValue());
                                intent.putExtra("groupID", item.getGroupId().toString());
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<Integer> blastIds = new ArrayList<Integer>();
                                // Delete from the dialog reuses the batch delete with a one-item
                                // list.
                                blastIds.add(item.getBlastId());
                                deleteAsync(blastIds);
                            }
                        })
                        .show();
            }
        }.execute();
    }

    private void deleteAsync(final ArrayList<Integer> blastIds) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    BlastsController.GetHistoryBlastsDelete(HistoryActivity.this, 0, blastIds);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                // The history is reloaded after a failure too, so the list shows what the server
                // now holds.
                if (!deleted)
                    ShowInfoMessage("Deleting failed.");
                loadHistoryAsync();
            }
        }.execute();
    }
}
