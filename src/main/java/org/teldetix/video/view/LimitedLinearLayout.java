/*
 * Caps how large a LinearLayout may measure itself, using maxHeight and maxWidth taken from XML
 * attributes or set later in code. Each measure pass lowers the sizes in the incoming specs to the
 * caps before LinearLayout measures. The setters store a new cap and request layout so that it
 * takes effect.
 */
package org.teldetix.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.velreren.widget.R;

public class LimitedLinearLayout extends LinearLayout {

    /**
     * Default used when an attribute is absent, so Math.min keeps the parent's size unchanged.
     */
    private static final int UNLIMITED_MAX_VALUE = Integer.MAX_VALUE;

    private int mMaxHeight;
    private int mMaxWidth;

    public LimitedLinearLayout(Context context) {
        this(context, null);
    }

    public LimitedLinearLayout(Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedLinearLayout(Context context, @Nullable final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfigs(context, attrs);
    }

    private void initConfigs(Context context, @Nullable final AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LimitedLinearLayout);
        // getDimensionPixelSize converts the attribute to pixels, so both caps and the setter
        // arguments are pixel values.
        this.mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.LimitedLinearLayout_maxHeight, UNLIMITED_MAX_VALUE);
        this.mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedLinearLayout_maxWidth, UNLIMITED_MAX_VALUE);
        // Returns the TypedArray to the framework; it must not be read after this.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of each spec is clamped and its mode is kept. For an AT_MOST width of
        // 900 px and mMaxWidth 600, super receives AT_MOST 600; with EXACTLY 500 it still gets
        // EXACTLY 500.
        int oldChildWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int oldChildHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int newChildWidth = Math.min(oldChildWidth, this.mMaxWidth);
        int newChildHeight = Math.min(oldChildHeight, this.mMaxHeight);

        super.onMeasure(View.MeasureSpec.makeMeasureSpec(newChildWidth, View.MeasureSpec.getMode(widthMeasureSpec)),
                View.MeasureSpec.makeMeasureSpec(newChildHeight, View.MeasureSpec.getMode(heightMeasureSpec)));

    }

    public int getMaxHeight() {
        return this.mMaxHeight;
    }

    public void setMaxHeight(int mMaxHeight) {
        this.mMaxHeight = mMaxHeight;
        // Without requestLayout the new cap would wait until something else triggers a measure
        // pass.
        this.requestLayout();
    }

    public int getMaxWidth() {
        return this.mMaxWidth;
    }

    public void setMaxWidth(int mMaxWidth) {
        this.mMaxWidth = mMaxWidth;
        this.requestLayout();
    }
}
