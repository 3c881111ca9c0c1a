/*
 * Handles the account calls made before sign-in: the credential check, the password reminder and
 * fetching the privacy text. Each method builds an HTTP request, sends it through ResponseHelper
 * and interprets the reply. The credential check also passes the returned profile to
 * UserManager.AuthorizeUser.
 */
package com.telvovia.simpleblast.Controllers;

import android.content.Context;

import com.telvovia.simpleblast.Exceptions.SimpleBlastInternalException;
import com.telvovia.simpleblast.Exceptions.SimpleBlastTimeoutException;
import com.telvovia.simpleblast.Helpers.RequestHelper;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Helpers.TextFormatHelper;
import com.telvovia.simpleblast.Managers.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
    /**
     * Posts Email and Password. A literal "false" reply means rejected credentials and gives
     * false; any other reply is parsed as a user record.
     */
    public static Boolean Authorize(String email, String password, Context context) throws SimpleBlastTimeoutException, SimpleBlastInternalException {

        String URL = RequestHelper.GetUrlForAccountAutorization();
        HttpPost httpPost = new HttpPost(URL);

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair("Email", email));
        param.add(new BasicNameValuePair("Password", password));

        String HTTPResponse = ResponseHelper.SendRequestAndGetResponse(param, httpPost);

        if (!HTTPResponse.equals("false")) {
            // The reply goes through RemoveSlashesInString before it is parsed as a JSON object.
            String stringWithoutSlashes = TextFormatHelper.RemoveSlashesInString(HTTPResponse);
            JSONObject jsonData;
            try {
                jsonData = new JSONObject(stringWithoutSlashes);
                // getString throws JSONException when a key is missing, so a record lacking any of
                // these eight fields ends in SimpleBlastInternalException rather than a partial
                // login.
                String userId = jsonData.getString("UserId");
                String mail = jsonData.getString("Email");
                String phone = jsonData.getString("PhoneNumber");
                String lastName = jsonData.getString("LastName");
                String firstName = jsonData.getString("FirstName");
                String userPassword = jsonData.getString("Password");
                String timeZone = jsonData.getString("TimeZone");
                String timeStamp = jsonData.getString("Timestamp");
                // The method's result is whatever UserManager.AuthorizeUser returns for these
                // fields.
                return UserManager.AuthorizeUser(userId, mail, firstName, lastName, userPassword, timeZone, phone, timeStamp, context);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new SimpleBlastInternalException(e);
            }
        } else {
            return false;
        }
    }


    /**
     * Posts only the Email field and returns the server's reply as an integer status code.
     */
    public static Integer SendEmailWithForgottenPassword(String email, Context context) throws SimpleBlastTimeoutException, SimpleBlastInternalException {
        String URL = RequestHelper.GetUrlForAccountPasswordRemaining();
        HttpPost httpPost = new HttpPost(URL);

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair("Email", email));

        try {
            // A reply that is not an integer, such as an error page, raises NumberFormatException,
            // which is rethrown as SimpleBlastInternalException.
            return Integer.parseInt(ResponseHelper.SendRequestAndGetResponse(param, httpPost));
        } catch (NumberFormatException e) {
            throw new SimpleBlastInternalException(e);
        }
    }

    /**
     * Fetches the privacy text with a GET and returns the value of its "Privacy" field.
     * TermsDialog renders this value as HTML.
     */
    public static String Privacy(Context context) throws SimpleBlastInternalException, SimpleBlastTimeoutException {
        String URL = RequestHelper.GetUrlForPrivacy();
        HttpGet httpGet = new HttpGet(URL);
        String jsonObjectString = ResponseHelper.Get(httpGet);
        String result = "";
        try {
            JSONObject tempJSON = new JSONObject(jsonObjectString);
            // A missing field or a reply that is not JSON throws JSONException, which is rethrown
            // as SimpleBlastInternalException.
            result = tempJSON.getString("Privacy");

        } catch (JSONException e) {
            e.printStackTrace();
            throw new SimpleBlastInternalException(e);
        }

        return result;
    }
}
