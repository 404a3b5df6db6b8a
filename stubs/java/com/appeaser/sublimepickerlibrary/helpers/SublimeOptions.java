// Stand-in for sublimepickerlibrary's SublimeOptions: keeps the picker settings the app sets, and parcels them.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class SublimeOptions implements Parcelable {
    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;

    /**
     * Only TIME_PICKER exists in this stub; the library's Picker also has DATE_PICKER,
     * REPEAT_OPTION_PICKER and INVALID.
     */
    public enum Picker {
        TIME_PICKER
    }

    private boolean toggleRangeWithoutLongPress;
    private boolean animateLayoutChanges;
    private boolean canPickDateRange;
    private long dateMillis;
    private Picker pickerToShow;
    private int displayOptions;
    private int hourOfDay;
    private int minute;
    private boolean is24HourView;
    private long minDate;
    private long maxDate;

    public SublimeOptions() {
    }

    /**
     * The setters here return nothing, while the library's return the options object for chaining.
     */
    public void setToggleRangeWithoutLongPress(boolean toggle) {
        toggleRangeWithoutLongPress = toggle;
    }

    public void setAnimateLayoutChanges(boolean animate) {
        animateLayoutChanges = animate;
    }

    public void setCanPickDateRange(boolean canPick) {
        canPickDateRange = canPick;
    }

    public void setDateParams(Calendar date) {
        dateMillis = date.getTimeInMillis();
    }

    public void setPickerToShow(Picker picker) {
        pickerToShow = picker;
    }

    /**
     * Any int is stored here, whereas the library throws IllegalArgumentException for display
     * options it does not accept.
     */
    public void setDisplayOptions(int options) {
        displayOptions = options;
    }

    public void setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.is24HourView = is24HourView;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public long getMinDate() {
        return minDate;
    }

    public void setDateRange(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    private SublimeOptions(Parcel in) {
        toggleRangeWithoutLongPress = in.readInt() != 0;
        animateLayoutChanges = in.readInt() != 0;
        canPickDateRange = in.readInt() != 0;
        dateMillis = in.readLong();
        int picker = in.readInt();
        pickerToShow = picker < 0 ? null : Picker.values()[picker];
        displayOptions = in.readInt();
        hourOfDay = in.readInt();
        minute = in.readInt();
        is24HourView = in.readInt() != 0;
        minDate = in.readLong();
        maxDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(toggleRangeWithoutLongPress ? 1 : 0);
        out.writeInt(animateLayoutChanges ? 1 : 0);
        out.writeInt(canPickDateRange ? 1 : 0);
        out.writeLong(dateMillis);
        out.writeInt(pickerToShow == null ? -1 : pickerToShow.ordinal());
        out.writeInt(displayOptions);
        out.writeInt(hourOfDay);
        out.writeInt(minute);
        out.writeInt(is24HourView ? 1 : 0);
        out.writeLong(minDate);
        out.writeLong(maxDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
