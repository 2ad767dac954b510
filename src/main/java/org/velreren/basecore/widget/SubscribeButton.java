/*
 * A subscribe button built from an inflated layout, whose clicks reach the caller's listener with
 * this view as the source. setSubscribeState applies the final look. When a click on the
 * unselected button came first and the button has a width, it instead plays a three-stage
 * animation. First the text fades and the width shrinks to the height with a bounce. At 400 ms a
 * Lottie image plays, and at about 1000 ms the image hides. Then the width springs back while the
 * selected text fades in. The inner button stays disabled from construction until the first state
 * call, and again while the animation runs.
 */
package org.velreren.basecore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.widget.R;

public class SubscribeButton extends RelativeLayout implements View.OnClickListener {
    private TextView txt;
    private View btn;
    private ImageView imageView;
    /**
     * These are Lottie asset file names. init loads the second, and setGrayStyle swaps in the
     * first.
     */
    private static final String ANIMA_GREEN="subscribe_gray.json";
    private static final String ANIMA_WRITE="subscribe.json";
    private String str_normal;
    private String str_selected;
    private String toastText;
    private View.OnClickListener clickListener;
    /**
     * The button width is captured when subscribing starts and is restored at the end of the
     * animation.
     */
    private int width;
    /**
     * Set by a click on the unselected button and used up by the next setSubscribeState(true).
     */
    private boolean toAnima;
    private SubscribeAnimatinolisten subscribeAnimatinolisten;
    public SubscribeButton(Context context) {
        super(context);
        init();
    }


    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    public void setGrayStyle() {
        if (btn != null) {
            btn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_tickets_green));
        }
        if (txt != null) {
            txt.setTextColor(0xFF00BE06);
        }
        if (imageView instanceof LottieAnimationView) {
            ((LottieAnimationView) imageView).setAnimation(ANIMA_GREEN, LottieAnimationView.CacheStrategy.None);
        }
    }
    public void setBackgroud(int resId) {
        if (btn != null) {
            btn.setBackgroundDrawable(getContext().getResources().getDrawable(resId));
        }
    }

    public void setTextColor(int color) {
        if (txt != null) {
            txt.setTextColor(color);
        }
    }
    public void setText(String txtNormal,String txtSelected){
        str_normal=txtNormal;
        str_selected=txtSelected;

    }
    public TextView getTxt(){
        return txt;
    }

    public void setSelectedText(String str_selected) {
        this.str_selected = str_selected;
    }

    public void setNormalText(String str_normal) {
        this.str_normal = str_normal;
    }

    private void init() {
        if (str_normal == null) {
            // The fields are still null here, so the resource defaults apply. The setters called
            // after construction replace them.
            str_normal = getContext().getString(R.string.subscribe_txt_normal);
        }
        if (str_selected == null) {
            str_selected = getContext().getString(R.string.subscribe_txt_done);
        }
        if (toastText == null) {
            toastText = getContext().getString(R.string.subscirbe_txt_toast);
        }
        // If building the first layout throws, a second layout is used in its place, and no Lottie
        // asset is set on its image.
        try {
            View rootView = inflate(getContext(), R.layout.layout_button_subscribe, null);
            LayoutParams params =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
            addView(rootView, params);
            imageView = (ImageView) rootView.findViewById(R.id.img_c);
            if (imageView instanceof LottieAnimationView) {
                ((LottieAnimationView) imageView).setAnimation(ANIMA_WRITE, LottieAnimationView.CacheStrategy.None);
            }
            imageView.setVisibility(GONE);
            txt = (TextView) rootView.findViewById(R.id.txt);
            btn = rootView;
            btn.setOnClickListener(this);
            btn.setEnabled(false);
        }catch (Exception e){
            e.printStackTrace();
            View rootView = inflate(getContext(), R.layout.layout_button_subscribe_1, null);
            LayoutParams params =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
            addView(rootView, params);
            imageView = (ImageView) rootView.findViewById(R.id.img_c);
            imageView.setVisibility(GONE);
            txt = (TextView) rootView.findViewById(R.id.txt);
            btn = rootView;
            btn.setOnClickListener(this);
            btn.setEnabled(false);
        }

    }
    /**
     * The listener is stored instead of set on this view. Clicks land on the inflated root, and
     * onClick passes them on with this view as the source.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        clickListener = l;

    }
    public void setBtnWh(int w, int h) {
        // Only the layout params change here, with no layout request, so the size takes effect on
        // the next layout pass.
        btn.getLayoutParams().width = w;
        btn.getLayoutParams().height = h;
    }

    @Override
    public void onClick(View v) {
        // A click on the unselected button arms the animation for when the caller confirms the
        // subscription.
        if (!btn.isSelected()){
            toAnima=true;
        }
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setToAnima(boolean toAnima){
        this.toAnima=toAnima;

    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }
    public void setSubscribeState(boolean isSubscribe) {
        btn.setEnabled(true);
        if (isSubscribe) {
            // Before the first layout the width is 0, so the selected state is applied without
            // animation.
            width = btn.getWidth();
            if (toAnima&&width>0) {
                toAnima=false;
                runAnimation1();
            } else {
                btn.setSelected(true);
                txt.setText(str_selected);
                txt.setAlpha(1.0f);
            }
        } else {
            // Unsubscribing drops any armed animation, so a later confirmation won't animate
            // unless clicked again.
            toAnima=false;
            btn.setSelected(false);
            txt.setText(str_normal);
            txt.setAlpha(1.0f);
        }
    }
    private void hideTextAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(txt, "alpha", 1.0f, 0.0f).setDuration(300);
        animator.start();
    }

    private void showTextAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(txt, "alpha", 0.0f, 1.0f).setDuration(300);
        animator.start();
    }
    private void runAnimation1() {
        if (!TextUtils.isEmpty(toastText)){
            ToastUtils.defaultToast(getContext(),toastText);
        }
       hideTextAnimation();
        btn.setEnabled(false);
        int h = btn.getHeight();
        // Example with a width of 300 and height 100: the width goes 300, 80, 120, 90, 100 over
        // 600 ms, ending as wide as it is tall.
        ValueAnimator anim = ValueAnimator.ofFloat(width, 0.8f * h, 1.2f * h, 0.90f * h, h).setDuration(600);
        anim.addUpdateListener(listener);
        anim.start();
        // Stage two starts at 400 ms, before the shrink has finished.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                runAnimation2();
            }
        }, 400);
    }
    private void runAnimation2() {
        // A plain ImageView stays hidden; the flow only waits the same 600 ms.
        if (imageView instanceof LottieAnimationView) {
            imageView.setVisibility(VISIBLE);
            try {
                ((LottieAnimationView) imageView).playAnimation();
            }catch (Exception e){
                e.printStackTrace();
            }
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(GONE);
                    runAnimation3();
                }
            }, 600);
        } else {
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(GONE);
                    runAnimation3();
                }
            }, 600);
        }
    }
    /**
     * The selected text is set before the fade-in, and interceptA3Style can restyle the button and
     * text at that point.
     */
    private void runAnimation3() {
        btn.setSelected(true);
        txt.setText(str_selected);
        if (subscribeAnimatinolisten != null) {
            subscribeAnimatinolisten.interceptA3Style(btn, txt);
        }
        showTextAnimation();
        // Example with a saved width of 300 and height 100: the width goes 100, 330, 285, 315, 300
        // over 600 ms.
        ValueAnimator a3 = ValueAnimator.ofFloat(btn.getHeight(), 1.10f * width, 0.95f * width, 1.05f * width, width).setDuration(600);
        a3.addUpdateListener(listener);
        a3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                btn.setEnabled(true);
                // The exact saved width is set again at the end, since the last animated frame was
                // cast to an int.
                btn.getLayoutParams().width = width;
                btn.requestLayout();
                if (subscribeAnimatinolisten != null) {
                    subscribeAnimatinolisten.onAnimationEnd(animation);
                }
            }
        });
        a3.start();
    }
    /**
     * Both width animations share this listener, which writes each animated value into the
     * button's width and relayouts it.
     */
    private ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float) animation.getAnimatedValue();
            btn.getLayoutParams().width = (int) v;
            btn.requestLayout();
        }
    };

    public void setSubscribeAnimationListen(SubscribeAnimatinolisten subscribeAnimatinolisten){
        this.subscribeAnimatinolisten=subscribeAnimatinolisten;

    }

    /**
     * Hooks into the animation. interceptA3Style runs as stage three begins, and onAnimationEnd
     * gets the end of stage three.
     */
    public abstract static class SubscribeAnimatinolisten extends AnimatorListenerAdapter {
        public void interceptA3Style(View target, TextView txt) {
        }
    }
}
