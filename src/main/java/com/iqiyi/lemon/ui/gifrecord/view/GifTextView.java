/*
 * A frame overlay for a GIF caption: a draggable stroked text view, plus a watermark pinned top
 * right and sized from the overlay's height. Dragging moves the caption by translation, clamped to
 * the overlay, and a short tap opens EditGifTextDialog, whose accepted text replaces the caption.
 * Text size and stroke width are given against a reference width, realWidth, and scaled to the
 * measured width in posted runnables. The first layout with non-empty text centers the caption at
 * the bottom, and later layouts re-clamp its position.
 */
package com.iqiyi.lemon.ui.gifrecord.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.math.MathUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.service.statistics.StatisticService;

public class GifTextView extends FrameLayout {

    /**
     * Passed unchanged to the click statistic when the caption is tapped.
     */
    private String ce;

    /**
     * Stays true until a layout pass sees non-empty text, so the bottom-center placement waits for
     * real text.
     */
    private boolean isFirstLayout = true;
    private StrokeTextView textView;
    private View watermarkView;
    /**
     * The last text given to setText; the editor opens with it when the caption is empty.
     */
    private String initText;
    /**
     * The width that text size and stroke width are expressed in; 0 or less means unset, and
     * onLayout then fills it with the measured width, which makes the scale 1.
     */
    private int realWidth;

    public GifTextView(Context context) {
        super(context);
        init();
    }

    public GifTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        textView = new StrokeTextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setLineSpacing(0, 0.8f);
        setTextBorderVisible(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(textView, lp);

        textView.setOnTouchListener(new OnTouchListener() {
            float dX, dY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The caption's left edge is 0, so getX equals its translation; the stored
                        // offset keeps the finger on the same spot. For example, x 100 at raw 300
                        // gives -200, and a move to raw 350 places the caption at 150.
                        dX = v.getX() - event.getRawX();
                        dY = v.getY() - event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX;
                        float newY = event.getRawY() + dY;
                        // Keeps the whole caption inside the overlay: with a 720 px overlay and a
                        // 200 px caption, x stays within 0 to 520.
                        newX = MathUtils.clamp(newX, 0, getMeasuredWidth() - textView.getMeasuredWidth());
                        newY = MathUtils.clamp(newY, 0, getMeasuredHeight() - textView.getMeasuredHeight());
                        textView.setTranslationX(newX);
                        textView.setTranslationY(newY);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only elapsed time since the down event is checked, so a drag shorter
                        // than 150 ms also opens the editor.
                        long deltaTime = event.getEventTime() - event.getDownTime();
                        // a short press counts as a tap and opens the editor
                        if (deltaTime < 150) {
                            showEditTextDialog();
                            StatisticService.getInstance().OnRseatClick(
                                    ce, "gifend", "gifbox", "gifword");
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                }
                return false;
            }
        });
        setTextInternal("");
        addWatermarkView();
    }

    private void addWatermarkView() {
        watermarkView = new View(getContext());
        watermarkView.setBackgroundResource(R.drawable.gif_watermark);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(watermarkView, lp);
        // Posted so that the watermark is sized from the overlay's measured height after layout.
        post(new Runnable() {
            @Override
            public void run() {
                updateWatermarkView();
            }
        });
    }

    private void showEditTextDialog() {
        CharSequence text = textView.getText();
        // The editor starts from the current caption, or from initText when the caption is empty;
        // cancelling leaves the caption unchanged.
        EditGifTextDialog dialog = new EditGifTextDialog(getContext(), new EditGifTextDialog.OnGifTextListener() {
            @Override
            public void onGifTextInput(String text) {
                setTextInternal(text);
            }

            @Override
            public void onGifTextCancel() {
            }
        }, TextUtils.isEmpty(text) ? initText : text);
        dialog.show();
    }

    public void setCe(String ce) {
        this.ce = ce;
    }

    public void setRealWidth(int width) {
        realWidth = width;
    }

    public void setTextBorderVisible(boolean visible) {
        if (visible) {
            textView.setBackgroundResource(R.drawable.ic_text_box);
        } else {
            textView.setBackground(null);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        // Keeps the RGB of the text color and sets alpha to 0x33, so 0xFFFF0000 gives a faint
        // 0x33FF0000 hint.
        int hintColor = (color & 0xFFFFFF) | 0x33000000;
        textView.setHintTextColor(hintColor);
    }

    public void setTextSize(final int textSize) {
        post(new Runnable() {
            @Override
            public void run() {
                // Scales from the reference width to the shown width: 40 at realWidth 720, shown
                // at 360 px, becomes 20 px; with no realWidth the size is used as is.
                float ratio = realWidth > 0 ? (float) getMeasuredWidth() / realWidth : 1f;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * ratio);
            }
        });
    }

    public void setStrokeColor(int color) {
        textView.setStrokeColor(color);
    }

    public void setStrokeWidth(final int strokeWidth) {
        post(new Runnable() {
            @Override
            public void run() {
                float ratio = realWidth > 0 ? (float) getMeasuredWidth() / realWidth : 1f;
                // Same scaling as text size, truncated to whole pixels, so 5 at half scale becomes
                // 2.
                textView.setStrokeWidth((int) (strokeWidth * ratio));
            }
        });
    }

    public void setText(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                // Posted like the size setters, so calls made in order are applied in order after
                // layout.
                initText = text;
                setTextInternal(text);
            }
        });
    }

    private void setTextInternal(String text) {
        textView.setText(text);
        // Empty text shows the hint instead, drawn in the hint color derived in setTextColor.
        if (TextUtils.isEmpty(text)) {
            textView.setHint("点击输入文字");
        } else {
            textView.setHint(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isFirstLayout || !TextUtils.isEmpty(textView.getText())) {
            float tx = textView.getTranslationX();
            float ty = textView.getTranslationY();
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            if (isFirstLayout) {
                isFirstLayout = false;
                int textWidth = textView.getMeasuredWidth();
                int textHeight = textView.getMeasuredHeight();
                // Centers the caption horizontally and rests it on the bottom edge: a 720 by 1280
                // overlay with a 200 by 80 caption gives translation 260, 1200.
                tx = (measuredWidth - textWidth) / 2f;
                ty = measuredHeight - textHeight;
                textView.setTranslationX(tx);
                textView.setTranslationY(ty);
            } else {
                // Later layouts pull the caption back inside if the overlay shrank or the caption
                // grew.
                tx = MathUtils.clamp(tx, 0, getMeasuredWidth() - textView.getMeasuredWidth());
                ty = MathUtils.clamp(ty, 0, getMeasuredHeight() - textView.getMeasuredHeight());
                textView.setTranslationX(tx);
                textView.setTranslationY(ty);
            }
            if (realWidth <= 0) {
                realWidth = measuredWidth;
            }
        }
    }

    private void updateWatermarkView() {
        getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        ViewGroup.LayoutParams lp = watermarkView.getLayoutParams();
        // The watermark is 22% by 12% of the overlay height, with 2% margins: height 1000 gives
        // 220 by 120 px and 20 px margins.
        lp.width = (int) (measuredHeight * 0.22f);
        lp.height = (int) (measuredHeight * 0.12f);
        if (lp instanceof LayoutParams) {
            LayoutParams flp = (LayoutParams) lp;
            flp.topMargin = flp.rightMargin = (int) (measuredHeight * 0.02f);
        }
        watermarkView.setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
