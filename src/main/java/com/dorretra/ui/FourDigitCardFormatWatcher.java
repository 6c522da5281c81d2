package com.dorretra.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Shows a card number in groups of four digits separated by single spaces, e.g. "4242 4242 4242
 * 4242". Anything that is not a digit is dropped and at most 16 digits are kept. The caret stays
 * after the same digit it followed before the text was regrouped.
 */
public class FourDigitCardFormatWatcher implements TextWatcher {
    private static final int MAX_DIGITS = 16;
    private static final int GROUP_SIZE = 4;
    private static final char SEPARATOR = ' ';
    /**
     * Set while afterTextChanged rewrites the text, so the change it makes itself is ignored.
     */
    private boolean selfChange = false;
    /**
     * Index of a separator removed on its own (a backspace right after it), or -1. The digit in
     * front of it is then removed too, so backspace can move past a group boundary.
     */
    private int removedSeparatorAt = -1;

    public FourDigitCardFormatWatcher() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!selfChange) {
            removedSeparatorAt = (count == 1 && after == 0 && s.charAt(start) == SEPARATOR) ? start : -1;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChange) {
            return;
        }
        String current = s.toString();
        int caret = Selection.getSelectionEnd(s);
        if (caret < 0 || caret > current.length()) {
            caret = current.length();
        }
        if (removedSeparatorAt > 0 && removedSeparatorAt <= current.length()) {
            current = current.substring(0, removedSeparatorAt - 1) + current.substring(removedSeparatorAt);
            caret = removedSeparatorAt - 1;
        }
        removedSeparatorAt = -1;

        // Digits before the caret decide where it goes in the regrouped text.
        int digitsBeforeCaret = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < current.length(); i++) {
            char c = current.charAt(i);
            if (c >= '0' && c <= '9' && digits.length() < MAX_DIGITS) {
                digits.append(c);
                if (i < caret) {
                    digitsBeforeCaret++;
                }
            }
        }

        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % GROUP_SIZE == 0) {
                formatted.append(SEPARATOR);
            }
            formatted.append(digits.charAt(i));
        }
        String result = formatted.toString();
        if (result.equals(s.toString())) {
            return;
        }

        int newCaret = digitsBeforeCaret + (digitsBeforeCaret > 0 ? (digitsBeforeCaret - 1) / GROUP_SIZE : 0);
        selfChange = true;
        try {
            s.replace(0, s.length(), result);
        } finally {
            selfChange = false;
        }
        Selection.setSelection(s, Math.min(newCaret, s.length()));
    }
}
