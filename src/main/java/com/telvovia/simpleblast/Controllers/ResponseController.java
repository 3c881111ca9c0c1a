/*
 * Turns server replies into app results. One method maps an account-creation reply string to a
 * status code; the other shows a Toast for a password-reminder status. Neither keeps state.
 */
package com.telvovia.simpleblast.Controllers;

import android.content.Context;
import android.widget.Toast;

import com.telvovia.simpleblast.Helpers.ResponseHelper;

public class ResponseController {
    /**
     * Maps the reply as follows. Blank or "0" gives the AccountCreationError code, and a positive
     * number is returned as is, so "42" gives 42. -1 and -2 give the EmailAddressExist and
     * UserExist codes, and any other negative, such as "-5", leaves the default 0.
     */
    public static Integer AnalyzeResponseFromAccountCreation(String response) {
        Integer result = 0;
        if (TextInputController.IsNullOrBlank(response) || response.equals("0")) {
            return ResponseHelper.AccountCreationResponseStatus.AccountCreationError.getCode();
        }
        // Non-numeric text like "abc" is not caught here, so Integer.parseInt throws
        // NumberFormatException to the caller.
        if (Integer.parseInt(response) > 0) {
            result = Integer.parseInt(response);
        } else if (Integer.parseInt(response) == -1) {
            result = ResponseHelper.AccountCreationResponseStatus.EmailAddressExist.getCode();
        } else if (Integer.parseInt(response) == -2) {
            result = ResponseHelper.AccountCreationResponseStatus.UserExist.getCode();
        }
        return result;
    }

    /**
     * Shows one long Toast for each recognised status; any other status shows nothing.
     */
    public static void AnalyzeResponseFromPasswordRemaind(ResponseHelper.ResponseStatus response, Context context) {
        if (response == ResponseHelper.ResponseStatus.InvalidUser) {
            Toast.makeText(context, "Email address you entered doesn't exist in the system. Please enter valid email address.", Toast.LENGTH_LONG).show();
        }
        else if (response == ResponseHelper.ResponseStatus.Ok) {
            Toast.makeText(context, "Password has been sent to specified email address.", Toast.LENGTH_LONG).show();
        }
        else if (response == ResponseHelper.ResponseStatus.SendEmailError) {
            Toast.makeText(context, "Sending Password to specified email address failed. Please try again later.", Toast.LENGTH_LONG).show();
        }
        else if (response == ResponseHelper.ResponseStatus.InternetConnectionError) {
            Toast.makeText(context, "Entered email address is incorrect. Please enter valid email address.", Toast.LENGTH_LONG).show();
        }
    }
}
