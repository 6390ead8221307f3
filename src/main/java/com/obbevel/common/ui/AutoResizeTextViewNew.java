/*
 * Finds the text size during measurement by a binary search over whole pixel sizes from 1 up to
 * maxTextSize, the cap in pixels. The cap is taken from the size in effect at construction and
 * from each later call to the overridden setTextSize. onMeasure applies the fitted size through
 * super.setTextSize, so fitting never lowers the cap. onTextChanged asks for a new measure, so
 * each text change runs the search again.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits the view's bounds. The size set with setTextSize
 * is the largest one used.
 */
public class AutoResizeTextViewNew extends TextView {
    private float maxTextSize;

    public AutoResizeTextViewNew(Context context, boolean singleLine) {
        super(context);
        maxTextSize = getTextSize();
        if (singleLine) {
            setSingleLine(true);
        }
    }

    public AutoResizeTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Converted to pixels, the unit the search works in; 20 sp at a scaled density of 2 gives
        // 40 px.
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A view of fixed size is not measured again for new text, so ask for it.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // An UNSPECIFIED side sets no limit to fit, and a width or height of zero or less after
        // padding has nothing to fit into, so the current size stays.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0 && height > 0) {
            // Calls super so the overridden setTextSize does not replace the cap with the fitted
            // size; otherwise the text could only shrink and never grow back.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize(width, height));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The largest size up to the set one at which the text fits; found by halving the range.
     */
    private float fitTextSize(int width, int height) {
        CharSequence text = getText();
        if (getTransformationMethod() != null) {
            // Measures the text as it is displayed, for example after a transformation that
            // changes its characters.
            text = getTransformationMethod().getTransformation(text, this);
        }
        if (text.length() == 0) {
            // Empty text fits at any size, so it keeps the largest size.
            return maxTextSize;
        }
        // A copy, so trial sizes do not change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        int low = 1;
        int high = (int) maxTextSize;
        while (low < high) {
            // Rounding up makes each step move a bound: with low 3 and high 4, mid is 4, while
            // rounding down would give 3 and, if 3 fits, loop forever. A cap of 40.7 px is cut to
            // 40, and if not even 1 px fits the result is still 1.
            int mid = (low + high + 1) / 2;
            if (fits(paint, mid, text, width, height)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private boolean fits(TextPaint paint, float size, CharSequence text, int width, int height) {
        paint.setTextSize(size);
        // One line is checked against the width and the full font height; otherwise the text is
        // wrapped at the width and only the wrapped height is compared.
        if (getMaxLines() == 1) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            return paint.measureText(text, 0, text.length()) <= width && metrics.bottom - metrics.top <= height;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getHeight() <= height;
    }
}
