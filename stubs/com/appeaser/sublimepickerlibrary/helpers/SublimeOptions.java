// Stand-in for SublimePicker's SublimeOptions (date/time picker library, not served): the options
// that SublimePickerFragment reads to show the platform's date or time picker.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class SublimeOptions implements Parcelable {

	public static final int ACTIVATE_DATE_PICKER = 0x01;
	public static final int ACTIVATE_TIME_PICKER = 0x02;

	/**
	 * Only the date and time pickers exist in this stub; SublimePicker's Picker enum also has
	 * REPEAT_OPTION_PICKER and INVALID.
	 */
	public enum Picker { DATE_PICKER, TIME_PICKER }

	private Picker pickerToShow = Picker.DATE_PICKER;
	private int displayOptions;
	private int year, month, dayOfMonth, hourOfDay, minute;
	private long minDate, maxDate;
	private boolean is24HourView;

	public SublimeOptions() {
	}

	public SublimeOptions setPickerToShow(Picker picker) {
		pickerToShow = picker;
		return this;
	}

	/**
	 * This stub keeps any int, unlike SublimePicker, whose setDisplayOptions throws
	 * IllegalArgumentException for bits other than the date, time and recurrence flags.
	 */
	public SublimeOptions setDisplayOptions(int options) {
		displayOptions = options;
		return this;
	}

	public SublimeOptions setDateParams(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		return this;
	}

	public SublimeOptions setDateRange(long minDate, long maxDate) {
		this.minDate = minDate;
		this.maxDate = maxDate;
		return this;
	}

	public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.is24HourView = is24HourView;
		return this;
	}

	public Picker getPickerToShow() { return pickerToShow; }
	public int getYear() { return year; }
	public int getMonth() { return month; }
	public int getDayOfMonth() { return dayOfMonth; }
	public int getHourOfDay() { return hourOfDay; }
	public int getMinute() { return minute; }
	public long getMinDate() { return minDate; }
	public long getMaxDate() { return maxDate; }
	public boolean is24HourView() { return is24HourView; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(pickerToShow.ordinal());
		out.writeIntArray(new int[] { displayOptions, year, month, dayOfMonth, hourOfDay, minute, is24HourView ? 1 : 0 });
		out.writeLong(minDate);
		out.writeLong(maxDate);
	}

	public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
		@Override
		public SublimeOptions createFromParcel(Parcel in) {
			SublimeOptions options = new SublimeOptions();
			options.pickerToShow = Picker.values()[in.readInt()];
			int[] values = in.createIntArray();
			options.displayOptions = values[0];
			options.setDateParams(values[1], values[2], values[3]);
			options.setTimeParams(values[4], values[5], values[6] == 1);
			options.setDateRange(in.readLong(), in.readLong());
			return options;
		}

		@Override
		public SublimeOptions[] newArray(int size) {
			return new SublimeOptions[size];
		}
	};
}
