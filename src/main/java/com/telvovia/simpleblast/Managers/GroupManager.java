/*
 * Keeps a user's contact groups in step across three places: the local SQLite tables, the server,
 * and photo files in the app's files directory. Local actions write the database first: a new
 * group is stored with GroupId "0", an edit stamps the current time, and a delete sets IsDeleted.
 * SynchronizeGroups then runs four passes in a fixed order: send unsent groups, push deletions,
 * pull server groups the device lacks, and push every group the server lists as out of date. Each
 * server reply goes through GetGroupFromJSON, and then through ResaveGroup or SaveGroupsFromJSON.
 * Shared state outside the tables is the Constants.isChanged flag, which picks the edit path, and
 * the "groupsImagesForUpdate" preference set.
 */
package com.telvovia.simpleblast.Managers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.telvovia.simpleblast.Activities.Base.BaseActivity;
import com.telvovia.simpleblast.Application.SimpleblastApplication;
import com.telvovia.simpleblast.Controllers.AddRecipientsController;
import com.telvovia.simpleblast.Controllers.EnvironmentChecker;
import com.telvovia.simpleblast.Controllers.TextInputController;
import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.Constants;
import com.telvovia.simpleblast.Helpers.MemoryCache;
import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;
import com.telvovia.simpleblast.Helpers.RequestHelper;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Helpers.SQLDBOpenHelper;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Helpers.TimeHelper;
import com.telvovia.simpleblast.Helpers.Utils;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.Models.Group;
import com.telvovia.simpleblast.Models.PhoneContact;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.acra.ErrorReporter;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main class of all managers which works with groups.
 * This manager contains: create new group, edit exists group,
 * delete selected group, synchronize all local groups with server,
 * save and get group photo, get group by id from server or/and local database...
 */
public class GroupManager {

    /**
     * This method updates group photo updation status when one of devices did some changes
     * with group photo.
     *
     * @param context : context of current activity
     * @param status  : group photo updation status
     * @param groupID : group_id
     */
    public static void UpdateGroupPhotoUpdationStatus(Context context, String status,
                                                      String groupID) {
        // Only the IsNeedToUpdatePhoto column is written. GroupsSynchronization passes "" after
        // each update request, and on its next run it reads null or "" as a reason to mark that
        // group's photo for syncing.
        ContentValues contentGroupValues = new ContentValues();

        contentGroupValues.put("IsNeedToUpdatePhoto", status);
        DBWritableManager.UpdateGroupAfterEditGroup(context, contentGroupValues, groupID);
    }

    /**
     * This method creates new group if trimmed group name is valid and
     * group with the same title doesn't exist.
     *
     * @param context        : context of current activity
     * @param GroupName      : group name
     * @param phoneContacts  : array of phone contacts
     * @param contactsFromDB : array of contact from db
     * @return response status code
     */
    public static Integer AddNewGroup(Context context, String GroupName, ArrayList phoneContacts,
                                      ArrayList contactsFromDB) {
        // The name is checked for validity before it is trimmed. An invalid name returns
        // GroupNameIsEmpty, and nothing is written to the database.
        if (TextInputController.IsGroupNameValid(GroupName)) {
            GroupName = TextFormatHelper.TrimString(GroupName);
            String timestamp;

            // The trimmed name is passed upper-cased, together with the current user id. Any
            // returned row counts as a clash, whatever group it belongs to.
            Cursor SimilarGroupNames = DBReadableManager.SelectSimilarGroupName(context,
                    GroupName.toUpperCase(),
                    UserManager.GetUserID(context));

            // The cursor is closed on both branches before the method can return, so the early
            // AlreadyExist exit leaves no cursor open.
            if (SimilarGroupNames.getCount() == 0) {//Нет одинаковых имен групп
                SimilarGroupNames.close();
            } else {//Имена одинаковые
                SimilarGroupNames.close();
                return ResponseHelper.ResponseStatus.AlreadyExist.getCode();
            }

            // The phone contacts and database contacts are merged into a single list by
            // AddRecipientsController. Every element of that list is later read as a Contact.
            ArrayList phoneAndDBUnitedContacts = new ArrayList(AddRecipientsController.
                    UniteAllContactObjectsInOneArrayList(phoneContacts, contactsFromDB));

            // One timestamp is taken here and shared by the group row and every contact row saved
            // with it.
            timestamp = String.valueOf(TimeHelper.GetCurrentTime());
            FileInputStream in;
            // A temp photo that is missing or can't be decoded only prints a stack trace. Group
            // creation goes on without it.
            try {
                in = context.openFileInput("tempGroupMainPhoto.jpg");
                BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Save new group with zero groupID
            SaveNewGroupBeforeResponse(context, GroupName, timestamp, phoneAndDBUnitedContacts);

            // Ok here means the group is stored only locally, under GroupId "0". The server first
            // sees it when CreateAllNewGroups runs during SynchronizeGroups.
            return ResponseHelper.ResponseStatus.Ok.getCode();


        } else {
            return ResponseHelper.ResponseStatus.GroupNameIsEmpty.getCode();
        }
    }

    /**
     * This method add some contacts to group from CreateNewContactsGroup activity
     *
     * @param groupsTitlesIDs      : group title and id
     * @param phoneContactsList    : array of phone contacts
     * @param selectedContactsList : array of selected contacts
     * @param groupID              : group_id
     * @return array of group which contains new added group
     */
    public static ArrayList AddSelectedContactsToGroup(ArrayList groupsTitlesIDs, ArrayList phoneContactsList,
                                                       Boolean[] selectedContactsList, String groupID) {
        // selectedContactsList is read in parallel with phoneContactsList, index by index. For
        // example, flags [true, false, true] pick elements 0 and 2. The contact list must be at
        // least as long as the flag array, and a null flag throws on toString.
        ArrayList trueSelectedContacts = new ArrayList();
        for (int i = 0; i < selectedContactsList.length; i++) {
            if (selectedContactsList[i].toString().equals("true")) {
                trueSelectedContacts.add(phoneContactsList.get(i));
            }
        }

        // Every group whose id equals groupID has its contacts cleared and replaced with the
        // picked list. If several groups match, they all share the same list instance. The
        // caller's list is changed in place and then returned.
        for (int i = 0; i < groupsTitlesIDs.size(); i++) {
            if (TextFormatHelper.as(Group.class, groupsTitlesIDs.get(i)).GetGroupID().equals(groupID)) {
                TextFormatHelper.as(Group.class, groupsTitlesIDs.get(i)).ClearContacts();
                TextFormatHelper.as(Group.class, groupsTitlesIDs.get(i)).SetGroupContacts(trueSelectedContacts);
            }
        }
        return groupsTitlesIDs;

    }

    /**
     * This method gets all group titles and ids from local database.
     *
     * @param UserID  : user id
     * @param context : context of current activity
     * @return array of groups titles and ids
     */
    public static ArrayList GetGroupsTitlesAndIDs(String UserID, Context context) {
        ArrayList allGroupsTitlesIDs = new ArrayList();

        // The loop reads a row before it first moves the cursor. It therefore relies on the cursor
        // arriving already positioned on its first row.
        Cursor GroupsIDsFromDB = DBReadableManager.GetGroupIdAndTitle(context, UserID);
        if (GroupsIDsFromDB.getCount() > 0) {
            for (int i = 0; i < GroupsIDsFromDB.getCount(); i++) {
                // Rows whose GroupId is "0" belong to groups not yet created on the server, and
                // they are left out of the result. Each kept Group receives "false" as its first
                // constructor argument.
                if (!GroupsIDsFromDB.getString
                        (GroupsIDsFromDB.
                                getColumnIndex("GroupId")).
                        equals("0")) {
                    allGroupsTitlesIDs.
                            add(new Group("false", GroupsIDsFromDB.getString
                                    (GroupsIDsFromDB.
                                            getColumnIndex("GroupId")),
                                    GroupsIDsFromDB.getString
                                            (GroupsIDsFromDB.
                                                    getColumnIndex("Title"))));
                }
                // The cursor advances outside the if, so a skipped "0" row still moves the loop on
                // to the next row.
                GroupsIDsFromDB.moveToNext();
            }
            // The raw list is sorted by Group's own natural ordering, which the Group model
            // defines.
            Collections.sort(allGroupsTitlesIDs);
            GroupsIDsFromDB.close();
        } else {
            GroupsIDsFromDB.close();
        }
        return allGroupsTitlesIDs;
    }

    /**
     * This method gets group contacts from local database.
     *
     * @param context : context of current activity
     * @param GroupId : group_id
     * @return an array of group contacts
     */
    public static ArrayList GetGroupContactsNew(Context context, String GroupId) {
        ArrayList GroupContactsFromDB = new ArrayList();
        // The database is queried directly rather than through DBReadableManager. Only rows with
        // the given GroupId whose IsDeleted column equals the string "7" are returned.
        SQLiteDatabase db = SQLDBOpenHelper.OpenReadableDB(context);
        Cursor GetGroupContacts = db.rawQuery("SELECT * FROM contacts WHERE GroupId=? AND IsDeleted=?",
                new String[]{GroupId, "7"});
        for (int i = 0; i < GetGroupContacts.getCount(); i++) {
            GetGroupContacts.moveToPosition(i);
            // Columns are read by position (1, 2, 4 and 5), not by name. Any change to the
            // contacts table's column order would change which values reach the Contact
            // constructor.
            GroupContactsFromDB.add(new Contact(GetGroupContacts.getString(1), GetGroupContacts.getString(2), GetGroupContacts.getString(4),
                    GetGroupContacts.getString(5)));
        }
        // The result is ordered by Contact's natural ordering before it is returned.
        Collections.sort(GroupContactsFromDB);
        GetGroupContacts.close();

        return GroupContactsFromDB;
    }

    /**
     * This method saves new group in local database before response from server.
     *
     * @param context     : context of current activity
     * @param GroupName   : group name
     * @param timestamp   : group timestamp
     * @param GroupMember : array of group contacts
     */
    private static void SaveNewGroupBeforeResponse(Context context, String GroupName, String timestamp, ArrayList GroupMember) {
        ContentValues contentGroupValues = new ContentValues();

        // GroupId "0" marks the group as not yet on the server. CreateAllNewGroups looks for such
        // rows, and ResaveGroup later writes the server id in its place.
        contentGroupValues.put("GroupId", "0");
        contentGroupValues.put("IsDeleted", ResponseHelper.ResponseStatus.IsNotDeleted.getCode());
        contentGroupValues.put("TimeStamp", timestamp);
        contentGroupValues.put("Title", GroupName);
        contentGroupValues.put("UserId", UserManager.GetUserID(context));

        DBWritableManager.AddNewGroup(context, contentGroupValues);

        for (int i = 0; i < GroupMember.size(); i++) {
            ContentValues contentContactValues = new ContentValues();

            // Contacts are also tagged with GroupId "0". CreateAllNewGroups reads them back by
            // that tag, and ResaveGroup removes every "0" row once a reply has been saved.
            contentContactValues.put("GroupId", "0");
            contentContactValues.put("IsDeleted", ResponseHelper.ResponseStatus.IsNotDeleted.getCode());
            contentContactValues.put("TimeStamp", timestamp);
            contentContactValues.put("PhoneNumber", TextFormatHelper.as(Contact.class, GroupMember.get(i)).GetContactPhoneNumber());
            contentContactValues.put("FullName", TextFormatHelper.as(Contact.class, GroupMember.get(i)).GetContactName());
            // The local ContactId is just the contact's position in the merged list (0, 1, 2 and
            // so on). The server's recipient ids replace it after ResaveGroup runs.
            contentContactValues.put("ContactId", i);

            DBWritableManager.AddNewGroupRecipient(context, contentContactValues);
        }
    }

    /**
     * This method re-saves inputted group in local database after response from server.
     *
     * @param group             : group
     * @param context           : context of current activity
     * @param IsGroupAlreadyGot : true - if group is already exist in local database;
     *                          false - if it's new group
     */
    private static void ResaveGroup(Group group, Context context, Boolean IsGroupAlreadyGot) {
        // A null group, as GetGroupFromJSON returns for a group the server reports deleted, makes
        // this method do nothing.
        if (group != null) {
            try {
                ContentValues contentGroupValues = new ContentValues();

                contentGroupValues.put("TimeStamp", group.GetGroupTimestamp());
                contentGroupValues.put("Title", group.GetGroupTitle());
                contentGroupValues.put("IsDeleted", group.GetGroupStatus());

                // For a new group, UpdateNearlyAddedGroup writes the row together with the
                // server's GroupId. For an existing group, the row is updated by its id and
                // GroupId is left as it is.
                if (!IsGroupAlreadyGot) {

                    contentGroupValues.put("GroupId", group.GetGroupID());
                    DBWritableManager.UpdateNearlyAddedGroup(context, contentGroupValues);

                } else {
                    //Если мы редактируем существующую группу...

                    DBWritableManager.UpdateGroupAfterEditGroup(context, contentGroupValues, group.GetGroupID());

                }

                // Contact rows are replaced wholesale: first those of this group, then every row
                // still tagged "0". Only after that are the reply's contacts inserted. Inserting
                // before deleting would leave duplicate rows.
                DBWritableManager.DeleteGroupContactsFromDB(context, group.GetGroupID());

                DBWritableManager.DeleteGroupContactsFromDB(context, "0");

                ArrayList GroupContacts = group.GetGroupContacts();
                if (GroupContacts.size() > 0) {
                    for (int x = 0; x < GroupContacts.size(); x++) {
                        ContentValues contentContactValues = new ContentValues();

                        contentContactValues.put("FullName", TextFormatHelper.as(Contact.class, GroupContacts.get(x)).GetContactName());
                        contentContactValues.put("PhoneNumber", TextFormatHelper.as(Contact.class, GroupContacts.get(x)).GetContactPhoneNumber());
                        contentContactValues.put("TimeStamp", TextFormatHelper.as(Contact.class, GroupContacts.get(x)).GetContactTimestamp());
                        contentContactValues.put("IsDeleted", TextFormatHelper.as(Contact.class, GroupContacts.get(x)).GetContactStatus());
                        contentContactValues.put("ContactId", TextFormatHelper.as(Contact.class, GroupContacts.get(x)).GetContactID());

                        // Each inserted contact row is tagged with the group's server id, not with
                        // the id the contact object carries.
                        contentContactValues.put("GroupId", group.GetGroupID());

                        DBWritableManager.AddNewGroupRecipient(context, contentContactValues);

                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                Log.i("SimpleBlast", "CreateAllNewGroups -> ResaveGroup -> Error" +
                        UserManager.GetStringWithUserInfoForErrorReport());
                Log.d("SimpleBlast", "CreateAllNewGroups -> ResaveGroup -> Error" +
                        UserManager.GetStringWithUserInfoForErrorReport());
                new Runnable() {
                    public void run() {
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }.run();
            }
        }
    }

    /**
     * This method re-saves new created group in local database.
     *
     * @param context             : context of current activity
     * @param response            : JSON response string from server
     * @param IsGroupAlreadyGot   : true - if group is already exist in local database;
     *                            false - if it's new group
     * @param isNeedToReloadPhoto : true - if need to reload photo
     * @return true - if group was successfully re-saved
     * @throws SimpleBlastInternalException
     */
    private static Boolean ReSaveNewGroupAfterResponse(Context context, String response, Boolean IsGroupAlreadyGot,
                                                       Boolean isNeedToReloadPhoto) throws SimpleBlastInternalException {
        // A reply of "false", or one containing the timeout text, returns false and leaves the
        // database untouched.
        if (!response.equals("false") && !response.contains("error connecting: Timeout expired.")) {
            try {
                Group addedGroup = null;
                // The reply must be a single JSON object. A parse failure is reported, and the
                // method returns false.
                JSONObject groupObject = new JSONObject(response);
                addedGroup = GetGroupFromJSON(groupObject,
                        isNeedToReloadPhoto,
                        context);
                ResaveGroup(addedGroup, context, IsGroupAlreadyGot);
                // The method also returns true when the reply describes a deleted group. In that
                // case GetGroupFromJSON has already removed the local data, and ResaveGroup
                // receives null and does nothing.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("SimpleBlast", "SynchronizeLocalGroups -> " +
                        "GroupsSynchronization -> ReSaveNewGroupAfterResponse -> ResaveGroup -> Error" +
                        UserManager.GetStringWithUserInfoForErrorReport());
                new Runnable() {
                    public void run() {
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }.run();
            }
        }
        return false;
    }

    /**
     * This method gets group contacts count from local database.
     *
     * @param context : context of current activity
     * @param groupID : group_id
     * @return group contacts count
     */
    public static int GetGroupContactsCount(Context context, String groupID) {
        Cursor GroupContactsCount = DBReadableManager.GetEditableGroupUnitedContactsCountFromDB(context, groupID);
        // The Size column is read from the cursor as returned, without any move. The cursor must
        // therefore already be on a row.
        int count = GroupContactsCount.getInt(GroupContactsCount.getColumnIndex("Size"));
        GroupContactsCount.close();
        return count;
    }

    /**
     * This method gets all existed groups from local database.
     *
     * @param context : context of current activity
     * @return not deleted groups sorted by title
     */
    public static ArrayList<Group> LoadAllGroupsToDisplay(Context context) {
        ArrayList<Group> allGroups = new ArrayList<Group>();
        Cursor GroupsFromDB = DBReadableManager.GetUserGroupsInfoWithoutContacts(context,
                UserManager.GetUserID(context));
        if (GroupsFromDB.getCount() > 0) {
            for (int i = 0; i < GroupsFromDB.getCount(); i++) {
                // Only rows whose IsDeleted text equals the IsNotDeleted code are kept. Other rows
                // are skipped, but the cursor still advances past them.
                if (GroupsFromDB.getString(GroupsFromDB.getColumnIndex("IsDeleted")).
                        equals(ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString())) {
                    Group currentGroup = new Group(GroupsFromDB.getString(GroupsFromDB.getColumnIndex("IsDeleted")),
                            GroupsFromDB.getString(GroupsFromDB.getColumnIndex("GroupId")),
                            GroupsFromDB.getString(GroupsFromDB.getColumnIndex("Title")));
                    Log.i("SimpleBlast", "LoadAllGroupsToDisplay -> " +
                            currentGroup.GetGroupID() + ", " + currentGroup.GetGroupTitle() + ", " +
                            UserManager.GetStringWithUserInfoForErrorReport());
                    allGroups.add(currentGroup);
                }

                GroupsFromDB.moveToNext();
            }
        }
        GroupsFromDB.close();
        // Groups are sorted by title, ignoring case. For example, "beta" and "Alpha" come out as
        // "Alpha", "beta". A null title would throw inside the comparator.
        Collections.sort(allGroups, new Comparator<Group>() {
            @Override
            public int compare(final Group object1, final Group object2) {
                return object1.GetGroupTitle().compareToIgnoreCase(object2.GetGroupTitle());
            }
        });
        return allGroups;
    }

    /**
     * This method gets all existed groups count from local database.
     *
     * @param context : context of current activity
     * @return : count of groups
     */
    public static Integer GetGroupsToDisplayCount(Context context) {
        Cursor GroupsCount = DBReadableManager.GetUserGroupsInfoWithoutContacts(context,
                UserManager.GetUserID(context));
        // The count covers every row the query returns. No IsDeleted filter is applied here,
        // unlike LoadAllGroupsToDisplay.
        int size = GroupsCount.getCount();
        GroupsCount.close();
        return size;
    }

    /**
     * This method gets title of editable group from local database.
     *
     * @param GroupId : group_id
     * @param context : context of current activity
     * @return group title
     */
    public static String GetTitleOfEditableGroup(String GroupId, Context context) {
        Cursor TitleOfEditableGroup = DBReadableManager.GetTitleOfEditableGroupFromDB(context, GroupId);
        // The title is read without moving the cursor. The query's cursor must arrive on a row, or
        // getString fails.
        String TitleOfGroup = TitleOfEditableGroup.getString(TitleOfEditableGroup.getColumnIndex("Title"));
        TitleOfEditableGroup.close();
        return TitleOfGroup;
    }

    /**
     * This method gets all contacts of the group from local database.
     *
     * @param context : context of current activity
     * @param GroupId : group_id
     * @return : array of contacts
     */
    public static ArrayList GetEditableGroupUnitedContacts(Context context, String GroupId) {
        Cursor EditableUnitedContacts = DBReadableManager.GetEditableGroupUnitedContactsFromDB(context, GroupId);
        ArrayList UnitedContacts = new ArrayList();
        // moveToFirst returns false on an empty cursor, so an empty group gives an empty list
        // instead of a read error.
        if (EditableUnitedContacts.moveToFirst()) {
            do {
                UnitedContacts.add(new Contact(EditableUnitedContacts.getString(EditableUnitedContacts.getColumnIndex("ContactId")),
                        EditableUnitedContacts.getString(EditableUnitedContacts.getColumnIndex("FullName")),
                        EditableUnitedContacts.getString(EditableUnitedContacts.getColumnIndex("PhoneNumber")),
                        EditableUnitedContacts.getString(EditableUnitedContacts.getColumnIndex("TimeStamp"))));
            } while (EditableUnitedContacts.moveToNext());
        }
        if (EditableUnitedContacts != null) {
            EditableUnitedContacts.close();
        }
        // The result list is replaced by whatever SortUnitedContactObjects returns, so the order
        // comes from AddRecipientsController.
        UnitedContacts = AddRecipientsController.SortUnitedContactObjects(UnitedContacts);

        return UnitedContacts;
    }

    /**
     * Builds a map of every phone row in the device address book, keyed by the number normalized
     * with PhoneNumberFormatter.GetOnlyNumbers. Rows are read in display-name order, so when two
     * rows normalize to the same key, the later one overwrites the earlier. A null cursor or an
     * empty address book gives an empty map. The two methods below use this map to split a group's
     * contacts.
     */
    public static HashMap<String, PhoneContact> getContactsWithIdsFromAddressBook(ContentResolver cr) {
        HashMap<String, PhoneContact> contactsWithIdsFromAddressBook = new HashMap<String, PhoneContact>();

        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name COLLATE LOCALIZED ASC");
        if (phones != null) {
            if (phones.getCount() > 0) {
                phones.moveToFirst();
                do {
                    PhoneContact pc = new PhoneContact(phones, cr);
                    contactsWithIdsFromAddressBook.put(PhoneNumberFormatter.GetOnlyNumbers(pc.getPhoneNumber()), pc);
                } while (phones.moveToNext());
            }
            phones.close();
        }

        return contactsWithIdsFromAddressBook;
    }

    /**
     * Keeps the contacts whose normalized number is a key of the address book map. The companion
     * method below keeps exactly the rest, because both use the same normalization and the same
     * map. Every element must be a Contact, or the cast throws.
     */
    public static ArrayList GetEditableGroupContactsFromAddressBook(ArrayList recipientObjects,
                                                                     HashMap<String, PhoneContact> contactsWithIdsFromAddressBook) {
        ArrayList recipients = new ArrayList();
        if (recipientObjects.size() > 0) {
            int recipientsSize = recipientObjects.size();
            for (int i = 0; i < recipientsSize; i++) {
                Contact c = (Contact) recipientObjects.get(i);
                String onlyNumbers = PhoneNumberFormatter.GetOnlyNumbers(c.GetContactPhoneNumber());
                if (contactsWithIdsFromAddressBook.containsKey(onlyNumbers)) {
                    recipients.add(c);
                }
            }
        }
        return recipients;
    }

    /**
     * The complement of the method above: it keeps only the contacts whose normalized number is
     * not in the map. Given the same inputs, the two results together hold every contact exactly
     * once.
     */
    public static ArrayList GetEditableGroupContactsNotFromAddressBook(ArrayList recipientObjects,
        HashMap<String, PhoneContact> contactsWithIdsFromAddressBook) {

        ArrayList recipients = new ArrayList();
        if (recipientObjects.size() > 0) {
            int recipientsSize = recipientObjects.size();
            for (int i = 0; i < recipientsSize; i++) {
                Contact c = (Contact) recipientObjects.get(i);
                String onlyNumbers = PhoneNumberFormatter.GetOnlyNumbers(c.GetContactPhoneNumber());
                if (!contactsWithIdsFromAddressBook.containsKey(onlyNumbers)) {
                    recipients.add(c);
                }
            }
        }
        return recipients;
    }


    /**
     * This method edits existed group (gets information about edited group
     * from AddRecipientsActivity) .
     *
     * @param context                          : context of current activity
     * @param GroupName                        : group name
     * @param phoneContacts                    : array of phone contacts
     * @param DBContacts                       : array of contacts from db
     * @param GroupID                          : group_id
     * @param cr                               : android context resolver
     * @param IsNeedToUpdateGroupPhotoOnServer : true - if need to update group photo on server
     * @return response status code
     * @throws SimpleBlastInternalException
     * @throws SimpleBlastTimeoutException
     */
    public static Integer UpdateGroup(Context context, String GroupName,
                                      ArrayList phoneContacts, ArrayList DBContacts, String GroupID, ContentResolver cr,
                                      Boolean IsNeedToUpdateGroupPhotoOnServer) throws SimpleBlastInternalException, SimpleBlastTimeoutException {
        // There are three outcomes: GroupNameIsEmpty for an invalid name, AlreadyExist for a clash
        // with another group, and Ok otherwise.
        if (TextInputController.IsGroupNameValid(GroupName)) {
            GroupName = TextFormatHelper.TrimString(GroupName);

            Cursor SimilarGroupNames = DBReadableManager.SelectSimilarGroupName(context,
                    GroupName.toUpperCase(),
                    UserManager.GetUserID(context));

            // With no clash, the group must match exactly one row by id before anything is
            // changed. If it doesn't, the cursor is closed and the method still returns Ok without
            // writing anything.
            if (SimilarGroupNames.getCount() == 0) {//Нет одинаковых имен групп
                SimilarGroupNames.close();
                Cursor NecessaryGroup = DBReadableManager.GetGroup(context, GroupID);
                if (NecessaryGroup.getCount() == 1) {//группа идентифицирована однозначно

                    NecessaryGroup.close();
                    // Constants.isChanged chooses between replacing all contacts and the matching
                    // update path. The replacing path clears the flag when it finishes.
                    if (Constants.isChanged) {
                        MakeAllConversationsForUpdatingGroupWithChangedContacts(context, GroupName,
                                phoneContacts, DBContacts, GroupID, cr);
                    } else {
                        MakeAllConversationsForUpdatingGroup(context, GroupName,
                                phoneContacts, DBContacts, GroupID, cr);
                    }
                } else NecessaryGroup.close();
            } else {
                // A clash is allowed only when the first matching row is this same group and there
                // are fewer than two matches. That covers keeping the group's own name. The row is
                // read without a move, and both ids go through Integer.parseInt, so a non-numeric
                // id throws NumberFormatException.
                if (Integer.parseInt(SimilarGroupNames.getString(SimilarGroupNames.
                        getColumnIndex("GroupId"))) == Integer.parseInt(GroupID) &&
                        SimilarGroupNames.getCount() < 2) {
                    SimilarGroupNames.close();
                    if (Constants.isChanged) {

                        MakeAllConversationsForUpdatingGroupWithChangedContacts(context, GroupName,
                                phoneContacts, DBContacts, GroupID, cr);
                    } else {

                        MakeAllConversationsForUpdatingGroup(context, GroupName,
                                phoneContacts, DBContacts, GroupID, cr);
                    }
                } else {
                    //Имена одинаковые
                    SimilarGroupNames.close();
                    return ResponseHelper.ResponseStatus.AlreadyExist.getCode();
                }
            }
        } else {//Пустое имя группы
            return ResponseHelper.ResponseStatus.GroupNameIsEmpty.getCode();
        }
        // Ok is returned both after an update and when the group id matched no row or several
        // rows.
        return ResponseHelper.ResponseStatus.Ok.getCode();
    }

    /**
     * This method makes all new conversations with changed contacts for update group
     * from AddRecipientsActivity.
     *
     * @param context       : context of current activity
     * @param GroupName     : group name
     * @param phoneContacts : array of phone contacts
     * @param DBContacts    : array of contacts from db
     * @param GroupID       : group_id
     * @param cr            : android context resolver
     */
    private static void MakeAllConversationsForUpdatingGroupWithChangedContacts(Context context, String GroupName, ArrayList phoneContacts,
                                                                                ArrayList DBContacts, String GroupID, ContentResolver cr) {
        // One timestamp is shared by the group row, the deletion marks and every re-added contact.
        String GroupTimeStamp = TimeHelper.GetCurrentTime().toString();

        Group group = new Group(ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString(), GroupID,
                GroupName, GroupTimeStamp);
        ContentValues contentGroupValues = new ContentValues();

        contentGroupValues.put("TimeStamp", group.GetGroupTimestamp());
        contentGroupValues.put("Title", group.GetGroupTitle());
        contentGroupValues.put("IsDeleted", group.GetGroupStatus());

        // Only TimeStamp, Title and IsDeleted are updated. GroupId stays as stored.
        DBWritableManager.UpdateGroupAfterEditGroup(context, contentGroupValues, GroupID);


        final ContentValues contentContactValues = new ContentValues();

        contentContactValues.put("TimeStamp", GroupTimeStamp);
        contentContactValues.put("IsDeleted", ResponseHelper.ResponseStatus.IsDeleted.getCode());

        // Every contact already stored for the group is marked IsDeleted with the new timestamp.
        // The phone contacts below are then the group's new member list.
        DBWritableManager.SetAllGroupContactsDeleted(context, contentContactValues, GroupID);

        // The edited photo is taken from "tempPhoto<GroupID>.jpg" only if it decodes as a bitmap.
        // It is then copied over "<GroupID>.jpg" and the temp file is removed. If it doesn't
        // decode, the temp file stays and the main photo is left as it is.
        Bitmap bitmap = null;
        try {
            FileInputStream in = context.openFileInput("tempPhoto" + GroupID + ".jpg");
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
        }
        if (bitmap != null) {
            try {
                Utils.copyFile(new File(context.getFilesDir(), "tempPhoto" + GroupID + ".jpg"),
                        new File(context.getFilesDir(), GroupID + ".jpg"));
            } catch (Exception e) {
            }
            context.deleteFile("tempPhoto" + GroupID + ".jpg");
        }
        // The caller's Contact objects are changed in place: each gets the new timestamp and the
        // not-deleted status before being handed to RecipientsManager.
        if (phoneContacts.size() > 0) {
            for (int i = 0; i < phoneContacts.size(); i++) {

                TextFormatHelper.as(Contact.class, phoneContacts.get(i)).
                        ChangeTimestamp(GroupTimeStamp);
                TextFormatHelper.as(Contact.class, phoneContacts.get(i)).
                        ChangeStatus(ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString());
                RecipientsManager.
                        CreateNewGroupContactForDeleting(context, GroupID,
                                TextFormatHelper.as(Contact.class, phoneContacts.get(i)));
            }
        }
        // Clearing the flag makes the next UpdateGroup take the other path, unless something sets
        // the flag again.
        Constants.isChanged = false;
    }

    /**
     * This method makes all new conversations after getting information about edited group
     * from AddRecipientsActivity. Method detects and adds new and delete contacts from server.
     *
     * @param context       : context of current activity
     * @param GroupName     : group name
     * @param phoneContacts : array of phone contacts
     * @param DBContacts    : array of contacts from db
     * @param GroupID       : group_id
     * @param cr            : android context resolver
     */
    private static void MakeAllConversationsForUpdatingGroup(Context context, String GroupName,
                                                             ArrayList phoneContacts, ArrayList DBContacts,
                                                             String GroupID, ContentResolver cr) {
        // All database lookups for existing contacts are done before ResaveGroup clears the
        // group's stored contact rows below. Running them after that clear would find nothing.
        String GroupTimeStamp = TimeHelper.GetCurrentTime().toString();
        Boolean isPhoneContactInDB;

        // Создаем массив ДБ контактов которые в адресной книге помечены удаленными
        ArrayList DBContactsWhichAreDeletedInAddressBook = new ArrayList();

        if (DBContacts.size() > 0) {
            int DBContactsSize = DBContacts.size();
            for (int i = 0; i < DBContactsSize; i++) {
                // For each database contact, a matching ContactId is looked up by the digits-only
                // number first and then by the formatted number. For example, with DBContacts [A,
                // B], where A is found and B is not, the list ends as [idA, null].
                String DBContactPhoneNumber = TextFormatHelper.
                        as(Contact.class, DBContacts.get(i)).GetContactPhoneNumber();
                isPhoneContactInDB = false;
                // если контакт найден в ДБ по цифрам номера - ставим флаг
                //////////////////////////////////////////////////////////////

                Cursor DBContactsDeleted = DBReadableManager.GetDeletedContactId
                        (context, GroupID, PhoneNumberFormatter.
                                GetOnlyNumbers(DBContactPhoneNumber));
                // A null cursor leaves isPhoneContactInDB false, so the formatted-number lookup
                // still runs. When a lookup returns several rows, only the first row's ContactId
                // is taken.
                if (DBContactsDeleted != null) {
                    if (DBContactsDeleted.getCount() > 0) {
                        isPhoneContactInDB = true;
                        DBContactsDeleted.moveToFirst();
                        DBContactsWhichAreDeletedInAddressBook.add
                                (DBContactsDeleted.getString
                                        (DBContactsDeleted.getColumnIndex
                                                ("ContactId")));
                        DBContactsDeleted.close();
                    } else DBContactsDeleted.close();
                }
                //////////////////////////////////////////////////////////////

                //если не найден - ищем по отформатированному номеру
                if (!isPhoneContactInDB) {
                    Cursor DBContactsDeletedFormatted = DBReadableManager.
                            GetDeletedContactId
                                    (context, GroupID, PhoneNumberFormatter.
                                            FormatPhoneNumber(DBContactPhoneNumber));
                    DBContactsDeletedFormatted.moveToFirst();
                    if (DBContactsDeletedFormatted != null) {
                        if (DBContactsDeletedFormatted.getCount() > 0) {
                            DBContactsWhichAreDeletedInAddressBook.add
                                    (DBContactsDeletedFormatted.getString
                                            (DBContactsDeletedFormatted.getColumnIndex
                                                    ("ContactId")));
                        }
                    }
                    DBContactsDeletedFormatted.close();
                }
                // Keeps the ids lined up with DBContacts: a contact not found gets null.
                if (DBContactsWhichAreDeletedInAddressBook.size() == i)
                    DBContactsWhichAreDeletedInAddressBook.add(null);
            }
        }
        // The group is rebuilt with the new name and timestamp. ResaveGroup then updates the row
        // and deletes the group's contact rows and every "0" row. After that, it inserts only the
        // contacts this new Group object carries.
        Group group = new Group(ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString(), GroupID,
                GroupName, GroupTimeStamp);

        ResaveGroup(group, context, true);

        Bitmap bitmap = null;
        try {
            FileInputStream in = context.openFileInput("tempPhoto" + GroupID + ".jpg");
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
        }
        // The photo is handled the same way as in the changed-contacts path. A decodable temp
        // photo is copied over the main photo file, and the temp file is deleted even when the
        // copy fails.
        if (bitmap != null) {
            try {
                final File tempPhoto = new File
                        (context.getFilesDir().getAbsolutePath() + "/tempPhoto" + GroupID + ".jpg");
                final File mainPhoto = new File
                        (context.getFilesDir().getAbsolutePath() + "/" + GroupID + ".jpg");
                try {
                    Utils.copyFile(tempPhoto, mainPhoto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
            context.deleteFile("tempPhoto" + GroupID + ".jpg");
        }
        // Each phone contact is restamped, marked not deleted and passed to
        // RecipientsManager.CreateNewGroupContact. The caller's objects are changed in place.
        if (phoneContacts.size() > 0) {
            for (int i = 0; i < phoneContacts.size(); i++) {
                TextFormatHelper.as(Contact.class, phoneContacts.get(i)).
                        ChangeTimestamp(GroupTimeStamp);
                TextFormatHelper.as(Contact.class, phoneContacts.get(i)).
                        ChangeStatus(ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString());
                RecipientsManager.
                        CreateNewGroupContact(context, GroupID,
                                TextFormatHelper.as(Contact.class, phoneContacts.get(i)));
            }
        }

        //теперь надо удалить все контакты из дс, которые были в списке DBContactsWhichAreDeletedInAddressBook
        if (DBContacts.size() > 0 && DBContactsWhichAreDeletedInAddressBook.size() > 0) {
            for (int i = 0; i < DBContacts.size(); i++) {
                if (DBContactsWhichAreDeletedInAddressBook.get(i) != null) {
                    TextFormatHelper.as(Contact.class, DBContacts.get(i)).
                            ChangeTimestamp(GroupTimeStamp);
                    TextFormatHelper.as(Contact.class, DBContacts.get(i)).
                            ChangeStatus(ResponseHelper.ResponseStatus.IsDeleted.getCode().toString());
                    TextFormatHelper.as(Contact.class, DBContacts.get(i)).
                            ChangeID(DBContactsWhichAreDeletedInAddressBook.get(i).toString());
                    RecipientsManager.
                            CreateNewGroupContactForDeleting(context, GroupID,
                                    TextFormatHelper.as(Contact.class, DBContacts.get(i)));
                }
            }
        }
    }

    /**
     * This method deletes selected group from server and from local database.
     *
     * @param GroupId : group_id
     * @param context : context of current activity
     * @throws SimpleBlastTimeoutException
     * @throws SimpleBlastInternalException
     */
    public static void DeleteGroup(String GroupId, Context context) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        ContentValues values = new ContentValues();

        String currentTimestamp = TimeHelper.GetCurrentTime().toString();

        // The deletion is recorded locally before any network work. Offline, the group stays
        // flagged, and DeleteGroups pushes it on the next sync.
        values.put("IsDeleted", ResponseHelper.ResponseStatus.IsDeleted.getCode().toString());
        values.put("TimeStamp", currentTimestamp);

        DBWritableManager.ChangeGroupIsDeletedAndTimestampProperties(context, values, GroupId);

        if (EnvironmentChecker.IsInternetConnectionAvailable(context)) {
            // The request carries the same timestamp just written locally, so the server and the
            // row agree on when the deletion happened.
            List<NameValuePair> RemoveGroupPostData = RequestManager.
                    GetPostDataForRemovingGroupsByIDs
                            (currentTimestamp, GroupId, context);


            String GroupRemoverServerResponse = ResponseHelper.SendRequestAndGetResponse(RemoveGroupPostData,
                    new HttpPost(RequestHelper.
                            GetUrlForRemovingGroupsByIds()));


            JSONArray GroupRemover = null;
            try {
                // A reply that is not a JSON array is reported. Nothing else happens, and the row
                // stays flagged for a later sync.
                GroupRemover = new JSONArray(GroupRemoverServerResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("SimpleBlast", "SynchronizeLocalGroups -> " +
                        "DeleteGroup -> SendRequestAndGetResponse -> Error" +
                        UserManager.GetStringWithUserInfoForErrorReport());
                new Runnable() {
                    public void run() {
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }.run();
            }
            if (GroupRemover != null) {

                // A non-empty array is parsed as groups with no local list to match against.
                // Entries marked Deleted have their local data removed in GetGroupFromJSON, and
                // the other entries are inserted as new rows.
                if (GroupRemover.length() > 0) {

                    //I got server response. Parse it
                    GetGroupsFromJSON(context, GroupRemoverServerResponse, new ArrayList());
                } else {
                    // An empty array removes the group row and its contacts at once.
                    DBWritableManager.DeleteGroupFromDB(context, GroupId);
                    DBWritableManager.DeleteGroupContactsFromDB(context, GroupId);
                    Bitmap bitmap = null;
                    try {
                        FileInputStream in = context.openFileInput(GroupId + ".jpg");
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                    }
                    // The photo file is deleted only if it decodes as a bitmap. A file that fails
                    // to decode stays in place.
                    if (bitmap != null) {
                        context.deleteFile(GroupId + ".jpg");
                    }
                }
            }
        }
    }

    /**
     * This method deletes not saved on server group from local database.
     *
     * @param GroupID : group_id
     * @param context : context of current activity
     */
    public static void DeleteNotSavedOnServerGroup(String GroupID, Context context) {
        // The user id is passed along with the group id, so DBWritableManager can restrict the
        // removal to this user's rows.
        DBWritableManager.DeleteNotSavedOnServerGroupFromDB(context,
                GroupID, UserManager.GetUserID(context));
    }

    /**
     * This method sends all locally created groups, which are not yet created on server, to server.
     *
     * @param context : context of current activity
     * @param cr      : android context resolver
     * @throws SimpleBlastInternalException
     * @throws SimpleBlastTimeoutException
     */
    private static void CreateAllNewGroups(Context context, ContentResolver cr) throws SimpleBlastInternalException, SimpleBlastTimeoutException {
        // Without a connection nothing is read or sent. The unsent rows stay at GroupId "0" for a
        // later run.
        if (EnvironmentChecker.IsInternetConnectionAvailable(context)) {
            Cursor GroupsIsNotCreatedOnServer = DBReadableManager.GetAllNotCreatedOnServerGroups(context,
                    UserManager.GetUserID(context));
            if (GroupsIsNotCreatedOnServer.getCount() > 0) {
                // The whole address book cursor is queried once and shared by every
                // GetArrayWithContactsID call in the loop. It is closed after the loop.
                Cursor WholePhoneBookCursor = cr.query(
                        ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                for (int w = 0; w < GroupsIsNotCreatedOnServer.getCount(); w++) {
                    try {
                        // Each pass reads its own row, also after a deleted or failed one.
                        GroupsIsNotCreatedOnServer.moveToPosition(w);
                        // Unsent groups that are already flagged deleted are skipped, since they
                        // never reached the server.
                        if (GroupsIsNotCreatedOnServer.getString
                                (GroupsIsNotCreatedOnServer.
                                        getColumnIndex("IsDeleted")).
                                equals(ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString())) {
                            // Status and id are empty strings; only the title and timestamp come
                            // from the row. The server assigns the id in its reply.
                            Group newServerGroup = new Group("", "", GroupsIsNotCreatedOnServer.getString
                                    (GroupsIsNotCreatedOnServer.
                                            getColumnIndex("Title")),
                                    GroupsIsNotCreatedOnServer.getString
                                            (GroupsIsNotCreatedOnServer.
                                                    getColumnIndex("TimeStamp")));

                            // Contacts are fetched by the "0" tag, which
                            // SaveNewGroupBeforeResponse gives to every contact of an unsent
                            // group.
                            Cursor contacts = DBReadableManager.GetGroupContacts(context, "0");
                            if (contacts.getCount() > 0) {
                                ArrayList contactsList = new ArrayList();
                                for (int i = 0; i < contacts.getCount(); i++) {
                                    try {

                                        // A contact that fails to read is reported and left out.
                                        // The loop still advances the cursor and goes on to the
                                        // next contact.
                                        contactsList.add(new Contact(contacts.getString(contacts.getColumnIndex("FullName")),
                                                contacts.getString(contacts.getColumnIndex("PhoneNumber"))));
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.i("SimpleBlast", "CreateAllNewGroups Nr." + String.valueOf(w) + " -> Get Contact -> Error" +
                                                UserManager.GetStringWithUserInfoForErrorReport());
                                        new Runnable() {
                                            public void run() {
                                                ErrorReporter.getInstance().handleSilentException(e);
                                            }
                                        }.run();
                                    }
                                    contacts.moveToNext();
                                }

                                newServerGroup.SetGroupContacts(AddRecipientsController.
                                        GetArrayWithContactsID(context,
                                                contactsList,
                                                cr,
                                                WholePhoneBookCursor));
                            }
                            contacts.close();

                            //Sending new created group to server
                            ReSaveNewGroupAfterResponse(context, ResponseHelper.
                                    SendMultipartPostRequestAndGetResponse(newServerGroup,
                                            new HttpPost(RequestHelper.
                                                    GetUrlToAddNewGroup()),
                                            UserManager.GetUserEmailAndPassword(context),
                                            context,
                                            false,
                                            null,
                                            true), false, false);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Log.i("SimpleBlast", "CreateAllNewGroups Nr." + String.valueOf(w) + " -> Error" +
                                UserManager.GetStringWithUserInfoForErrorReport());
                        new Runnable() {
                            public void run() {
                                ErrorReporter.getInstance().handleSilentException(e);
                            }
                        }.run();
                    }
                }
                if (WholePhoneBookCursor != null) {
                    WholePhoneBookCursor.close();
                }
            }
            GroupsIsNotCreatedOnServer.close();
        }
    }

    /**
     * This method gets response of all not existed groups in local database from server
     * and add them locally in local database.
     *
     * @param context : context of current activity
     * @return array
     * @throws SimpleBlastTimeoutException
     * @throws SimpleBlastInternalException
     */
    private static ArrayList<Group> AddAllNewGroup(Context context
    ) throws SimpleBlastTimeoutException, SimpleBlastInternalException {

        // The list starts empty and is returned empty when offline or when the request or parsing
        // fails.
        ArrayList addedGroups = new ArrayList<Group>();

        if (EnvironmentChecker.IsInternetConnectionAvailable(context)) {

            Cursor groupsFromPhone = DBReadableManager.GetUserGroupsInfoWithoutContacts(context,
                    UserManager.GetUserID(context));
            ArrayList GroupsIDs = new ArrayList();

            ArrayList AlreadyAddedWithoutIDGroups = new ArrayList();

            if (groupsFromPhone.getCount() > 0) {
                for (int i = 0; i < groupsFromPhone.getCount(); i++) {

                    // Every row not flagged deleted contributes its GroupId, including "0", plus a
                    // Group used below for title matching. IsDeleted goes through
                    // Integer.parseInt, so a non-numeric value throws, and the outer catch reports
                    // it.
                    if (Integer.parseInt(groupsFromPhone.getString(groupsFromPhone.getColumnIndex("IsDeleted"))) !=
                            ResponseHelper.ResponseStatus.IsDeleted.getCode().intValue()) {

                        GroupsIDs.add(groupsFromPhone.getString(groupsFromPhone.getColumnIndex("GroupId")));
                        AlreadyAddedWithoutIDGroups.add(new Group(groupsFromPhone.getString(groupsFromPhone.getColumnIndex("IsDeleted")),
                                groupsFromPhone.getString(groupsFromPhone.getColumnIndex("GroupId")),
                                groupsFromPhone.getString(groupsFromPhone.getColumnIndex("Title"))));
                    }
                    groupsFromPhone.moveToNext();
                }
            }
            groupsFromPhone.close();

            List<NameValuePair> AddNewGroupPostData = null;
            try {
                // The server receives the ids the device already holds, and its reply lists the
                // groups it has that the device lacks.
                AddNewGroupPostData = RequestManager.
                        GetPostDataForRequestingWhichGroupsMustBeAdded
                                (context, GroupsIDs);
                String GetNewGroupsResponse = ResponseHelper.
                        SendRequestAndGetResponse(AddNewGroupPostData,
                                new HttpPost(RequestHelper.
                                        GetUrlForGettingArrayOfGroupsWhichMustBeAdded()));

                // A reply of "false", one with the timeout text, or one that is null or blank is
                // ignored, and addedGroups stays empty.
                if (!"false".equals(GetNewGroupsResponse) && !GetNewGroupsResponse.contains("error connecting: Timeout expired.")
                        && !TextInputController.IsNullOrBlank(GetNewGroupsResponse)) {
                    try {
                        // The local groups are passed so that a server group with the same title
                        // as a local one updates that local row instead of adding a second row.
                        addedGroups = GetGroupsFromJSON(context, GetNewGroupsResponse, AlreadyAddedWithoutIDGroups);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Log.i("SimpleBlast", "AddAllNewGroup -> GetGroupsFromJSON -> Error" +
                                UserManager.GetStringWithUserInfoForErrorReport());
                        new Runnable() {
                            public void run() {
                                ErrorReporter.getInstance().handleSilentException(e);
                            }
                        }.run();
                    }
                }

            } catch (final Exception e) {
                e.printStackTrace();
                Log.i("SimpleBlast", "AddAllNewGroup -> SendRequestAndGetResponse -> Error " +
                        UserManager.GetStringWithUserInfoForErrorReport());
                new Runnable() {
                    public void run() {
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }.run();

            }
        }
        return addedGroups;
    }

    /**
     * This method gets array of groups and add them to local database.
     *
     * @param context                     : context of current activity
     * @param GetNewGroupsResponse        : JSON response string from server
     * @param AlreadyAddedWithoutIDGroups : array of groups
     * @return : res - array of groups
     * @throws SimpleBlastInternalException
     */
    private static ArrayList<Group> GetGroupsFromJSON(Context context, String GetNewGroupsResponse, ArrayList AlreadyAddedWithoutIDGroups) throws SimpleBlastInternalException {
        ArrayList<Group> res = new ArrayList<Group>();
        JSONArray GroupsIDsJSONArray = null;
        try {
            // If the reply is not a JSON array, the error is reported and an empty list is
            // returned.
            GroupsIDsJSONArray = new JSONArray(GetNewGroupsResponse);

            if (GroupsIDsJSONArray.length() > 0) {
                ArrayList<Group> groups = new ArrayList<Group>();
                for (int i = 0; i < GroupsIDsJSONArray.length(); i++) {
                    try {
                        // An element that is not a JSON object throws ClassCastException here. The
                        // inner catch reports it and moves on to the next element.
                        JSONObject groupObject = (JSONObject) GroupsIDsJSONArray.get(i);

                        Group group = null;
                        try {
                            // With false, the temp main photo is kept. A group the server marks
                            // deleted has its local data removed and comes back as null, so it is
                            // neither matched nor saved.
                            group = GetGroupFromJSON(groupObject, false, context);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            Log.i("SimpleBlast", "AddAllNewGroup -> GetGroupsFromJSON -> GetGroupFromJSON Nr." + String.valueOf(i) + " -> Error" +
                                    UserManager.GetStringWithUserInfoForErrorReport());
                            new Runnable() {
                                public void run() {
                                    ErrorReporter.getInstance().handleSilentException(e);
                                }
                            }.run();

                        }

                        if (group != null) {
                            Boolean groupAlreadyAdded = false;
                            if (AlreadyAddedWithoutIDGroups.size() > 0) {
                                for (int k = 0; k < AlreadyAddedWithoutIDGroups.size(); k++) {
                                    // Titles are compared exactly and null-safely with
                                    // TextUtils.equals, so "Work" and "work" do not match. The
                                    // scan runs over the whole list without stopping at the first
                                    // match.
                                    if (TextUtils.equals(group.GetGroupTitle(), TextFormatHelper.
                                            as(Group.class, AlreadyAddedWithoutIDGroups.get(k)).GetGroupTitle())) {
                                        groupAlreadyAdded = true;
                                    }
                                }
                                if (groupAlreadyAdded) {
                                    ContentValues values = new ContentValues();

                                    values.put("GroupId", group.GetGroupID());
                                    values.put("TimeStamp", group.GetGroupTimestamp());

                                    try {
                                        // The matched local row is found by title and user id, and
                                        // gets the server's GroupId and TimeStamp. Its contacts
                                        // are not written here.
                                        DBWritableManager.
                                                UpdateGroupAfterEditGroup
                                                        (context, values, group.GetGroupTitle(), UserManager.GetUserID(context));
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.i("SimpleBlast", "AddAllNewGroup -> GetGroupsFromJSON -> UpdateGroupAfterEditGroup Nr." + String.valueOf(i) + " -> Error" +
                                                UserManager.GetStringWithUserInfoForErrorReport());
                                        new Runnable() {
                                            public void run() {
                                                ErrorReporter.getInstance().handleSilentException(e);
                                            }
                                        }.run();

                                    }
                                } else {
                                    groups.add(group);
                                }
                            } else {
                                groups.add(group);
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        Log.i("SimpleBlast", "AddAllNewGroup -> GetGroupsFromJSON -> GetGroupFromJSON Nr." + String.valueOf(i) + " -> Error" +
                                UserManager.GetStringWithUserInfoForErrorReport());
                        new Runnable() {
                            public void run() {
                                ErrorReporter.getInstance().handleSilentException(e);
                            }
                        }.run();
                    }
                }
                try {
                    // The groups are added to the result before saving, so the caller receives
                    // them even if SaveGroupsFromJSON throws.
                    res.addAll(groups);
                    SaveGroupsFromJSON(groups, context);

                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.i("SimpleBlast", "AddAllNewGroup -> GetGroupsFromJSON -> SaveGroupsFromJSON -> Error" +
                            UserManager.GetStringWithUserInfoForErrorReport());
                    new Runnable() {
                        public void run() {
                            ErrorReporter.getInstance().handleSilentException(e);
                        }
                    }.run();
                }


            }
        } catch (final JSONException e) {
            e.printStackTrace();
            Log.i("SimpleBlast", "AddAllNewGroup -> GetGroupsFromJSON -> Error" +
                    UserManager.GetStringWithUserInfoForErrorReport());
            new Runnable() {
                public void run() {
                    ErrorReporter.getInstance().handleSilentException(e);
                }
            }.run();
        }
        return res;
    }

    /**
     * This method adds groups and their contacts to local database.
     *
     * @param groups  : array of groups
     * @param context : context of current activity
     */
    private static void SaveGroupsFromJSON(ArrayList groups, Context context) {
        // Each group is inserted with the current user id, followed by one row per contact. A
        // failure is reported for that group alone, and the remaining groups are still saved.
        for (int i = 0; i < groups.size(); i++) {
            try {
                ContentValues contentGroupValues = new ContentValues();

                contentGroupValues.put("GroupId", TextFormatHelper.as(Group.class, groups.get(i)).GetGroupID());
                contentGroupValues.put("IsDeleted", TextFormatHelper.as(Group.class, groups.get(i)).GetGroupStatus());
                contentGroupValues.put("TimeStamp", TextFormatHelper.as(Group.class, groups.get(i)).GetGroupTimestamp());
                contentGroupValues.put("Title", TextFormatHelper.as(Group.class, groups.get(i)).GetGroupTitle());
                contentGroupValues.put("UserId", UserManager.GetUserID(context));

                DBWritableManager.AddNewGroup(context, contentGroupValues);

                if (TextFormatHelper.as(Group.class, groups.get(i)).GetGroupContacts().size() > 0) {
                    // Contacts are copied into a new list before iterating, so the loop reads from
                    // its own copy and not from the Group's list.
                    ArrayList groupContacts = new ArrayList(TextFormatHelper.as(Group.class, groups.get(i)).GetGroupContacts());
                    for (int contactsIter = 0; contactsIter < groupContacts.size(); contactsIter++) {
                        ContentValues contactsContentValues = new ContentValues();

                        contactsContentValues.put("GroupId", TextFormatHelper.as(Group.class, groups.get(i)).GetGroupID());
                        contactsContentValues.put("IsDeleted", TextFormatHelper.as(Contact.class, groupContacts.get(contactsIter)).GetContactStatus());
                        contactsContentValues.put("TimeStamp", TextFormatHelper.as(Contact.class, groupContacts.get(contactsIter)).GetContactTimestamp());
                        contactsContentValues.put("PhoneNumber", TextFormatHelper.as(Contact.class, groupContacts.get(contactsIter)).GetContactPhoneNumber());
                        contactsContentValues.put("FullName", TextFormatHelper.as(Contact.class, groupContacts.get(contactsIter)).GetContactName());
                        contactsContentValues.put("ContactId", TextFormatHelper.as(Contact.class, groupContacts.get(contactsIter)).GetContactID());

                        DBWritableManager.AddNewGroupRecipient(context, contactsContentValues);
                    }
                }
            } catch (final Exception e) {
                Log.i("SimpleBlast", "AddAllNewGroup -> GetGroupsFromJSON -> SaveGroupsFromJSON -> Error" +
                        UserManager.GetStringWithUserInfoForErrorReport());
                e.printStackTrace();
                new Runnable() {
                    public void run() {
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }.run();
            }
        }
    }

    /**
     * This method synchronizes all existed local information about groups
     * with data on server.
     *
     * @param context : context of current activity
     * @return array
     * @throws SimpleBlastTimeoutException
     * @throws SimpleBlastInternalException
     */
    public static ArrayList<Group> SynchronizeGroups(Context context
    ) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        // The order matters. Creating first lets unsent groups receive server ids before
        // AddAllNewGroup reports the known ids. Deletions are pushed before pulling, and the
        // per-group update runs last, on the settled set of rows.
        ArrayList<Group> AddedGroups = new ArrayList();
        ContentResolver cr = context.getContentResolver();

        CreateAllNewGroups(context, cr);

        DeleteGroups(context);

        AddedGroups = AddAllNewGroup(context);

        // Passing true sends that flag with every group update request made in
        // GroupsSynchronization.
        SynchronizeLocalGroups(context, cr, true);
        return AddedGroups;
    }

    /**
     * This method deletes groups on server and removes it from local database.
     *
     * @param context : context of current activity
     * @throws SimpleBlastTimeoutException
     * @throws SimpleBlastInternalException
     */
    private static void DeleteGroups(Context context) throws SimpleBlastTimeoutException, SimpleBlastInternalException {

        // The rows come from GetAllGroupsForDeleting for the current user. Each row is sent as a
        // removal request along with its contacts.
        Cursor groupsFromDB = DBReadableManager.GetAllGroupsForDeleting(context,
                UserManager.GetUserID(context));
        if (groupsFromDB.getCount() > 0) {

            for (int i = 0; i < groupsFromDB.getCount(); i++) {
                try {
                    // Each pass reads its own row, whether or not the one before succeeded.
                    groupsFromDB.moveToPosition(i);
                    // The group is built with status "true" plus its id, title and timestamp, so
                    // the request describes it as deleted.
                    Group group = new Group("true", groupsFromDB.getString
                            (groupsFromDB.getColumnIndex("GroupId")),
                            groupsFromDB.getString
                                    (groupsFromDB.getColumnIndex("Title")),
                            groupsFromDB.getString
                                    (groupsFromDB.getColumnIndex("TimeStamp")));

                    Cursor ContactsFromDB = DBReadableManager.
                            GetGroupContacts(context, groupsFromDB.
                                    getString(groupsFromDB.getColumnIndex("GroupId")));
                    ArrayList contacts = new ArrayList();
                    if (ContactsFromDB.getCount() > 0) {

                        for (int j = 0; j < ContactsFromDB.getCount(); j++) {
                            // A contact whose IsDeleted equals the IsNotDeleted code gets status
                            // "false"; any other value gets "true".
                            String status = ContactsFromDB.
                                    getString(ContactsFromDB.getColumnIndex
                                            ("IsDeleted")).
                                    equals(ResponseHelper.ResponseStatus.IsNotDeleted.getCode().toString()) ? "false" : "true";

                            contacts.add(new Contact(ContactsFromDB.
                                    getString(ContactsFromDB.getColumnIndex("ContactId")),
                                    ContactsFromDB.getString(ContactsFromDB.getColumnIndex("FullName")),
                                    ContactsFromDB.getString(ContactsFromDB.getColumnIndex("PhoneNumber")),
                                    ContactsFromDB.getString(ContactsFromDB.getColumnIndex("TimeStamp")),
                                    status));
                            ContactsFromDB.moveToNext();
                        }

                    }
                    ContactsFromDB.close();
                    group.SetGroupContacts(contacts);
                    List<NameValuePair> RemoveGroupPostData = RequestManager.
                            GetPostDataForRemoveGroup(context, group);
                    String GroupRemoverServerResponse = ResponseHelper.SendRequestAndGetResponse(RemoveGroupPostData,
                            new HttpPost(RequestHelper.GetUrlForRemovingGroup()));
                    // A timed-out request leaves the row flagged, so it is retried on the next
                    // sync.
                    if (!GroupRemoverServerResponse.contains("error connecting: Timeout expired.")) {

                        JSONObject jsonObject = new JSONObject(GroupRemoverServerResponse);

                        // Local data is removed only when the server confirms with Deleted true.
                        // The GroupId is taken from the reply, not from the local row.
                        if (Boolean.parseBoolean(jsonObject.getString("Deleted"))) {

                            DBWritableManager.DeleteGroupFromDB(context, jsonObject.getString("GroupId"));
                            DBWritableManager.DeleteGroupContactsFromDB(context, jsonObject.getString("GroupId"));

                            try {
                                context.deleteFile(jsonObject.getString("GroupId") + ".jpg");
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    Log.i("SimpleBlast", "DeleteGroups -> Error | Account_EMAIL = " +
                            UserManager.GetUserEmailAndPassword(context).get(0).toString() + " | Account_ID = " + UserManager.GetUserID(context)
                            + UserManager.GetStringWithUserInfoForErrorReport());
                    new Runnable() {
                        public void run() {
                            ErrorReporter.getInstance().handleSilentException(e);
                        }
                    }.run();
                }
            }
        }
        groupsFromDB.close();
    }

    /**
     * This method synchronizes data in groups in local database with data on server.
     *
     * @param context        : context of current activity
     * @param cr             : android context resolver
     * @param checkPhotoFlag : flag passed to the update request of each group
     * @return : array of ids of groups which must be synchronized
     * @throws SimpleBlastTimeoutException
     * @throws SimpleBlastInternalException
     */
    private static ArrayList SynchronizeLocalGroups(Context context, ContentResolver cr, Boolean checkPhotoFlag) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        final Cursor groupsFromDB = DBReadableManager.
                GetUserGroupsInfoWithoutContacts(context, UserManager.GetUserID(context));

        if (groupsFromDB.getCount() > 0) {
            ArrayList groups = new ArrayList();
            for (int i = 0; i < groupsFromDB.getCount(); i++) {
                // Each local row, including flagged or unsent ones, is sent as a Group holding
                // only its timestamp and id. The server compares these to decide which groups need
                // syncing.
                groups.add(new Group(groupsFromDB.getString(groupsFromDB.getColumnIndex("TimeStamp")),
                        groupsFromDB.getString(groupsFromDB.getColumnIndex("GroupId"))));
                groupsFromDB.moveToNext();
            }
            groupsFromDB.close();

            List<NameValuePair> GetGroupIDsPostData = RequestManager.
                    GetPostDataForRequestingWhichGroupsMustBeSynchronized(context, groups);
            String GetGroupIDsResponse = ResponseHelper.
                    SendRequestAndGetResponse(GetGroupIDsPostData, new HttpPost(RequestHelper.
                            GetUrlForGettingArrayOfGroupIdsForSync()));
            // A failed or timed-out reply gives an empty list, so GroupsSynchronization then does
            // nothing.
            ArrayList GroupIDs = GetGroupIDsFromJSON(GetGroupIDsResponse);
            Log.i("sync response", GroupIDs.toString());
            SharedPreferences prefs = AppPreferenceManager.getPrefs(context);
            Set<String> set = new HashSet<String>();
            set.addAll(GroupIDs);
            // The stored set replaces the previous value under "groupsImagesForUpdate", and commit
            // writes it synchronously. Duplicate ids collapse into a single entry.
            prefs.edit().putStringSet("groupsImagesForUpdate", set).commit();
            GroupsSynchronization(GroupIDs, context, cr, checkPhotoFlag);
            return GroupIDs;
        } else {
            groupsFromDB.close();
            // With no local groups there is nothing to compare, so no request is sent and an empty
            // list is returned.
            return new ArrayList();
        }
    }

    /**
     * This method gets all edited groups from local database and puts
     * new information to server and to local database.
     *
     * @param GroupIDs       : array of Ids of groups
     * @param context        : context of current activity
     * @param cr             : android context resolver
     * @param checkPhotoFlag : flag passed to the update request of each group
     * @throws SimpleBlastInternalException
     * @throws SimpleBlastTimeoutException
     */
    private static void GroupsSynchronization(ArrayList GroupIDs, final Context context,
                                              ContentResolver cr, Boolean checkPhotoFlag) throws SimpleBlastInternalException, SimpleBlastTimeoutException {

        if (GroupIDs.size() > 0) {
            // The credentials and the address book cursor are fetched once and reused for every
            // group in the loop.
            ArrayList UserEmailAndPass = UserManager.GetUserEmailAndPassword(context);
            Cursor WholePhoneBookCursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            // isSyncFailed starts true and turns false at the first group whose re-save returns
            // false. The toast condition below reads it that way. failedGroups collects each such
            // title followed by ", ".
            boolean isSyncFailed = true;
            String failedGroups = "";

            for (int i = 0; i < GroupIDs.size(); i++) {
                // The group row is read without a move, so the id must match a stored row and the
                // cursor must arrive on it.
                Cursor EditableGroup = DBReadableManager.GetGroup(context, GroupIDs.get(i).toString());
                Group NewGroup = new Group(EditableGroup.getString
                        (EditableGroup.
                                getColumnIndex("IsDeleted")),
                        EditableGroup.getString(EditableGroup.getColumnIndex("GroupId")),
                        EditableGroup.getString(EditableGroup.getColumnIndex("Title")),
                        EditableGroup.getString(EditableGroup.getColumnIndex("TimeStamp")));
                EditableGroup.close();
                Cursor ContactsFromDB = DBReadableManager.
                        GetGroupContacts(context, GroupIDs.get(i).toString());
                if (ContactsFromDB.getCount() > 0) {
                    ArrayList contacts = new ArrayList();
                    for (int j = 0; j < ContactsFromDB.getCount(); j++) {

                        contacts.add(new Contact(ContactsFromDB.getString
                                (ContactsFromDB.
                                        getColumnIndex("ContactId")),
                                ContactsFromDB.getString(ContactsFromDB.getColumnIndex("FullName")),
                                ContactsFromDB.getString(ContactsFromDB.getColumnIndex("PhoneNumber")),
                                ContactsFromDB.getString(ContactsFromDB.getColumnIndex("TimeStamp")),
                                ContactsFromDB.getString(ContactsFromDB.getColumnIndex("IsDeleted"))));
                        ContactsFromDB.moveToNext();
                    }

                    // The contacts, each with its stored IsDeleted value, are resolved against the
                    // shared address book cursor before being attached to the group.
                    NewGroup.SetGroupContacts(AddRecipientsController.
                            GetArrayWithContactsID(context, contacts, cr, WholePhoneBookCursor));

                }

                ContactsFromDB.close();
                Cursor contacts = DBReadableManager.
                        GetGroupPhotoUpdationStatus(context, NewGroup.GetGroupID());
                if (contacts.getCount() > 0) {
                    String IsNeedToUpdatePhoto = contacts.getString
                            (contacts.getColumnIndex
                                    ("IsNeedToUpdatePhoto"));
                    // A null or empty IsNeedToUpdatePhoto value marks the group's photo for
                    // syncing in the update request. Any other value leaves the group as it is.
                    if (IsNeedToUpdatePhoto == null) {
                        NewGroup.SetIsNeedToSyncGroupPhoto(true);
                    } else if (IsNeedToUpdatePhoto.equals("")) {
                        NewGroup.SetIsNeedToSyncGroupPhoto(true);
                    }
                }
                contacts.close();
                HttpPost post = new HttpPost(RequestHelper.GetUrlForUpdatingGroup());
                try {
                    // The reply is re-saved as an existing group. ResaveGroup therefore updates
                    // the row by id and replaces its contact rows with those from the server.
                    if (ReSaveNewGroupAfterResponse(context, ResponseHelper.
                            SendMultipartPostRequestAndGetResponse(NewGroup,
                                    post,
                                    UserEmailAndPass,
                                    context,
                                    true,
                                    null,
                                    checkPhotoFlag), true, false) == false) {
                        isSyncFailed = false;
                        failedGroups += NewGroup.GetGroupTitle() + ", ";
                    }
                    // The photo status is reset to "" after every attempt that doesn't throw,
                    // whether the re-save succeeded or not.
                    UpdateGroupPhotoUpdationStatus(context, "", NewGroup.GetGroupID());
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.i("SimpleBlast", "SynchronizeLocalGroups -> GroupsSynchronization -> " +
                            "ReSaveNewGroupAfterResponse Group_ID = " + NewGroup.GetGroupID().toString() +
                            " -> Error" + UserManager.GetStringWithUserInfoForErrorReport());
                    new Runnable() {
                        public void run() {
                            ErrorReporter.getInstance().handleSilentException(e);
                        }
                    }.run();

                }
            }
            if (WholePhoneBookCursor != null) {
                WholePhoneBookCursor.close();
            }
            if (!isSyncFailed && failedGroups.length() > 0) {
                // The trailing ", " is cut off; for example, "Family, Work, " becomes "Family,
                // Work".
                final String failedGroupsValue = failedGroups.substring(0, failedGroups.length() - 2);
                ((BaseActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Synchronization failed for this groups: " + failedGroupsValue,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
    }

    /**
     * This method gets all groups ids from server by JSON format.
     *
     * @param GetGroupIDsResponse : JSON format string response from server
     * @return array of groups ids
     * @throws SimpleBlastInternalException
     */
    private static ArrayList GetGroupIDsFromJSON(String GetGroupIDsResponse) throws SimpleBlastInternalException {
        ArrayList res = new ArrayList();
        // A reply of "false" or one with the timeout text gives an empty list without parsing.
        if (!"false".equals(GetGroupIDsResponse) && !GetGroupIDsResponse.contains("error connecting: Timeout expired.")) {

            JSONArray GroupsIDsJSONArray = null;
            try {
                GroupsIDsJSONArray = new JSONArray(GetGroupIDsResponse);
                if (GroupsIDsJSONArray.length() > 0) {
                    for (int i = 0; i < GroupsIDsJSONArray.length(); i++) {
                        // Each element is read with getString, so numeric ids come back as their
                        // text form.
                        res.add(GroupsIDsJSONArray.getString(i));
                    }
                }


            } catch (final JSONException e) {
                e.printStackTrace();
                Log.i("SimpleBlast",
                        "SynchronizeLocalGroups -> GetGroupIDsFromJSON -> Error" +
                        UserManager.GetStringWithUserInfoForErrorReport());
                new Runnable() {
                    public void run() {
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }.run();

            }
        }
        return res;
    }

    /**
     * This method gets group from server in JSON format.
     *
     * @param JsonObject           : JSON object
     * @param alreadyLoadGroupInfo : true - delete temporary group photo
     * @param context              : context of current activity
     * @return : newGroup - created group, or null if the group is deleted
     * @throws SimpleBlastInternalException
     */
    private static Group GetGroupFromJSON(JSONObject JsonObject, Boolean alreadyLoadGroupInfo, Context context) throws SimpleBlastInternalException {
        Group newGroup = null;
        Boolean IsDeleted = false;
        try {
            // Deleted, GroupId, Title and Timestamp are read from the object. If a key is missing,
            // the error is reported and newGroup stays null.
            IsDeleted = Boolean.parseBoolean(JsonObject.getString("Deleted"));
            newGroup = new Group(AddRecipientsController.
                    GetRecipientStatusFromJSON
                            (Boolean.parseBoolean(JsonObject.
                                    getString("Deleted"))),
                    JsonObject.getString("GroupId"),
                    JsonObject.getString("Title"),
                    JsonObject.getString("Timestamp"));
        } catch (final JSONException e) {
            e.printStackTrace();
            Log.i("SimpleBlast", "CreateAllNewGroups -> GetGroupFromJSON -> Error First" +
                    UserManager.GetStringWithUserInfoForErrorReport());
            new Runnable() {
                public void run() {
                    ErrorReporter.getInstance().handleSilentException(e);
                }
            }.run();

        }
        if (!IsDeleted) {
            try {
                // The old "<GroupId>.jpg" is removed first. A reply without a usable Photo array
                // therefore leaves the group with no photo file.
                context.deleteFile(JsonObject.getString("GroupId") + ".jpg");
            } catch (final Exception e) {
                try {
                    Log.i("SimpleBlast", "CreateAllNewGroups -> GetGroupFromJSON -> Delete group photo Error" +
                            UserManager.GetStringWithUserInfoForErrorReport());
                    e.printStackTrace();
                    new Runnable() {
                        public void run() {
                            ErrorReporter.getInstance().handleSilentException(e);
                        }
                    }.run();
                } catch (Exception e1) {
                    e1.getMessage();
                }
            }

            if (alreadyLoadGroupInfo) {
                String fileName = alreadyLoadGroupInfo ? "tempGroupMainPhoto.jpg" : "zero.jpg";

                try {
                    context.deleteFile(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Each Integer in the Photo array is narrowed to a byte, which keeps only its low
                // eight bits: 200 becomes -56 and 255 becomes -1. A missing key or a non-Integer
                // element is caught below, and no file is written.
                JSONArray jsonArray = JsonObject.getJSONArray("Photo");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        byte[] bArr = new byte[jsonArray.length()];

                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            bArr[i] = ((Integer) jsonArray.get(i)).byteValue();
                        }
                        try {

                            File path = context.getFilesDir();
                            // The decoded bytes are written to "<GroupId>.jpg" in the files
                            // directory, the same name LoadGroupImage checks.
                            String fileName = JsonObject.getString("GroupId") + ".jpg";
                            File file = new File(path, fileName);
                            FileOutputStream os = new FileOutputStream(file);
                            BufferedOutputStream outputStream = new BufferedOutputStream(os);
                            outputStream.write(bArr);
                            outputStream.flush();
                            outputStream.close();
                            Log.e("Group image save", "success");

                        } catch (IOException io) {
                            Log.e("Group image save", "failed");
                        }
                    }

                }
            } catch (final Exception e) {
                e.printStackTrace();

            }

            ArrayList recipients = new ArrayList();
            try {
                String cacheKey;
                String cacheKeyWithOnlyNumbers;
                // Each recipient becomes a Contact built from RecipientId, Name, Phone, Timestamp
                // and a status derived from Deleted. recipients.get(i) below works because exactly
                // one Contact is added per index.
                final JSONArray json_recipients = JsonObject.getJSONArray("Recipients");
                final int count = json_recipients.length();
                if (json_recipients.length() > 0) {
                    SimpleblastApplication application = ((SimpleblastApplication)context.getApplicationContext());
                    MemoryCache memoryCache = application.getCache();

                    for(int i = 0; i < json_recipients.length(); i++) {
                        JSONObject r = json_recipients.getJSONObject(i);

                        String recipientId = r.getString("RecipientId");
                        String recipientName = r.getString("Name");
                        String recipientPhone = r.getString("Phone");
                        String timestamp = r.getString("Timestamp");
                        String status = AddRecipientsController.
                            GetRecipientStatusFromJSON
                                (Boolean.parseBoolean(r.
                                    getString("Deleted")));

                        recipients.add(new Contact(recipientId, recipientName,
                            recipientPhone, timestamp, status));

                        // Both cache keys, with and without the only-numbers flag, are evicted.
                        // Any avatar cached under either form of the number is then reloaded
                        // instead of reused.
                        cacheKey = TextFormatHelper.GetCacheKey(r.getString("Name"),
                            r.getString("Phone"), false);
                        cacheKeyWithOnlyNumbers = TextFormatHelper.GetCacheKey(r.getString("Name"),
                            r.getString("Phone"), true);
                        memoryCache.removeBitmapFromMemCache(cacheKey);
                        memoryCache.removeBitmapFromMemCache(cacheKeyWithOnlyNumbers);

                        // The recipient's old photo file is deleted before a new one is written. A
                        // recipient with no new source ends up with no file.
                        String localImagePath = context.getFilesDir() + "/recipient_" + r.getString("RecipientId") + "_photo.jpg";  // path to file where should be stored image
                        File localImage = new File(localImagePath);
                        if (localImage.exists()) {
                            localImage.delete();  // delete old image
                        }

                        // A PhotoBase64 value that is present and not the literal text "null" is
                        // decoded and saved. The file is written only when the recipient's number
                        // normalizes to a non-empty string.
                        if (r.has("PhotoBase64") && r.getString("PhotoBase64") != null &&
                            !r.getString("PhotoBase64").contentEquals("null")) {

                            // decode the Base64 photo from server and store it into local file
                            if (!PhoneNumberFormatter.GetOnlyNumbers(((Contact) recipients.get(i)).
                                GetContactPhoneNumber()).isEmpty()) {

                                // android.util.Base64 throws IllegalArgumentException on malformed
                                // input. The catch below handles only JSONException, so that
                                // exception leaves the method.
                                byte[] data = Base64.decode(r.getString("PhotoBase64"), Base64.DEFAULT);
                                try {
                                    File path = context.getFilesDir();
                                    String fileName = "recipient_" + r.getString
                                        ("RecipientId") + "_photo.jpg";
                                    File file = new File(path, fileName);
                                    FileOutputStream os = new FileOutputStream(file);
                                    BufferedOutputStream outputStream = new BufferedOutputStream(os);
                                    outputStream.write(data);
                                    outputStream.flush();
                                    outputStream.close();
                                    Log.e("Contact image save", "success");
                                } catch (IOException io) {
                                    Log.e("Contact image save", "failed");
                                }
                            }
                        } else {
                            // no photo from server, try to find image in the address book of the device
                            ContentResolver contentResolver = context.getContentResolver();
                            // Without a server photo, the device address book is searched by the
                            // normalized number through the PhoneLookup filter URI. A number that
                            // normalizes to nothing skips the lookup.
                            String saveOnlyDigits = PhoneNumberFormatter.GetOnlyNumbers(
                                ((Contact) recipients.get(i)).GetContactPhoneNumber());
                            if (!saveOnlyDigits.isEmpty()) {

                                // Form an Uri object for the content you want to get.
                                Uri uri = Uri.withAppendedPath(ContactsContract
                                    .PhoneLookup.CONTENT_FILTER_URI, Uri.encode(saveOnlyDigits));

                                // Query the filter URI.
                                Cursor cursor = contentResolver.query(uri,
                                    new String[]{ContactsContract.Contacts._ID}, null, null, null);

                                // Only the first matching address-book entry is used. The cursor
                                // is closed on both the matched and unmatched branches.
                                if (cursor != null && cursor.moveToFirst()) {
                                    int contactIdIdx = cursor.getColumnIndex(
                                        ContactsContract.PhoneLookup._ID);
                                    long contactId = cursor.getLong(contactIdIdx);

                                    // use the contact id to form the Uri
                                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.
                                        Contacts.CONTENT_URI, contactId);

                                    // use the Contacts class helper method to open an InputStream for the photo
                                    InputStream photoStream = ContactsContract.
                                        Contacts.openContactPhotoInputStream(contentResolver, contactUri);

                                    if (photoStream != null) {
                                        // save the photo to local file
                                        try {
                                            File path = context.getFilesDir();
                                            String fileName = "recipient_" + r.getString
                                                    ("RecipientId") + "_photo.jpg";
                                            File file = new File(path, fileName);
                                            OutputStream os = new FileOutputStream(file);

                                            // The contact photo stream is copied into the same
                                            // "recipient_<id>_photo.jpg" file used for server
                                            // photos.
                                            Utils.writeInputStreamToOutput(photoStream, os);
                                            photoStream.close();
                                            os.close();
                                        } catch (IOException io) {
                                            io.printStackTrace();
                                        }
                                    }
                                    cursor.close();
                                } else if (cursor != null) cursor.close();
                            }
                        }
                    }
                }
            } catch (final org.json.JSONException e) {
                e.printStackTrace();
                Log.i("SimpleBlast", "CreateAllNewGroups -> GetGroupFromJSON -> Get group recipients Error" +
                        UserManager.GetStringWithUserInfoForErrorReport());
                new Runnable() {
                    public void run() {
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }.run();
            }

            newGroup.SetGroupContacts(recipients);

            return newGroup;
        }

        // For a deleted group, its contacts, row and photo file are removed locally. Returning
        // null tells callers there is nothing to save.
        DBWritableManager.DeleteGroupContactsFromDB(context, newGroup.GetGroupID());
        DBWritableManager.DeleteGroupFromDB(context, newGroup.GetGroupID());
        try {
            context.deleteFile(newGroup.GetGroupID() + ".jpg");
        } catch (final Exception e) {
            Log.i("SimpleBlast", "CreateAllNewGroups -> GetGroupFromJSON -> Delete group photo Error" +
                    UserManager.GetStringWithUserInfoForErrorReport());
            e.printStackTrace();
            new Runnable() {
                public void run() {
                    ErrorReporter.getInstance().handleSilentException(e);
                }
            }.run();
        }
        return null;
    }

    /**
     * This method checks that group photo is stored in the local files directory.
     *
     * @param Group_ID : group_id
     * @param context  : context of current activity
     * @return file name of the photo, or empty string if it can't be loaded
     */
    public static String LoadGroupImage(String Group_ID, Context context) {
        Bitmap bmp = null;
        String fileName = Group_ID + ".jpg";
        File path = context.getFilesDir();
        File file = new File(path.getAbsolutePath(), fileName);
        // The file must exist and also decode as a bitmap. The whole image is decoded just to
        // confirm that it can be read.
        if (file.exists()) {
            FileInputStream in;
            try {
                in = context.openFileInput(fileName);
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
            }
        }

        // On success the bare file name is returned; for a group id "abc" that is "abc.jpg".
        // Otherwise an empty string is returned.
        if (bmp != null) {
            return Group_ID + ".jpg";
        } else {
            return "";
        }
    }
}
