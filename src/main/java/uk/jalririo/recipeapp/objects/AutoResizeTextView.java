/*
 * Shrinks its text one pixel at a time from the maximum size until the wrapped text fits the
 * view's inner height, measuring each trial size with a StaticLayout. The limits start as the size
 * from the layout attributes and 8sp converted to pixels; the setters replace them without
 * resizing. onSizeChanged starts the search whenever the width or height changes.
 */
package uk.jalririo.recipeapp.objects;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that fits its text to its own size: it takes the largest text size, from the maximum
 * down to the minimum (both in pixels), at which the wrapped text fits the view's height.
 */
public class AutoResizeTextView extends TextView {

    private float minTextSize;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Does nothing until the view has a size; onSizeChanged runs it again then.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text.length() == 0) {
            return;
        }
        // A copy of the paint keeps the trial sizes off the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Math.max keeps the size from dropping below the minimum: with max 20px and min 8.5px the
        // tries go 20, 19, ... 9.5, then 8.5, where the loop stops even if the text still
        // overflows.
        while (size > minTextSize && textHeight(text, paint, width, size) > height) {
            size = Math.max(minTextSize, size - 1);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
        paint.setTextSize(size);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .build().getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeText();
        }
    }
}
