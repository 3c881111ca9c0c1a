/*
 * Wraps each blast-related server call in a static method that builds an HTTP POST to a URL from
 * RequestHelper, fills its form fields through RequestManager and sends it with
 * ResponseHelper.SendRequestAndGetResponse. Each method then reduces the raw reply to what its
 * caller needs: a digit-only count, history text, a parsed Blast, or a fixed value. No state is
 * kept between calls. Timeouts and internal failures reach the caller as the two checked
 * exceptions that every method declares.
 */
package com.telvovia.simpleblast.Controllers;

import android.content.Context;

import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.RequestHelper;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Managers.RequestManager;
import com.telvovia.simpleblast.Models.Blast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class BlastsController {

    /**
     * Reads the account balance, taking the email and password fields from context. Only an
     * all-digit reply is kept, so "125" is returned while "-3", "12.5" or an error message become
     * "".
     */
    public static String CheckAvailableBlastsCount(Context context) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        String URL = RequestHelper.LoadAccountBallanceUrl();
        HttpPost httpPost = new HttpPost(URL);
        String responseString;
        String HTTPResponse = "";

        List<NameValuePair> param = RequestManager.GetPostDataUserEmailAndPassword(context);
        responseString = ResponseHelper.SendRequestAndGetResponse(param, httpPost);

        if (!responseString.matches("[0-9]+") || responseString.length() <= 0) {
            HTTPResponse = "";
        } else {
            HTTPResponse = responseString;
        }

        return HTTPResponse;
    }

    /**
     * Runs the same balance check, but the caller supplies the POST fields instead of building
     * them from a Context.
     */
    public static String CheckAvailableBlastsCount(List<NameValuePair> param) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        String URL = RequestHelper.LoadAccountBallanceUrl();
        HttpPost httpPost = new HttpPost(URL);
        String HTTPResponse = "";

        String responseString = ResponseHelper.SendRequestAndGetResponse(param, httpPost);

        if (!responseString.matches("[0-9]+") || responseString.length() <= 0) {
            HTTPResponse = "";
        } else {
            HTTPResponse = responseString;
        }

        return HTTPResponse;
    }

    /**
     * Requests one page of history. countInOnePage, page and filter go into the POST fields, and
     * the server text is returned unparsed.
     */
    public static String GetHistory(Context context, Integer countInOnePage, Integer page, Integer filter) throws SimpleBlastTimeoutException, SimpleBlastInternalException {

        String URL = RequestHelper.LoadHistoryUrl();
        HttpPost httpPost = new HttpPost(URL);

        List<NameValuePair> param = RequestManager.GetPostDataForHistory(context, countInOnePage, page, filter);

        String responseString = ResponseHelper.SendRequestAndGetResponse(param, httpPost);

        // A server-side timeout comes back as an ordinary reply body, so this text is matched and
        // turned into "" for callers to treat as no data.
        if (responseString.contains("error connecting: Timeout expired.")) {
            responseString = "";
        }

        return responseString;
    }

    public static String GetHistoryDetails(Context context, Integer groupID, Integer blastID) throws SimpleBlastTimeoutException, SimpleBlastInternalException {

        String URL = RequestHelper.LoadHistoryDetailsUrl();
        HttpPost httpPost = new HttpPost(URL);

        List<NameValuePair> param = RequestManager.GetPostDataForHistoryDetails(context, groupID, blastID);

        String responseString = ResponseHelper.SendRequestAndGetResponse(param, httpPost);

        if (responseString.contains("error connecting: Timeout expired.")) {
            responseString = "";
        }

        return responseString;
    }

    /**
     * Deletes one blast by posting the same group and blast fields that the details request uses,
     * but to the delete URL.
     */
    public static String GetHistoryBlastDelete(Context context, Integer groupId, Integer blastId) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        String URL = RequestHelper.LoadHistoryBlastDeleteUrl();
        HttpPost httpPost = new HttpPost(URL);

        List<NameValuePair> param = RequestManager.GetPostDataForHistoryDetails(context, groupId, blastId);

        String responseString = ResponseHelper.SendRequestAndGetResponse(param, httpPost);

        if (responseString.contains("error connecting: Timeout expired.")) {
            responseString = "";
        }

        return responseString;
    }

    /**
     * Sends one delete request per id, in list order, and ignores every reply; an empty list sends
     * nothing. If a request throws, the loop stops and the blasts already deleted stay deleted.
     */
    public static String GetHistoryBlastsDelete(Context context, Integer groupId, ArrayList<Integer> blastId) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        for (int currentBlast : blastId) {
            String URL = RequestHelper.LoadHistoryBlastDeleteUrl();
            HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> param = RequestManager.GetPostDataForHistoryDetails(context, groupId, currentBlast);

            ResponseHelper.SendRequestAndGetResponse(param, httpPost);
        }

        // The result is "" whatever the server answered, so it carries no success information.
        return "";

    }

    public static Blast SendBlast(Context context, int blastId, int groupId, ArrayList recipients, boolean selected) throws SimpleBlastTimeoutException, SimpleBlastInternalException {

        Blast newBlast = null;

        String URL = RequestHelper.GetSendBlast();
        HttpPost httpPost = new HttpPost(URL);

        List<NameValuePair> param = RequestManager.GetPostDataForSendBlast(context, blastId, groupId, recipients, selected);

        String HTTPResponse = ResponseHelper.SendRequestAndGetResponse(param, httpPost);

        // A reply that is not a JSON object makes the parse throw. The exception is swallowed and
        // null is returned, so callers must check for null.
        try {
            JSONObject tempJSON = new JSONObject(HTTPResponse);
            newBlast = new Blast(tempJSON);
        } catch (JSONException e) {

        }

        return newBlast;
    }


    /**
     * Posts the confirmation for a blast and discards the reply, so true only means that no
     * exception was thrown.
     */
    public static boolean ConfirmBlastSending(Context context, Blast blast) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        String URL = RequestHelper.GetConfirmSending();
        HttpPost httpPost = new HttpPost(URL);

        List<NameValuePair> param = RequestManager.GetPostDataForBlastConfirmSending(context, blast);

        ResponseHelper.SendRequestAndGetResponse(param, httpPost);


        return true;
    }

}
