package com.telvovia.simpleblast.Helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Reformats an EditText into US phone layout on every edit, such as "1 (555) 123-4567". It holds
 * the field through a WeakReference so the watcher does not keep the view alive.
 */
public class PhoneNumberWatcher implements TextWatcher {

	private WeakReference<EditText> mWeakEditText;
    private String mLastBeforeText;
    private int mLastStartLocation;
    /**
     * True while afterTextChanged is rewriting the text, so that nested callbacks caused by those
     * edits are ignored.
     */
    private boolean mFormatting;
    private String mLastFormatText = "";
    private boolean clearFlag;

    public PhoneNumberWatcher(WeakReference<EditText> weakEditText)
    {
    	mWeakEditText = weakEditText;
    }
    
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      // Does nothing.
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
      // Check flag reset event.
      if (after == 0 && s.toString().equals("1 "))
    	  {
    	  	// Deleting from "1 " leaves only the digit "1", which would be formatted back to "1 "
    	  	// straight away. This flag tells formatUsNumber to empty the field instead.
    	  	clearFlag = true;
    	  }

      // Store the edit text before it changes and its location.
      mLastStartLocation = start;
      mLastBeforeText = s.toString();
    }

    public void afterTextChanged(Editable editable)
    {
        // Make sure to ignore calls to afterTextChanged caused by the work done below
        if (!mFormatting) {
            // Set before the editable is modified, because the in-place deletes in formatUsNumber
            // and setText both fire this watcher again.
            mFormatting = true;

            int curPos = mLastStartLocation;
            String beforeValue = mLastBeforeText;
            String currentValue = editable.toString();
            String formattedValue = formatUsNumber(editable);
            if (currentValue.length() > beforeValue.length()) {
                int setCusorPos = formattedValue.length()
                        - (currentValue.length() - (curPos));
                if (setCusorPos > 0 && !Character.isDigit(formattedValue.charAt(setCusorPos - 1))){
                	setCusorPos--;
                }
            } else {
                int setCusorPos = formattedValue.length()
                        - (currentValue.length() - (curPos));
                if (setCusorPos > 0)
                {
	                if (!Character.isDigit(formattedValue.charAt(setCusorPos - 1))){
	                	setCusorPos--;
	                }
                }
            }
            // setText replaces the whole content, and the cursor is always placed at the end.
            mWeakEditText.get().setText(formattedValue);
            mWeakEditText.get().setSelection(formattedValue.length());
            mFormatting = false;
        }
    }



    /**
     * Strips every non-digit from the editable in place, then rebuilds the text from the digits.
     * Returns the formatted text, which is also written back into the editable.
     */
    private String formatUsNumber(Editable text) 
    {
    	StringBuilder formattedString = new StringBuilder();

    	// Remove everything except digits
    	int p = 0;
    	while (p < text.length()) {
    		if (!Character.isDigit(text.charAt(p))) {
    			text.delete(p,p+1);
    		} else {
    			p++;
    		}
    	}

    	// Now only digits are remaining
    	String allDigitsString = text.toString();

    	int totalDigitCount = allDigitsString.length();

    	// More than 10 digits without a leading 1, or more than 11 digits in any case, is
    	// rejected. The previous formatted result is returned instead. No digits give "".
    	if ((totalDigitCount >10 && (!allDigitsString.startsWith("1")))
    			|| (totalDigitCount > 11)) {
    		// Too long input keeps the last formatted value
    		return mLastFormatText;
    	}
    	
    	// First handle country code
    	int remainingDigitCount = totalDigitCount;
    	int cursor = 0;

    	if (allDigitsString.equals("1") && clearFlag)
    	{
    		text.clear();
    		clearFlag = false;
    		return "";
    	}
    	
    	// Any leading 1 is treated as a country code, whatever the digit count. For example,
    	// "15551234567" gives "1 (555) 123-4567".
    	if (allDigitsString.startsWith("1")) {
    		/*
    		 * If total number of digits is 11 then the first digit must be 1
    		 * and first three digits after that represent area code but if total
    		 * number of digit is 10 then first three digits represent area code.
    		 * So if total number of digits is 11 then first digit is country
    		 * code and should be followed by space.
    		 */
    		formattedString.append("1 ");
    		++cursor;
    	}
    	// Next are the area code digits
    	if ((remainingDigitCount - cursor) > 3) {

    		formattedString.append("("
    				+ allDigitsString.substring(cursor, cursor + 3) + ") ");
    		cursor += 3;
    	}
    	
    	// Next are the 3 digits
    	if ((remainingDigitCount - cursor) > 3) {
    		formattedString.append(allDigitsString
    				.substring(cursor, cursor + 3) + "-");
    		cursor += 3;
    	}

    	// The last 4 digits of phone number
    	if (remainingDigitCount > cursor) {
    		formattedString.append(allDigitsString.substring(cursor));
    	}

    	// replace content
    	text.clear();
    	text.append(formattedString.toString());
    	// Kept so that over-long input can fall back to this value.
    	mLastFormatText = formattedString.toString();
    	return formattedString.toString();
    }
}
