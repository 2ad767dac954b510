/*
 * Shows a full-screen, transparent dialog where the user types a reply to a feed, a comment or a
 * reply, and hands the outcome to a FeedDetailReplyViewCtrl callback. show stores the target ids
 * and bumps a session number; onStart restores a per-target draft and raises the keyboard; the
 * send button runs the text through LemonApi.antispam and, when isPostReply is set, publishes it
 * with LemonApi.publishFeedComment. The dialog closes without waiting for the publish: onDismiss
 * reports a provisional reply tagged with an id from a static counter, and the later server answer
 * goes to onReplyResult. Async answers that arrive after show was called again are dropped by
 * comparing session numbers, and the dialog also closes when the keyboard goes away, detected from
 * the content view's height.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseDialogFragment;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishReplyBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.feed.view.FeedDetailReplyViewCtrl;
import com.iqiyi.lemon.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.velreren.basecore.utils.KeyboardUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedDetailReplyDialogFragment extends BaseDialogFragment {

    /**
     * Next provisional reply id, shared by every instance and never reset; getFakeReplyResultId
     * hands out MAX_VALUE - 1000, then MAX_VALUE - 999, and so on.
     */
    protected static long FakeReplyResultIdCounter = Long.MAX_VALUE - 1000;

    /**
     * Lower bound that isFakeReplyResultId uses to tell provisional ids apart from ones the server
     * assigned.
     */
    protected static final long FakeReplyResultIdCounterStart = Long.MAX_VALUE - 1000;

    /**
     * Input cap in chars, enforced in onTextChanged by cutting the text back to this length.
     */
    private static final int MaxInputLength = 500;

    @Override
    protected int attachLayoutId() {
        return R.layout.layout_feed_detail_reply;
    }

    @Override
    protected String tag() {
        return "FeedDetailReplyDialogFragment";
    }

    /**
     * Raised by each show call; async callbacks capture its value at send time and give up if it
     * has changed since.
     */
    protected int sessionId = 0;

    protected long albumId;
    protected long feedId;
    protected long commentId;
    protected long commentReplyId;
    protected String replyToName;
    protected String replyContent;
    protected boolean isPostReply;

    protected View contentView;
    protected ImageView loadingView;
    protected EditText inputView;
    protected TextView replyBtn;

    /**
     * Smallest content height seen while the keyboard is up; 0 means not measured yet.
     */
    protected int contentViewHeightWithSoftInput;
    protected ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    protected FeedDetailReplyViewCtrl.FeedCommentReplyViewCtrlCallback callback;
    protected String statisticCe;
    protected String statisticPage;
    /**
     * Drafts keyed by getContentCacheKey; the map belongs to this instance, so a draft survives
     * only as long as the fragment object does.
     */
    protected Map<String, String> contentCache = new HashMap<>();

    @Override
    protected void initView(View contentView) {
        QiyiLog.d(tag(), "initView : " + contentView);

        this.contentView = contentView;

        // A tap on the bare background outside the reply panel closes the keyboard and the dialog.
        this.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                dismiss();
            }
        });

        View replyContentView = this.contentView.findViewById(R.id.feed_replay_content);
        // The empty listener makes the panel consume its own taps, so they do not fall through to
        // the background listener and close the dialog.
        replyContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        replyBtn = (TextView) this.contentView.findViewById(R.id.feed_replay_reply);
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
                StatisticService.getInstance().OnRseatClickFeed(statisticCe, statisticPage, "commentlayer", "commentsend", String.valueOf(feedId));
            }
        });

        inputView = (EditText) this.contentView.findViewById(R.id.feed_replay_input);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting or typing past the cap trims to the first 500 chars and puts the cursor
                // at the end; setText fires this watcher again, but the second pass is within the
                // limit and does nothing.
                if (s.length() > MaxInputLength) {
                    inputView.setText(s.subSequence(0, MaxInputLength));
                    inputView.setSelection(MaxInputLength);
                    showToast(R.string.feed_reply_tips_max_length);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is only usable with non-empty text; colour follows the same
                // test.
                replyBtn.setEnabled(s.length() > 0);
                replyBtn.setTextColor(LemonApplication.getInstance().getResources().getColor(s.length() > 0 ? R.color.orange : R.color.colorText9));
            }
        });

        loadingView = (ImageView) this.contentView.findViewById(R.id.feed_replay_loading);
        // Like the panel, the loading image swallows taps so a click during a send does not
        // dismiss the dialog.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Detects the keyboard closing: heights that shrink or are first seen become the baseline,
        // and any later growth means the keyboard went away. Example: 1920 before the keyboard,
        // 1200 once it shows (baseline 1200), back to 1920 when it hides, so 1920 > 1200
        // dismisses.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int curContentViewHeight = contentView.getHeight();
                if (contentViewHeightWithSoftInput == 0 || curContentViewHeight < contentViewHeightWithSoftInput) {
                    contentViewHeightWithSoftInput = curContentViewHeight;
                } else if (curContentViewHeight > contentViewHeightWithSoftInput) {
                    hideSoftInput();
                    dismiss();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stretches the dialog window over the whole screen with no decor padding; dimAmount 0
        // with FLAG_DIM_BEHIND keeps the area behind the panel undimmed.
        Window window = getDialog().getWindow();
        if (window != null) {
            if(window.getDecorView() != null)
                window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            if(lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.dimAmount = 0f;
                lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(lp);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        QiyiLog.i(tag(), "onStart");
        super.onStart();

        // Clears any loading state left from a previous show of the same instance.
        loadingView.setVisibility(View.GONE);

        // Restores the draft for this exact feed, comment and reply; the cursor goes after its
        // last char.
        String contentCache = getSavedContent(feedId, commentId, commentReplyId);
        inputView.setText(contentCache);
        inputView.setSelection(contentCache.length());

        // With a name to reply to, the hint is the formatted feed_reply_input_hint string;
        // otherwise the generic comment tip.
        inputView.setHint(!StringUtil.isEmpty(replyToName) ?
                String.format(LemonApplication.getInstance().getString(R.string.feed_reply_input_hint), replyToName)
                : LemonApplication.getInstance().getString(R.string.feed_detail_comment_tip));

        // Focus and the keyboard are requested 10 ms later on the main thread instead of inside
        // onStart itself.
        Observable.just("").delay(10, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                inputView.requestFocus();
                showSoftInput();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        StatisticService.getInstance().OnBlockShow(statisticCe, statisticPage, "commentlayer");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resets the baseline so the next showSoftInput measures afresh, and detaches the height
        // listener so later layouts of this view do nothing.
        contentViewHeightWithSoftInput = 0;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);

        // replyContent is set only by a passed send, so this branch reports a provisional reply
        // with a new fake id and clears the draft; any other close keeps the typed text as the
        // draft.
        if (callback != null && replyContent != null) {
            callback.onReplyResultFake(replyContent != null, commentId, commentReplyId, replyToName, replyContent, getFakeReplyResultId());
            showToast(R.string.feed_reply_tips_succeed);
            saveContent(feedId, commentId, commentReplyId, "");
        } else {
            saveContent(feedId, commentId, commentReplyId, inputView.getText().toString());
        }
    }

    public void show(long albumId, long feedId, long commentId, long commentReplyId, String replyToName, boolean isPostReply,
                                  Fragment fragment, FeedDetailReplyViewCtrl.FeedCommentReplyViewCtrlCallback callback, String statisticCe, String statisticPage) {
        QiyiLog.d(TAG, "show : " + albumId + ", " + feedId + ", " + commentId + ", " + commentReplyId + ", " + replyToName);
        // Invalidates answers still pending from a previous session of this instance.
        sessionId++;
        this.albumId = albumId;
        this.feedId = feedId;
        this.commentId = commentId;
        this.commentReplyId = commentReplyId;
        this.replyToName = replyToName;
        this.isPostReply = isPostReply;
        this.callback = callback;
        this.statisticCe = statisticCe;
        this.statisticPage = statisticPage;
        // Cleared so a dismissal without a successful send is not taken for one by onDismiss.
        replyContent = null;
        // Shown through the given fragment's own FragmentManager.
        show(fragment.getFragmentManager(), null);
    }

    protected void replay() {
        // Blocks a second send and shows the spinner until the antispam answer comes back.
        replyBtn.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        checkReply(sessionId, inputView.getText().toString());
    }

    /**
     * Runs the text through the antispam check; a pass either publishes it or, when isPostReply is
     * false, only records it and closes, leaving the callback to get the provisional reply from
     * onDismiss.
     */
    protected void checkReply(int curSessionIdx, String curContent) {
        LemonApi.getInstance().antispam(curContent, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean pass) {
                QiyiLog.d(TAG, "checkReply.onResult : " + pass);
                // The dialog was shown again for another target while the check ran, so this
                // answer must not touch the new session's state.
                if (curSessionIdx != sessionId) {
                    QiyiLog.w(TAG, "checkReply.onResult : session invalid : " + curSessionIdx + ", " + sessionId);
                    return;
                }
                if (pass) {
                    if (isPostReply) {
                        postReply(curSessionIdx, curContent);
                    } else {
                        replyContent = curContent;
                        dismiss();
                    }
                } else {
                    // A rejected text keeps the dialog open and re-enables sending so the user can
                    // edit.
                    loadingView.setVisibility(View.GONE);
                    replyBtn.setEnabled(true);
                    showToast(R.string.feed_reply_tips_check_failed);
                }
            }
        });
    }

    /**
     * Builds the publish request: commentType is 0 only when both ids are negative (a reply
     * straight to the feed), else 1. replyId is the reply's id when it has one, else the
     * comment's. Example: commentId 42, commentReplyId -1 gives type 1, replyId 42, rootId 42;
     * both -1 gives type 0, replyId -1, rootId -1.
     */
    protected void postReply(int curSessionIdx, String curContent) {
        FeedCommentPublishReplyBean reply = new FeedCommentPublishReplyBean();
        reply.albumId = albumId;
        reply.commentType = (commentId < 0 && commentReplyId < 0 ? 0 : 1);
        reply.content = curContent;
        reply.feedId = feedId;
        long replyId = (commentReplyId < 0 ? commentId : commentReplyId);
        long rootId = commentId;
        QiyiLog.d(TAG, "postReply : " + reply.albumId + ", " + reply.commentType + ", " + reply.content + ", " + reply.feedId + ", " + replyId + ", " + rootId);
        LemonApi.getInstance().publishFeedComment(reply, replyId, rootId, new Callback<FeedCommentResultBean>() {
            @Override
            public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                QiyiLog.d(TAG, "postReply.onResponse : " + response.code());
                // Counts as success only with HTTP 200, a body, and its data flag true; a
                // transport error goes to onResult with false.
                onResult(response.code() == 200 && response.body() != null && response.body().data);
            }

            @Override
            public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                QiyiLog.w(TAG, "postReply.onFailure : " + t);
                onResult(false);
            }

            private void onResult(boolean isOk) {
                // Same session guard as in checkReply, applied to the publish answer.
                if (curSessionIdx != sessionId) {
                    QiyiLog.w(TAG, "checkReply.onMenuResult : session invalid : " + curSessionIdx + ", " + sessionId);
                    return;
                }

                // Always true, whatever isOk: the callers reload the list on it, which also drops
                // the fake reply of a post that failed.
                if (callback != null && curContent != null) {
                    callback.onReplyResult(curContent != null, commentId, commentReplyId, replyToName, replyContent, getFakeReplyResultId());
                }
            }
        });

        // Closes right away without waiting for the server, so onDismiss shows the provisional
        // reply and success toast while the request is still in flight.
        replyContent = curContent;
        dismiss();
    }

    protected void showSoftInput() {
        contentViewHeightWithSoftInput = 0; // 再次弹键盘，需要重置键盘高度缓存
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        if (null != getActivity()) {
            KeyboardUtils.showSoftInput(getActivity());
        }
    }

    protected void hideSoftInput() {
        // The listener is removed before hiding the keyboard, otherwise the height growth would
        // call hideSoftInput and dismiss a second time.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        if (null != getActivity()) {
            KeyboardUtils.hideSoftInput(getActivity(), inputView);
        }
    }

    protected void showToast(int stringId) {
        if (null != getActivity()) {
            UiToast.makeText(getActivity(), LemonApplication.getInstance().getString(stringId)).show();
        }
    }

    /**
     * An empty content string marks the draft as cleared for that target.
     */
    protected void saveContent(long feedId, long commentId, long commentReplyId, String content) {
        contentCache.put(getContentCacheKey(feedId, commentId, commentReplyId), content);
    }

    /**
     * A stored value that StringUtil.isEmpty rejects is returned as an empty string, which onStart
     * then puts in the input and uses as the cursor position.
     */
    protected String getSavedContent(long feedId, long commentId, long commentReplyId) {
        String content = contentCache.get(getContentCacheKey(feedId, commentId, commentReplyId));
        return StringUtil.isEmpty(content) ? "" : content;
    }

    /**
     * Joins the three ids with underscores, for example feed 7, comment 42, no reply as "7_42_-1".
     */
    protected String getContentCacheKey(long feedId, long commentId, long commentReplyId) {
        return (feedId + "_" + commentId + "_" + commentReplyId);
    }

    /**
     * Returns the current counter, then advances it; not synchronized.
     */
    public static long getFakeReplyResultId() {
        return (FakeReplyResultIdCounter++);
    }

    /**
     * True for any id at or above the counter's start value.
     */
    public static boolean isFakeReplyResultId(long resultId) {
        return (resultId >= FakeReplyResultIdCounterStart);
    }
}
