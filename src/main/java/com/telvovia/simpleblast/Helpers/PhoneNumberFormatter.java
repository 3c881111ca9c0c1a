/*
 * Validates, strips and formats phone-number text. FormatPhoneNumber keeps only keypad characters,
 * caps the length, then tries fixed templates in order and returns the first one that uses up all
 * of the input. IsPhoneNumberCorrect and the GetOnlyNumbers helpers work on digits alone.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.Context;
import android.widget.Toast;

public class PhoneNumberFormatter
{
	/**
	 * Ignores non-digits and accepts 10 digits not starting with 1, or 11 digits starting with 1.
	 * For example, "(555) 123-4567" passes and "25551234567" fails. The toast appears only when
	 * toastEnabled is true.
	 */
	public static Boolean IsPhoneNumberCorrect(String phoneNumber, Context context, Boolean toastEnabled)
	{
		Boolean result = true;
		String onlyNumbers = GetOnlyNumbers(phoneNumber);
		if(onlyNumbers.length() < 10 || onlyNumbers.length() > 11)
		{
			result = false;
		}
		if(onlyNumbers.length() == 10 && onlyNumbers.charAt(0) == '1')
		{
			result = false;
		}
		if(onlyNumbers.length() == 11 && onlyNumbers.charAt(0) != '1')
		{
			result = false;
		}
		if(!result && toastEnabled)
			Toast.makeText(context, "Phone number is incorrect. Please enter valid phone number.", Toast.LENGTH_LONG).show();
		return result;
	}

	public static String FormatPhoneNumber(String phoneNumber)
	{
		String[] pattern = new String[] {
				"+1 (###) ###-####",
				"1 (###) ###-####",
				"011 $",
				"###-####",
				"(###) ###-####"
		};

		String stripped = StripPhoneNumber(phoneNumber);

		// The "+" check is made on the raw input, the "1" check on the stripped digits
		int charCount;
		// The length cap is chosen from a leading "+" in the raw input or a leading "1" in the
		// stripped text, and anything beyond charCount is dropped.
		if(phoneNumber.startsWith("+"))
			charCount = Constants.PHONE_LONGER_CHAR_COUNT;
		else
		if(stripped.startsWith("1"))
			charCount = Constants.PHONE_LONG_CHAR_COUNT;
		else
			charCount = Constants.PHONE_CHAR_COUNT;

		phoneNumber = stripped;

		if(phoneNumber.length() > charCount)
		{
			phoneNumber = phoneNumber.substring(0, charCount);
		}

		// In each template, '#' takes one digit, and '$' holds j in place so it takes all
		// remaining input. Keypad literals must match the input exactly, and other literals are
		// inserted, consuming input only when it already has them. A mismatch sets out to null.
		// For "5551234", the first three templates fail on their first character and "###-####"
		// gives "555-1234".
		for(String pat : pattern)
		{
			Integer i = 0, j = 0;
			String out = "";
			while (out != null && i < phoneNumber.length() && j < pat.length())
			{
				char nextChar = pat.charAt(j);
				boolean isPhonePadChar = CanBeInputByPhonePad(nextChar);
				char inputChar = phoneNumber.charAt(i);
				if (nextChar == '#')
				{
					if (inputChar >= '0' && inputChar <= '9')
					{
						out += inputChar;
						++i;
					}
					else
					{
						out = null;
						break;
					}
				}
				else if (nextChar == '$')
				{
					// "$" swallows the rest of the input
					out += inputChar;
					++i;
					--j;
				}
				else if (isPhonePadChar)
				{
					if (inputChar == nextChar)
					{
						out += inputChar;
						++i;
					}
					else
					{
						out = null;
						break;
					}
				}
				else
				{
					out += nextChar;
					if (inputChar == nextChar)
					{
						++i;
					}
				}
				++j;
			}
			// A template that ends before all the input is used is skipped. If no template fits,
			// the stripped and capped text is returned unformatted.
			if (i == phoneNumber.length())
			{
				return out;
			}
		}

		return phoneNumber;
	}

	public static String StripPhoneNumber(String phoneNumber)
	{
		Integer i = 0;
		String out = "";
		while (i < phoneNumber.length())
		{
			char ch = phoneNumber.charAt(i);
			if (CanBeInputByPhonePad(ch))
				out += ch;
			++i;
		}
		return out;
	}

	public static Boolean CanBeInputByPhonePad(char ch)
	{
		return ch == '+' || ch == '*' || ch == '#' || (ch >= '0' && ch <= '9');
	}

	public static String GetOnlyNumbers(String phoneNumber)
	{
		Integer i = 0;
		String out = "";
		while (i < phoneNumber.length())
		{
			char ch = phoneNumber.charAt(i);
			if (ch >= '0' && ch <= '9')
				out += ch;
			++i;
		}
		return out;
	}

	public static String GetOnlyNumbersInternational(String phoneNumber)
	{
		Integer i = 0;
		String out = "";
		while (i < phoneNumber.length())
		{
			char ch = phoneNumber.charAt(i);
			if (ch >= '0' && ch <= '9')
				out += ch;
			++i;
		}
		// Drops a leading 1 from numbers longer than 10 digits, so "15551234567" becomes
		// "5551234567".
		if(out.length() > 10 && out.startsWith("1"))
			out = out.substring(1, out.length());
		return out;
	}
}
