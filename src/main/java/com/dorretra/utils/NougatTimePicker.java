package com.dorretra.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * Custom time picker for Android Nougat. On Android 7.0 (API 24) the platform dialog shows its
 * clock even when the theme's time picker style asks for spinners. There this dialog puts in a
 * TimePicker built from the theme's style, so the spinners appear. On every other level, or when
 * the theme asks for the clock, it is the platform dialog unchanged.
 */
public class NougatTimePicker extends TimePickerDialog {

    private static final String TAG = "NougatTimePicker";
    /**
     * The value of android:timePickerMode="spinner".
     */
    private static final int MODE_SPINNER = 1;

    public NougatTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && themeAsksForSpinner(getContext())) {
            TimePicker spinnerPicker = new TimePicker(getContext(), null, android.R.attr.timePickerStyle);
            spinnerPicker.setIs24HourView(is24HourView);
            spinnerPicker.setHour(hourOfDay);
            spinnerPicker.setMinute(minute);
            spinnerPicker.setOnTimeChangedListener(this);
            // The dialog reads the chosen time from its own picker field, so the new picker
            // replaces that field before it replaces the view.
            if (replacePicker(spinnerPicker)) {
                setView(spinnerPicker);
            }
        }
    }

    private static boolean themeAsksForSpinner(Context context) {
        TypedArray a = context.obtainStyledAttributes(null, new int[]{android.R.attr.timePickerMode},
                android.R.attr.timePickerStyle, 0);
        try {
            return a.getInt(0, 0) == MODE_SPINNER;
        } finally {
            a.recycle();
        }
    }

    private boolean replacePicker(TimePicker picker) {
        try {
            Field field = TimePickerDialog.class.getDeclaredField("mTimePicker");
            field.setAccessible(true);
            field.set(this, picker);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Keeping the platform time picker", e);
            return false;
        }
    }
}
