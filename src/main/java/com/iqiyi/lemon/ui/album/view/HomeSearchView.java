/*
 * Drives the home search bar: a read-only search field whose hint cycles through keywords fetched
 * from UiSearchManager, and a logo whose show or hide slides the bar sideways. getSearchCategories
 * flattens every category's keys into searchKeywords and starts the hint cycle. The cycle
 * alternates a 5000 ms hold with a 300 ms fade-out and a 300 ms fade-in, and each fade-in shows
 * the next keyword. startHideLogoAnimation and startShowLogoAnimation share logoStatus and
 * logoFinalStatus, so a request made mid-animation is replayed when that animation ends. Taps open
 * the search page with the current hint as keyword, and show, onResume, onPause and dismiss start
 * or stop the cycle.
 */
package com.iqiyi.lemon.ui.album.view;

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

public class HomeSearchView extends UiBaseView{

    private ImageView iv_logo;
    private EditText editText;
    private ImageView iv_delete;
    private RelativeLayout rl_searchInput;
    private RelativeLayout rl_search;
    private RelativeLayout.LayoutParams searchLp;
    private UiHandler uiHandler = new UiHandler();
    /**
     * Keywords from all categories in fetch order; null until the first successful fetch, then
     * cleared and refilled in place by each later one.
     */
    private ArrayList<String> searchKeywords;
    /**
     * Only counts up and is reduced modulo the keyword count when read, e.g. with 3 keywords
     * position 4 shows index 1; reset to 0 on each fetch.
     */
    private int position = 0;
    private AlphaAnimation textShowAnimation;
    private AlphaAnimation textHideAnimation;
    private AlphaAnimation logoShowAnimation;
    private AlphaAnimation logoHideAnimation;
    /**
     * Carries the 5000 ms delayed hide posts; clearAnimation drops everything queued on it.
     */
    private UiHandler handler;
    private View view_blank;
    /**
     * Set by startAnimation; while false, show and onResume neither fetch keywords nor restart the
     * hint cycle.
     */
    private boolean isReady;

    private enum LogoStatus{
        NONE,SHOWN,SHOWING,HIDDEN,HIDING
    }

    /**
     * Current logo phase; it moves only SHOWN → HIDING → HIDDEN → SHOWING → SHOWN, with the -ING
     * states lasting the 300 ms slide.
     */
    private LogoStatus logoStatus = LogoStatus.SHOWN;
    /**
     * A request that arrived while the opposite animation was running, replayed from that
     * animation's end; NONE when nothing is queued.
     */
    private LogoStatus logoFinalStatus = LogoStatus.NONE;
    private int maxLeftMargin;
    private int minLeftMargin;
    /**
     * Slide distance of the bar: 100 dp minus 15 dp, i.e. 85 dp in pixels.
     */
    private int diff;

    @Override
    protected String tag() {
        return "HomeSearchView";
    }

    public HomeSearchView(Context context, ViewGroup container) {
        super(context, container);
    }

    public HomeSearchView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public void initView(Context context, View rootView) {
        iv_logo = (ImageView) rootView.findViewById(R.id.iv_logo);
        editText = (EditText) rootView.findViewById(R.id.et_search);
        iv_delete = (ImageView) rootView.findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.GONE);
        rl_searchInput = (RelativeLayout) rootView.findViewById(R.id.rl_searchInput);
        rl_search = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        view_blank = rootView.findViewById(R.id.view_blank);
        // 空白区宽度固定为屏幕宽度的一半
        view_blank.getLayoutParams().width = DensityUtil.getScreenOriginalWidth(getContext()) / 2;
        // Not focusable, so the field never takes text input here; a tap only reaches the click
        // handler that opens the search page.
        editText.setFocusable(false);
        View.OnClickListener clk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("rl_body.onClick()");
                // Stops the hint cycle first so no delayed hide fires after leaving.
                clearAnimation();
                String url = SchemeUtil.getSearchScheme();
                // Without a hint the bare search scheme is used; otherwise the hint is
                // percent-encoded with Uri.encode and appended as the keyword query parameter.
                if (editText.getHint() != null) {
                    url = SchemeUtil.getSearchScheme() + "?keyword=" + Uri.encode(editText.getHint().toString());
                }
                getFragment().startActivity(url);
            }
        };
        view_blank.setOnClickListener(clk);
        editText.setOnClickListener(clk);
        searchLp = (RelativeLayout.LayoutParams) rl_searchInput.getLayoutParams();
        handler = new UiHandler();
        // 显示动画
        textShowAnimation = new AlphaAnimation(0, 1);
        textShowAnimation.setDuration(300);
        textShowAnimation.setRepeatCount(0);
        textShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The hint changes at the start of the fade-in, while alpha is 0, so the swap is
                // not seen; if the keyword list became empty the cycle stops instead.
                if (searchKeywords != null && searchKeywords.size() != 0) {
                    editText.setHint(searchKeywords.get(position % searchKeywords.size()));
                } else {
                    clearAnimation();
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                logDebug("showAnimation:onAnimationEnd");
                editText.clearAnimation();
                // Holds the new hint for 5000 ms before fading it out again, which closes the loop
                // with textHideAnimation.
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
        // 隐藏动画
        textHideAnimation = new AlphaAnimation(1, 0);
        textHideAnimation.setDuration(300);
        textHideAnimation.setRepeatCount(0);
        textHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A view animation's alpha multiplies the view's own alpha, so this makes the fade
                // start from fully opaque.
                editText.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editText.clearAnimation();
                // Advances before the fade-in, whose start reads position to pick the next hint.
                position++;
                editText.startAnimation(textShowAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        logoShowAnimation = new AlphaAnimation(0, 1);
        logoShowAnimation.setDuration(300);
        logoShowAnimation.setRepeatCount(0);
        logoShowAnimation.setFillAfter(true);
        logoShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Undoes the alpha 0 left by logoHideAnimation's end; otherwise the fade-in would
                // multiply against 0 and stay invisible.
                iv_logo.setAlpha(1);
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

        logoHideAnimation = new AlphaAnimation(1, 0);
        logoHideAnimation.setDuration(300);
        logoHideAnimation.setRepeatCount(0);
        logoHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_logo.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_logo.clearAnimation();
                // Clearing drops the animation's transformation, so the view's own alpha is set to
                // 0 to keep the logo hidden.
                iv_logo.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only the difference of these two margins is used, as the slide distance.
        maxLeftMargin = DensityUtil.dip2px(getContext(), 100);
        minLeftMargin = DensityUtil.dip2px(getContext(), 15);
        diff = maxLeftMargin - minLeftMargin;
    }

    /**
     * 开始隐藏logo动画
     */
    public void startHideLogoAnimation() {
        // A hide only starts from SHOWN. During SHOWING it is queued; in HIDING it drops a queued
        // show; in HIDDEN it is ignored.
        switch (logoStatus) {
            case SHOWN:
                // 完全展示才会执行隐藏动画
                logDebug("startHideLogoAnimation()");
                logoStatus = LogoStatus.HIDING;
                // Sliding from the current translation makes each move relative, so a hide
                // followed by a show returns the bar to where it began.
                float x = rl_search.getTranslationX();
                ObjectAnimator animator = ObjectAnimator.ofFloat(rl_search, "translationX",x, x - diff);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        logoStatus = LogoStatus.HIDDEN;
                        // A show requested during this hide runs now; it switches logoStatus to
                        // SHOWING before the queue is cleared.
                        if (logoFinalStatus == LogoStatus.SHOWN) {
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
                // The bar slide and the logo fade both last 300 ms and start together.
                iv_logo.startAnimation(logoHideAnimation);
                break;
            case SHOWING:
                // 如果目前正在执行展示动画，待展示动画执行完毕再执行隐藏动画
                logoFinalStatus = LogoStatus.HIDDEN;
                break;
            case HIDING:
                logoFinalStatus = LogoStatus.NONE;
                break;
            default:
                break;
        }
    }

    /**
     * 开始展示logo动画
     */
    public void startShowLogoAnimation() {
        // Mirror of startHideLogoAnimation: runs only from HIDDEN and queues during HIDING;
        // requests in SHOWN or SHOWING fall to default and do nothing, leaving any queued hide in
        // place.
        switch (logoStatus) {
            case HIDDEN:
                logDebug("startShowLogoAnimation()");
                logoStatus = LogoStatus.SHOWING;
                float cx = rl_search.getTranslationX();
                // Slides right by diff, undoing the left shift of a hide.
                ObjectAnimator animator = ObjectAnimator.ofFloat(rl_search, "translationX", cx, cx + diff);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        logoStatus = LogoStatus.SHOWN;
                        // A hide queued during this show runs now, from the SHOWN state just set.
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
            case HIDING:
                // 如果目前正在执行隐藏动画，待隐藏动画执行完毕再执行展示动画
                logoFinalStatus = LogoStatus.SHOWN;
                break;
            default:
                break;
        }
    }

    private void startTextShowAnimation() {
        // Needs a non-empty keyword list and initView to have run; otherwise nothing is shown or
        // scheduled.
        if (searchKeywords == null ||searchKeywords.size() <= 0 || editText == null || textShowAnimation == null) {
            return;
        }
        // Shows the current keyword at once, without a fade-in.
        editText.setHint(searchKeywords.get(position % searchKeywords.size()));
        // With a single keyword the hint stays fixed and no cycle is scheduled.
        if (searchKeywords.size() <= 1) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTextHideAnimation();
            }
        }, 5000);
    }

    private void startTextHideAnimation() {
        if (editText == null || textHideAnimation == null) {
            return;
        }
        editText.startAnimation(textHideAnimation);
    }

    private void clearAnimation() {
        if (handler != null) {
            // Passing null removes every pending runnable and message, including the delayed hide
            // posts.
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
    public void show() {
        super.show();
        // The search manager is released and re-initialised on every show, before any fetch.
        UiSearchManager.getInstance().release();
        UiSearchManager.getInstance().init();
        if (isReady) {
            getSearchCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the cycle from the current position with the keywords already held; no fetch is
        // made.
        if (isShowing() && isReady) {
            // Clears pending posts first so two delayed hides cannot be queued at once.
            clearAnimation();
            startTextShowAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            clearAnimation();
        }
    }

    /**
     * Passing false only records the flag and leaves any running cycle as it is.
     */
    public void startAnimation(boolean isReady) {
        this.isReady = isReady;
        if (isReady) {
            getSearchCategories();
        }
    }

    private void getSearchCategories() {
        logDebug("getSearchCategories()");
        UiSearchManager.getInstance().getSearchCategories(new UiSearchManager.ISearchCategoryCallback() {
            @Override
            public void onFinish(boolean isSuccess, List<UiSearchCategory> categories) {
                // A failed fetch or null list keeps the previous keywords and the running cycle.
                if (!isSuccess || categories == null) {
                    return;
                }
                if (searchKeywords == null) {
                    searchKeywords = new ArrayList<>();
                } else {
                    searchKeywords.clear();
                }
                for (int i = 0; i < categories.size(); i++) {
                    UiSearchCategory category = categories.get(i);
                    // Keys keep category order and then key order, e.g. categories [a, b] and [c]
                    // give a, b, c.
                    for (int j = 0; j < category.getKeys().size(); j++) {
                        searchKeywords.add(category.getKeys().get(j));
                    }
                }
                position = 0;
                // Drops any pending hide from the previous list before restarting at the first
                // keyword.
                clearAnimation();
                startTextShowAnimation();
            }
        });
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_home_search;
    }
}
