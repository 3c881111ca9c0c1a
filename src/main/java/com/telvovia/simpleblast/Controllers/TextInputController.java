/*
 * Collects stateless checks for form input such as emails, passwords, names and phone numbers;
 * each returns true when the input passes. Phone-number validity is delegated to
 * PhoneNumberFormatter after an emptiness check.
 */
package com.telvovia.simpleblast.Controllers;

import android.content.Context;
import android.util.Patterns;

import com.telvovia.simpleblast.Helpers.PhoneNumberFormatter;

public class TextInputController {

    /**
     * Whitespace-only text counts as blank, since trim() runs before the length test.
     */
    public static boolean IsNullOrBlank(String param) {
        return param == null || param.trim().length() == 0;
    }

    /**
     * Uses Android's built-in email pattern, which must match the whole string.
     */
    public static Boolean IsEmailValid(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static Boolean IsGroupNameValid(String target) {
        if (IsNullOrBlank(target)) {
            return false;
        }
        return true;
    }

    /**
     * This check and the ones after it call length() or equals() directly, so target must not be
     * null.
     */
    public static Boolean IsPasswordValid(String target) {
        if (target.length() < 1) {
            return false;
        }
        return true;
    }

    public static Boolean IsPasswordLengthValid(String target) {
        // Passwords shorter than four characters fail, so "abc" is rejected and "abcd" is
        // accepted.
        if (target.length() < 4) {
            return false;
        }
        return true;
    }

    public static Boolean IsConfirmationPasswordValid(String target, String referenceTarget) {
        // The comparison is exact and case-sensitive.
        return target.equals(referenceTarget);
    }

    public static Boolean IsFirstNameValid(String target) {
        // Only spaces are removed before counting, so "A B" counts as 2 and fails while "Ann"
        // passes.
        if ((target.replace(" ", "")).length() < 3) {
            return false;
        }
        return true;
    }

    public static Boolean IsPhoneNumberEntered(String phoneNumber, Context context, Boolean isAddSuccessDisplay) {
        // The result depends only on the length of phoneNumber.
        if (phoneNumber.length() < 1) {
            return false;
        }
        return true;
    }

    public static Boolean IsPhoneNumberValid(String phoneNumber, Context context, Boolean isAddSuccessDisplay) {
        // Null or empty numbers fail here, so PhoneNumberFormatter only ever sees non-empty text.
        if (phoneNumber == null || phoneNumber.length() < 1) {
            return false;
        }

        return PhoneNumberFormatter.IsPhoneNumberCorrect(phoneNumber, context, isAddSuccessDisplay);
    }
}
