// Stand-in for SublimePicker's recurrence picker (date/time picker library, not served): only the
// option type that the picker's callback names.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

	public enum RecurrenceOption { DOES_NOT_REPEAT }
}
