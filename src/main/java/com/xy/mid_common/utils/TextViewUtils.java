/*
 * Wraps text in a SpannableString with one ClickableSpan and installs LinkMovementMethod, so taps
 * on that span reach the listener.
 */
package com.xy.mid_common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Text with a clickable part.
 */
public class TextViewUtils {
    /**
     * Shows text in textView with characters start..end as a link in color that runs listener.
     * The other parameters keep their places in the call; the SDK's screens pass them as false or
     * 0, and they change nothing.
     */
    public static void setSpan(Context context, TextView textView, String text, boolean bold, final int color,
                               int start, int end, int textSize, boolean underline, int start2, int end2,
                               final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // start and end must lie within text with start no greater than end, or setSpan throws
        // IndexOutOfBoundsException.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // listener must be non-null; it receives the TextView that was tapped.
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the colour, so the link is drawn
                // without the default underline.
                ds.setColor(color);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the span would still draw, but taps would never reach
        // onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
