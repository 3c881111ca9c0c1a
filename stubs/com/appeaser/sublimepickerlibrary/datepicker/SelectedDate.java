// Stand-in for SublimePicker's SelectedDate (date/time picker library, not served): the picked day.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {

	private final Calendar startDate;

	public SelectedDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getStartDate() {
		return startDate;
	}
}
