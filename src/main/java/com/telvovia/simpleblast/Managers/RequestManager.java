/*
 * Builds the request data for HTTP POST calls to the server: account creation, blast sending and
 * confirmation, transactions, group removal and sync, and history. Every method after the
 * account-creation ones first reads the stored credentials from
 * UserManager.GetUserEmailAndPassword, taking index 0 as the email and index 1 as the password,
 * and adds both to its request. Most methods return NameValuePair lists, while both
 * GetPostDataForSendingBlast overloads return a URL-encoded body as bytes. Array fields are
 * flattened into indexed keys such as Groups[0].GroupId.
 */
package com.telvovia.simpleblast.Managers;

import android.content.Context;
import android.util.Log;

import com.telvovia.simpleblast.Helpers.RequestHelper;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Models.Blast;
import com.telvovia.simpleblast.Models.Contact;
import com.telvovia.simpleblast.Models.Group;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RequestManager {

    /**
     * Returns a POST aimed at the account-creation URL from RequestHelper, with no body set here.
     */
    public static HttpPost GetRequestWithUrlOnlyToCreateAccount() {
        return new HttpPost(RequestHelper.GetUrlToCreateAccount());
    }

    /**
     * Field order is the five account fields, then ForceCreate=false, then InfoSourceIndex and
     * TimezoneCode. The only difference from GetForcedPostDataToCreateAccount is the ForceCreate
     * value.
     */
    public static List<NameValuePair> GetSimplePostDataToCreateAccount(String FirstName, String LastName, String Email, String Password, String PhoneNumber, String InfoSourceIndex, String TimezoneCode) {
        List<NameValuePair> aFirstPart = GetPostDataFirstPartToCreateAccount(FirstName, LastName, Email, Password, PhoneNumber);
        aFirstPart.add(new BasicNameValuePair("ForceCreate", "false"));
        aFirstPart = GetPostDataSecondPartToCreateAccount(InfoSourceIndex, TimezoneCode, aFirstPart);
        return aFirstPart;
    }

    public static List<NameValuePair> GetForcedPostDataToCreateAccount(String FirstName, String LastName, String Email, String Password, String PhoneNumber, String InfoSourceIndex, String TimezoneCode) {
        List<NameValuePair> aFirstPart = GetPostDataFirstPartToCreateAccount(FirstName, LastName, Email, Password, PhoneNumber);
        aFirstPart.add(new BasicNameValuePair("ForceCreate", "true"));
        aFirstPart = GetPostDataSecondPartToCreateAccount(InfoSourceIndex, TimezoneCode, aFirstPart);
        return aFirstPart;
    }

    /**
     * Returns a new mutable ArrayList so the create-account builders can append ForceCreate and
     * the remaining fields to it.
     */
    public static List<NameValuePair> GetPostDataFirstPartToCreateAccount(String FirstName, String LastName, String Email, String Password, String PhoneNumber) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("FirstName", FirstName));
        nameValuePairs.add(new BasicNameValuePair("LastName", LastName));
        nameValuePairs.add(new BasicNameValuePair("Email", Email));
        nameValuePairs.add(new BasicNameValuePair("Password", Password));
        nameValuePairs.add(new BasicNameValuePair("PhoneNumber", PhoneNumber));
        return nameValuePairs;
    }

    /**
     * Appends to the given list in place and returns that same list, so reassigning the result in
     * callers keeps the same object.
     */
    public static List<NameValuePair> GetPostDataSecondPartToCreateAccount(String InfoSourceIndex, String TimezoneCode, List<NameValuePair> nameValuePairs) {
        nameValuePairs.add(new BasicNameValuePair("InfoSourceIndex", InfoSourceIndex));
        nameValuePairs.add(new BasicNameValuePair("TimezoneCode", TimezoneCode));
        return nameValuePairs;
    }


    /**
     * Sends the credentials only. The credential list must hold at least two entries, or get(1)
     * throws.
     */
    public static List<NameValuePair> GetPostDataUserEmailAndPassword(Context baseContext) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        return nameValuePairs;
    }

    /**
     * Builds the form body by hand, encoding each value as UTF-8, so spaces become '+' and
     * reserved characters become %XX; a group id "a b" is sent as GroupId=a+b.
     */
    public static byte[] GetPostDataForSendingBlast(String groupID, Context baseContext) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        String postDataParams = "";
        try {
            postDataParams =  "Email=" + URLEncoder.encode(accountManage.get(0), "UTF-8") +
                    "&Password=" + URLEncoder.encode(accountManage.get(1), "UTF-8") +
                    "&GroupId=" + URLEncoder.encode(groupID, "UTF-8")+
                    "&DeviceType=" + URLEncoder.encode("Android", "UTF-8");
            // Java accepts "UTF8" as an alias of UTF-8, so the body bytes match the encoding used
            // for the values.
            return postDataParams.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
        }
        // Reached only after an encoding exception is caught; callers then get an empty body
        // instead of an exception.
        return new byte[0];
    }

    /**
     * Builds the same body shape, but recipients are sent as ContactIds[0], ContactIds[1] and so
     * on, in list order, each value taken from toString(). Recipients [5, 9] add
     * &ContactIds[0]=5&ContactIds[1]=9. Only values go through the one-argument URLEncoder.encode,
     * so the bracketed keys go out as written.
     */
    public static byte[] GetPostDataForSendingBlast(ArrayList recipients, Context baseContext) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        String postDataParams = "";
        try {
            postDataParams =  "Email=" + URLEncoder.encode(accountManage.get(0)) +
                    "&Password=" + URLEncoder.encode(accountManage.get(1));
            for(int i=0; i<recipients.size(); i++){
                postDataParams += "&ContactIds["+i+"]=" + URLEncoder.encode(recipients.get(i).toString())  ;
            }
            postDataParams += "&DeviceType=" + URLEncoder.encode("Android");
            return postDataParams.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
        }
        return new byte[0];
    }

    /**
     * UserId comes first, then the credentials; blasts and token are passed through unchanged.
     */
    public static List<NameValuePair> GetPostDataForMakingTransaction(Context baseContext, String blasts, String token) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("UserId", UserManager.GetUserID(baseContext)));
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0)));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1)));
        nameValuePairs.add(new BasicNameValuePair("Blasts", blasts));
        nameValuePairs.add(new BasicNameValuePair("Token", token));
        return nameValuePairs;
    }

    /**
     * Removes a single group, which is always sent as element 0 of the Groups array together with
     * its timestamp.
     */
    public static List<NameValuePair> GetPostDataForRemovingGroupsByIDs(String timeStamp, String aGroupId, Context baseContext) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0)));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1)));
        nameValuePairs.add(new BasicNameValuePair("Groups[0].GroupId", aGroupId));
        nameValuePairs.add(new BasicNameValuePair("Groups[0].Timestamp", timeStamp));
        return nameValuePairs;
    }

    /**
     * Sends each id as GroupIds[i] in list order; an empty list leaves only the credentials.
     */
    public static List<NameValuePair> GetPostDataForRequestingWhichGroupsMustBeAdded(Context baseContext, ArrayList serverGroupIds) {

        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        if (serverGroupIds.size() > 0){
            for (int i = 0; i < serverGroupIds.size(); i++) {
                nameValuePairs.add(new BasicNameValuePair("GroupIds[" + i + "]", serverGroupIds.get(i).toString()));
            }
        }
        return nameValuePairs;
    }

    /**
     * Each element is converted to Group and adds two entries, its id and its timestamp, under the
     * same index i.
     */
    public static List<NameValuePair> GetPostDataForRequestingWhichGroupsMustBeSynchronized(Context baseContext, ArrayList serverGroupIds) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        if (serverGroupIds.size() > 0){
            for (int i = 0; i < serverGroupIds.size(); i++) {
                nameValuePairs.add(new BasicNameValuePair("Groups[" + i + "].GroupId", TextFormatHelper.as(Group.class,serverGroupIds.get(i)).GetGroupID()));
                nameValuePairs.add(new BasicNameValuePair("Groups[" + i + "].Timestamp", TextFormatHelper.as(Group.class,serverGroupIds.get(i)).GetGroupTimestamp()));
            }
        }
        return nameValuePairs;
    }

    /**
     * Sends the whole group with Group.Deleted set to "true", followed by five entries for each
     * recipient under Group.Recipients[i]. Each recipient keeps its own Deleted value from
     * GetContactStatus.
     */
    public static List<NameValuePair> GetPostDataForRemoveGroup(Context baseContext, Group anObjectToRemove) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        nameValuePairs.add(new BasicNameValuePair("Group.Title", anObjectToRemove.GetGroupTitle()));
        nameValuePairs.add(new BasicNameValuePair("Group.GroupId", anObjectToRemove.GetGroupID()));
        nameValuePairs.add(new BasicNameValuePair("Group.Timestamp", anObjectToRemove.GetGroupTimestamp()));
        nameValuePairs.add(new BasicNameValuePair("Group.Deleted", "true"));
        ArrayList contacts = anObjectToRemove.GetGroupContacts();
        // GetGroupContacts must not return null, since size() is called on it directly.
        if (contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                int gFContIndx = i;
                nameValuePairs.add(new BasicNameValuePair("Group.Recipients[" + gFContIndx + "].Name", TextFormatHelper.as(Contact.class,contacts.get(i)).GetContactName()));
                nameValuePairs.add(new BasicNameValuePair("Group.Recipients[" + gFContIndx + "].Phone", TextFormatHelper.as(Contact.class,contacts.get(i)).GetContactPhoneNumber()));
                nameValuePairs.add(new BasicNameValuePair("Group.Recipients[" + gFContIndx + "].RecipientId", TextFormatHelper.as(Contact.class,contacts.get(i)).GetContactID()));
                nameValuePairs.add(new BasicNameValuePair("Group.Recipients[" + gFContIndx + "].Timestamp", TextFormatHelper.as(Contact.class,contacts.get(i)).GetContactTimestamp()));
                nameValuePairs.add(new BasicNameValuePair("Group.Recipients[" + gFContIndx + "].Deleted", TextFormatHelper.as(Contact.class,contacts.get(i)).GetContactStatus()));
            }
        }
        return nameValuePairs;
    }

    /**
     * Builds a paging request. Type, Take and Skip are sent as decimal strings, so type, take and
     * skip must not be null.
     */
    public static List<NameValuePair> GetPostDataForHistory(Context baseContext,  Integer type, Integer take, Integer skip){
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        nameValuePairs.add(new BasicNameValuePair("Type", type.toString()));
        nameValuePairs.add(new BasicNameValuePair("Take", take.toString()));
        nameValuePairs.add(new BasicNameValuePair("Skip", skip.toString()));
        return nameValuePairs;
    }

    /**
     * Works like the history request, but names one blast by BlastId instead of paging.
     */
    public static List<NameValuePair> GetPostDataForHistoryDetails(Context baseContext,  Integer type, Integer blastId) {
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        nameValuePairs.add(new BasicNameValuePair("Type", type.toString()));
        nameValuePairs.add(new BasicNameValuePair("BlastId", blastId.toString()));
        return nameValuePairs;
    }

    /**
     * BlastId is sent only when it is positive. Recipients go out as ContactIds[j] when selected
     * is true and the list is non-empty; otherwise GroupId is sent, so selected with an empty list
     * falls back to GroupId. Example: selected true with ids [4, 8] gives ContactIds[0]=4 and
     * ContactIds[1]=8 and no GroupId.
     */
    public static List<NameValuePair> GetPostDataForSendBlast(Context baseContext, int blastId, int groupId, ArrayList<Integer> contactIds, boolean selected){
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        if (blastId > 0) {
            nameValuePairs.add(new BasicNameValuePair("BlastId", Integer.toString(blastId)));
        }
        if (selected && contactIds.size() !=0){
            for (int j = 0; j < contactIds.size(); j++){
                // Logs each key and recipient id under the tag "settings".
                Log.i("settings", "ContactIds["+String.valueOf(j)+"]");
                Log.i("settings", "recipient Id:" + String.valueOf(contactIds.get(j)));
                nameValuePairs.add(new BasicNameValuePair("ContactIds[" + String.valueOf(j) + "]", String.valueOf(contactIds.get(j))));
            }
        }else {
            nameValuePairs.add(new BasicNameValuePair("GroupId", Integer.toString(groupId)));
        }
        return nameValuePairs;
    }

    /**
     * Keys come out in a fixed order: credentials, title and schedule fields, recipients, the
     * recharge flag, the time zone, the seven weekday flags, then the optional GroupId and
     * BlastId.
     */
    public static List<NameValuePair> GetPostDataForBlastConfirmSending(Context baseContext, Blast nextBlast){
        ArrayList<String> accountManage = new ArrayList<String>(UserManager.GetUserEmailAndPassword(baseContext));
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Email", accountManage.get(0).toString()));
        nameValuePairs.add(new BasicNameValuePair("Password", accountManage.get(1).toString()));
        nameValuePairs.add(new BasicNameValuePair("BlastTitle", nextBlast.getBlastTitle()));
        // Booleans are sent as "true" or "false" and numbers as decimal strings.
        nameValuePairs.add(new BasicNameValuePair("IsBlastScheduled", Boolean.toString(nextBlast.isBlastScheduled())));
        nameValuePairs.add(new BasicNameValuePair("ScheduleDate", nextBlast.getFormatedDate()));
        nameValuePairs.add(new BasicNameValuePair("ScheduleTime", nextBlast.getFormatedTime()));
        nameValuePairs.add(new BasicNameValuePair("ScheduleFrequency", Integer.toString(nextBlast.getScheduleFrequency())));
        nameValuePairs.add(new BasicNameValuePair("ScheduleTypeRecurring", Integer.toString(nextBlast.getScheduleTypeRecurring())));
        // A null recipients list still sends one empty Recipients key. A non-null list sends
        // Recipients[i] for each entry, and nothing when it is empty.
        if (nextBlast.getRecipients() != null){
            for (int i = 0; i < nextBlast.getRecipients().size(); i++) {
                nameValuePairs.add(new BasicNameValuePair("Recipients[" + i + "]", nextBlast.getRecipients().get(i).toString()));
            }
        }else {
            nameValuePairs.add(new BasicNameValuePair("Recipients", ""));
        }
        nameValuePairs.add(new BasicNameValuePair("ScheduleAutoCreditCardRecharge", Boolean.toString(nextBlast.isScheduleAutoCreditCardRecharge())));
        nameValuePairs.add(new BasicNameValuePair("ScheduleTimeZone", Integer.toString(nextBlast.getScheduleTimeZone())));
        // selectedWeekDays is read from Monday at index 0 through Sunday at index 6, so it must
        // have at least seven entries.
        nameValuePairs.add(new BasicNameValuePair("ScheduleMon", Boolean.toString(nextBlast.selectedWeekDays[0])));
        nameValuePairs.add(new BasicNameValuePair("ScheduleTue", Boolean.toString(nextBlast.selectedWeekDays[1])));
        nameValuePairs.add(new BasicNameValuePair("ScheduleWed", Boolean.toString(nextBlast.selectedWeekDays[2])));
        nameValuePairs.add(new BasicNameValuePair("ScheduleThu", Boolean.toString(nextBlast.selectedWeekDays[3])));
        nameValuePairs.add(new BasicNameValuePair("ScheduleFri", Boolean.toString(nextBlast.selectedWeekDays[4])));
        nameValuePairs.add(new BasicNameValuePair("ScheduleSat", Boolean.toString(nextBlast.selectedWeekDays[5])));
        nameValuePairs.add(new BasicNameValuePair("ScheduleSun", Boolean.toString(nextBlast.selectedWeekDays[6])));
        // A group id of 0 is still sent, since any value above -1 passes; BlastId, by contrast,
        // must be above 0.
        if (nextBlast.getGroupId() > -1) {
            nameValuePairs.add(new BasicNameValuePair("GroupId", Integer.toString(nextBlast.getGroupId())));
        }
        if (nextBlast.getBlastId() > 0) {
            nameValuePairs.add(new BasicNameValuePair("BlastId", Integer.toString(nextBlast.getBlastId())));
        }
        return nameValuePairs;
    }

}
