package com.dorretra.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Log;
import android.widget.DatePicker;

import java.lang.reflect.Field;

/**
 * Custom date picker for Android Nougat. On Android 7.0 (API 24) the platform dialog shows its
 * calendar even when the theme's date picker style asks for spinners. There this dialog puts in a
 * DatePicker built from the theme's style, so the spinners appear. On every other level, or when
 * the theme asks for the calendar, it is the platform dialog unchanged.
 */
public class NougatDatePicker extends DatePickerDialog {

    private static final String TAG = "NougatDatePicker";
    /**
     * The value of android:datePickerMode="spinner".
     */
    private static final int MODE_SPINNER = 1;

    public NougatDatePicker(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && themeAsksForSpinner(getContext())) {
            DatePicker spinnerPicker = new DatePicker(getContext(), null, android.R.attr.datePickerStyle);
            spinnerPicker.setCalendarViewShown(false);
            spinnerPicker.init(year, month, dayOfMonth, this);
            // The dialog reads the chosen date, minimum and maximum from its own picker field, so
            // the new picker replaces that field before it replaces the view.
            if (replacePicker(spinnerPicker)) {
                setView(spinnerPicker);
            }
        }
    }

    private static boolean themeAsksForSpinner(Context context) {
        TypedArray a = context.obtainStyledAttributes(null, new int[]{android.R.attr.datePickerMode},
                android.R.attr.datePickerStyle, 0);
        try {
            return a.getInt(0, 0) == MODE_SPINNER;
        } finally {
            a.recycle();
        }
    }

    private boolean replacePicker(DatePicker picker) {
        try {
            Field field = DatePickerDialog.class.getDeclaredField("mDatePicker");
            field.setAccessible(true);
            field.set(this, picker);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Keeping the platform date picker", e);
            return false;
        }
    }
}
