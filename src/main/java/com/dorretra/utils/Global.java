package com.dorretra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The app's four typefaces and the small view helpers every screen uses. The typefaces are set by
 * AppController when the app starts, before any screen runs.
 */
public class Global {

    public static Typeface sigRegular;
    public static Typeface sigBold;
    public static Typeface notoRegular;
    public static Typeface notoBold;

    /**
     * Descriptions longer than this are cut, with a "Read more" link that shows the whole text.
     */
    private static final int READ_MORE_LENGTH = 150;

    /**
     * Applies the typeface to every TextView in the tree, EditTexts and Buttons included.
     */
    public static void setFont(ViewGroup root, Typeface typeface) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * Applies the typeface to each of the given views that is a TextView.
     */
    public static void setCustomFont(Typeface typeface, View... views) {
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }
    }

    /**
     * The text drawn in the given typeface, for views whose own typeface is not set (toolbar
     * titles).
     */
    public static CharSequence typeface(Typeface typeface, String text) {
        if (text == null) {
            return "";
        }
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new TypefaceSpan(typeface), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * Set up touch listener for non-text box views to hide keyboard. A touch on any view of the
     * tree that is not an EditText hides the keyboard; the touch itself still goes on to the view.
     */
    public static void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * Shows the text in the TextView. A long text is cut with a "Read more" link; tapping it shows
     * the whole text with a "Read less" link that cuts it again.
     */
    public static void addReadMore(final Activity activity, final String text, final TextView textView) {
        if (text == null || text.length() <= READ_MORE_LENGTH) {
            textView.setText(text == null ? "" : text);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text.substring(0, READ_MORE_LENGTH).trim());
        builder.append("... ");
        int start = builder.length();
        builder.append("Read more");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addReadLess(activity, text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void addReadLess(final Activity activity, final String text, final TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.append(" ");
        int start = builder.length();
        builder.append("Read less");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addReadMore(activity, text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Draws and measures its text in one typeface. The platform's TypefaceSpan(Typeface) is newer
     * than the app's minimum SDK.
     */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            apply(tp);
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            apply(tp);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
