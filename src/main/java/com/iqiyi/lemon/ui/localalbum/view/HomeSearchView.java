/*
 * Search bar for the home screen that cycles hint keywords and slides aside when the logo hides.
 * Keywords come from UiSearchManager through getSearchCategories, which runs only after
 * startAnimation(true) has set isReady. Each list that arrives restarts a loop: a 300 ms fade-in,
 * then after 5 s on handler a 300 ms fade-out that advances position and fades the next keyword
 * in. Tapping the field or the blank area stops the loop and opens the search scheme. The logo
 * show and hide methods share logoStatus and logoFinalStatus, so a request made mid-animation is
 * queued until the current one ends.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.ui.search.bean.UiSearchCategory;
import com.iqiyi.lemon.ui.search.manager.UiSearchManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchView extends UiBaseView {
    private EditText editText;
    private ImageView iv_logo;
    private ImageView iv_delete;
    private RelativeLayout rl_search;
    private RelativeLayout rl_searchInput;
    private View view_blank;
    private RelativeLayout.LayoutParams searchLp;
    private UiHandler uiHandler = new UiHandler();

    /**
     * Set from 100 dp and 15 dp in initView; diff, their difference, is how far rl_search slides.
     * At density 3 this is 300 - 45 = 255 px.
     */
    private int maxLeftMargin;
    private int minLeftMargin;
    private int diff;

    /**
     * Posts the delayed fade-out; clearAnimation removes every pending callback on it, which is
     * what stops the keyword loop.
     */
    private UiHandler handler;
    private AlphaAnimation textShowAnimation;
    private AlphaAnimation textHideAnimation;
    private AlphaAnimation logoShowAnimation;
    private AlphaAnimation logoHideAnimation;
    /**
     * logoStatus is the current phase of the logo slide; logoFinalStatus holds a request that
     * arrived mid-animation, with NONE meaning nothing is queued.
     */
    private LogoStatus logoStatus = LogoStatus.SHOWN;
    private LogoStatus logoFinalStatus = LogoStatus.NONE;

    /**
     * Number of fade-outs since the last list arrived; the shown keyword is position modulo the
     * list size, so with 3 keywords positions 0 to 4 give indices 0, 1, 2, 0, 1.
     */
    private int position;

    private ArrayList<String> searchKeywords;

    public HomeSearchView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public HomeSearchView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        editText = (EditText) view.findViewById(R.id.et_search);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.GONE);
        rl_searchInput = (RelativeLayout) view.findViewById(R.id.rl_searchInput);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        view_blank = view.findViewById(R.id.view_blank);
        view_blank.getLayoutParams().width = DensityUtil.getScreenOriginalWidth(getContext())/2;
        // Not focusable, so taps reach the click listener instead of opening a keyboard.
        editText.setFocusable(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logDebug("rl_body.onClick()");
                // The keyword loop is stopped before leaving. A hint of cat becomes the search
                // scheme plus ?keyword=cat, and a null hint opens the bare scheme.
                clearAnimation();
                String url = SchemeUtil.getSearchScheme();
                if (editText.getHint()!= null){
                    url = SchemeUtil.getSearchScheme()+"?keyword="+Uri.encode(editText.getHint().toString());
                }
                getFragment().startActivity(url);
            }
        };
        view_blank.setOnClickListener(listener);
        editText.setOnClickListener(listener);
        searchLp = (RelativeLayout.LayoutParams) rl_searchInput.getLayoutParams();

        handler = new UiHandler();
        textShowAnimation = new AlphaAnimation(0f, 1f);
        textShowAnimation.setDuration(300);
        textShowAnimation.setRepeatCount(0);
        textShowAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // With no keywords, the pending fade-out and the field's animation are cleared and
                // the hint is left as it is.
                if (searchKeywords == null || searchKeywords.size() == 0) {
                    clearAnimation();
                    return;
                }

                editText.setHint(searchKeywords.get(position%searchKeywords.size()));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logDebug("showAnimation:onAnimationEnd");
                editText.clearAnimation();
                // The keyword stays visible for 5 s before fading out; this runnable is the link
                // that keeps the cycle going.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTextHideAnimation();
                    }
                }, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        textHideAnimation = new AlphaAnimation(1f, 0f);
        textHideAnimation.setDuration(300);
        textHideAnimation.setRepeatCount(0);
        textHideAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                editText.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editText.clearAnimation();
                // Advance to the next keyword before fading it in, which closes the loop of show,
                // wait, hide, show.
                position++;
                startTextShowAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        logoShowAnimation = new AlphaAnimation(0f, 1f);
        logoShowAnimation.setDuration(300);
        logoShowAnimation.setRepeatCount(0);
        // Keeps full alpha after the fade-in until onAnimationEnd clears it.
        logoShowAnimation.setFillAfter(true);
        logoShowAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Undoes the alpha of 0 that the hide animation leaves on the view; animation
                // alpha is applied on top of the view's own, so without this the logo would stay
                // invisible.
                iv_logo.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logDebug("showAnimation:onAnimationEnd");
                iv_logo.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        logoHideAnimation = new AlphaAnimation(1f, 0f);
        logoHideAnimation.setDuration(300);
        logoHideAnimation.setRepeatCount(0);
        logoHideAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_logo.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_logo.clearAnimation();
                // This animation has no fill-after, so the view's own alpha is set to 0 to keep
                // the logo hidden once the animation is cleared.
                iv_logo.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        maxLeftMargin = DensityUtil.dip2px(getContext(), 100);
        minLeftMargin = DensityUtil.dip2px(getContext(), 15);
        diff = maxLeftMargin - minLeftMargin;
    }

    @Override
    public void show(){
        super.show();
        // Each show restarts UiSearchManager with release and then init. Keywords are fetched here
        // only if startAnimation(true) has already run; otherwise that call fetches them later.
        UiSearchManager.getInstance().release();
        UiSearchManager.getInstance().init();
        if (isReady) {
            getSearchCategories();
        }
    }

    /**
     * Slides rl_search left by diff and fades the logo out, but only from SHOWN. A hide request
     * while showing is queued as HIDDEN, and one while already hiding clears any queued show.
     * HIDDEN does nothing.
     */
    public void startHideLogoAnimation() {
        switch (logoStatus) {
            case SHOWN:
                logDebug("startHideLogoAnimation()");
                logoStatus = LogoStatus.HIDING;
                float left = rl_search.getTranslationX();
                // Relative to the current translation: from 0 with a diff of 255 the bar moves to
                // -255, and a later show brings it back to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(rl_search, "translationX", new float[]{left, left - diff});
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        logoStatus = LogoStatus.HIDDEN;
                        if (logoFinalStatus == LogoStatus.SHOWN) {
                            // Runs a show queued during the hide; the queue is cleared after the
                            // call, which is safe because the show's HIDDEN branch never reads it.
                            startShowLogoAnimation();
                            logoFinalStatus = LogoStatus.NONE;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
                iv_logo.startAnimation(logoHideAnimation);
                break;
            case HIDDEN:
                break;
            case SHOWING:
                logoFinalStatus = LogoStatus.HIDDEN;
                break;
            case HIDING:
                logoFinalStatus = LogoStatus.NONE;
                break;
        }
    }

    /**
     * Mirror of the hide: slides rl_search right by diff and fades the logo in, but only from
     * HIDDEN. A show request while hiding is queued as SHOWN; while showing it changes nothing, so
     * a hide queued at that point still runs.
     */
    public void startShowLogoAnimation() {
        switch (logoStatus) {
            case SHOWN:
                break;
            case HIDDEN:
                logDebug("startShowLogoAnimation()");
                logoStatus = LogoStatus.SHOWING;
                float left = rl_search.getTranslationX();
                ObjectAnimator animator = ObjectAnimator.ofFloat(rl_search, "translationX", new float[]{left, left + diff});
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        logoStatus = LogoStatus.SHOWN;
                        // Runs a hide queued during the show, then clears the queue.
                        if (logoFinalStatus == LogoStatus.HIDDEN) {
                            startHideLogoAnimation();
                            logoFinalStatus = LogoStatus.NONE;
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
                iv_logo.startAnimation(logoShowAnimation);
                break;
            case SHOWING:
                break;
            case HIDING:
                logoFinalStatus = LogoStatus.SHOWN;
                break;
        }
    }

    private void startTextShowAnimation() {
        if (searchKeywords == null || searchKeywords.size() <= 0) {
            return;
        }

        if (editText == null || textShowAnimation == null) {
            return;
        }

        // The hint is set even for a single keyword, but only lists of two or more start the fade,
        // so one keyword stays fixed and no loop runs.
        editText.setHint(searchKeywords.get(position%searchKeywords.size()));
        if (searchKeywords.size() > 1) {
            editText.startAnimation(textShowAnimation);
        }

    }

    private void startTextHideAnimation() {
        if (editText == null || textHideAnimation == null) {
            return;
        }

        editText.startAnimation(textHideAnimation);
    }

    /**
     * Stops the keyword loop by dropping the pending 5 s fade-out and any fade running on the
     * field. The logo animations are not touched.
     */
    private void clearAnimation() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (editText != null) {
            editText.clearAnimation();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts from the current position, clearing first so that only one loop runs.
        if (isShowing() && isReady) {
            clearAnimation();
            startTextShowAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()){
            clearAnimation();
        }
    }

    /**
     * Set by startAnimation; it gates the keyword fetch in show and the restart in onResume.
     */
    private boolean isReady;
    public void startAnimation(boolean isReady){
        this.isReady = isReady;
        if (isReady){
            getSearchCategories();
        }
    }

    private void getSearchCategories(){
        logDebug("getSearchCategories()");
        UiSearchManager.getInstance().getSearchCategories(new UiSearchManager.ISearchCategoryCallback() {
            @Override
            public void onFinish(boolean b, List<UiSearchCategory> list) {
                // A failed fetch or a null list leaves the old keywords and the running loop as
                // they are.
                if (b && list!= null) {
                    if (searchKeywords == null) {
                        searchKeywords = new ArrayList<>();
                    } else {
                        searchKeywords.clear();
                    }
                    // Flattens every category's keys in order: categories [a, b] and [c] give a,
                    // b, c.
                    for (int i=0;i<list.size();i++){
                        UiSearchCategory category = list.get(i);
                        for (int j = 0;j<category.getKeys().size();j++){
                            searchKeywords.add(category.getKeys().get(j));
                        }
                    }
                } else {
                    return;
                }
                // A new list starts again from its first keyword.
                position = 0;
                clearAnimation();
                startTextShowAnimation();
            }
        });
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_home_search;
    }

    @Override
    protected String tag() {
        return "HomeSearchView";
    }

    /**
     * In this class NONE is only ever held by logoFinalStatus, where it means no request is
     * queued.
     */
    private enum LogoStatus {
        NONE,
        SHOWN,
        SHOWING,
        HIDDEN,
        HIDING
    }
}
