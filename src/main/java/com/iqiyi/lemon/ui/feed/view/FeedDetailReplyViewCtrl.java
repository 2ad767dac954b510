/*
 * Runs a full-screen reply popup for feed comments. show() fills it from an in-memory draft cache
 * and opens the soft keyboard. The send button runs the text through an antispam check, then
 * either publishes it or only records it, depending on isPostReply. Every way of closing (a tap
 * outside, the keyboard closing, an accepted reply) ends in the one dismiss handler, which either
 * reports a placeholder reply to the callback or saves the unsent draft. A session counter, raised
 * by each show(), lets late network results from an earlier opening be thrown away.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishReplyBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.velreren.basecore.utils.KeyboardUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedDetailReplyViewCtrl {

    protected static final String TAG = "FeedDetailReplyViewCtrl";

    private static final int MaxInputLength = 500;

    public interface FeedCommentReplyViewCtrlCallback {
        void onReplyResult(boolean menuResult, long commentId, long commentReplyId, String commentReplyName, String content, long fakeReplyResultId);
        void onReplyResultFake(boolean menuResult, long commentId, long commentReplyId, String commentReplyName, String content, long fakeReplyResultId);
    }

    /**
     * Placeholder ids for replies shown before the server confirms them are handed out upward from
     * this value, and isFakeReplyResultId treats anything at or above it as a placeholder.
     */
    protected final static long FakeReplyResultIdCounterStart = Long.MAX_VALUE - 1000;
    /**
     * Static, so placeholder ids keep rising across all instances; e.g. the first two calls return
     * MAX_VALUE-1000 and MAX_VALUE-999.
     */
    protected static long FakeReplyResultIdCounter = FakeReplyResultIdCounterStart;
    public static long getFakeReplyResultId() {
        return FakeReplyResultIdCounter++;
    }
    public static boolean isFakeReplyResultId(long replyResultId) {
        return replyResultId >= FakeReplyResultIdCounterStart;
    }

    /**
     * Raised on every show(); async callbacks capture the value when they are sent and do nothing
     * if it has changed since.
     */
    protected int sessionId = 0;

    protected View contentView;
    protected ImageView loadingView;
    protected TextView replyBtn;
    protected EditText inputView;
    protected PopupWindow popupWindow;

    /**
     * Smallest content height seen since the keyboard was requested; 0 means nothing has been
     * measured yet.
     */
    protected int contentViewHeightWithSoftInput;
    protected ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    protected long albumId;
    protected long feedId;
    protected long commentId;
    protected long commentReplyId;
    protected String replyToName;
    protected boolean isPostReply; // true to publish the reply after the antispam check; false to only hand it to the callback on dismiss

    protected String replyContent;
    protected long fakeReplyResultId;

    protected String statisticCe;
    protected String statisticPage;

    protected WeakReference<Fragment> fragmentRef;
    protected FeedCommentReplyViewCtrlCallback callback;

    /**
     * Unsent drafts keyed by feed, comment and reply id, kept in memory only for this instance's
     * lifetime.
     */
    protected Map<String, String> contentCache = new HashMap<>();

    public FeedDetailReplyViewCtrl() {
        contentView = ((LayoutInflater)LemonApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_feed_detail_reply, null);
        // Taps on the area outside the panel close the keyboard and the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                popupWindow.dismiss();
            }
        });
        // An empty listener makes the panel clickable, so taps inside it are consumed and never
        // reach the root's dismiss handler.
        contentView.findViewById(R.id.feed_replay_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        replyBtn = contentView.findViewById(R.id.feed_replay_reply);
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
                StatisticService.getInstance().OnRseatClickFeed(statisticCe, statisticPage, "commentlayer", "commentsend", String.valueOf(feedId));
            }
        });
        inputView = contentView.findViewById(R.id.feed_replay_input);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trims over-long input, e.g. a paste that brings the text to 520 characters is
                // cut to the first 500 with the cursor at the end; the nested setText calls back
                // here with exactly 500, which passes, so it does not loop.
                if (s.length() > MaxInputLength) {
                    inputView.setText(s.subSequence(0, MaxInputLength));
                    inputView.setSelection(MaxInputLength);
                    showToast(R.string.feed_reply_tips_max_length);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sending is possible only with at least one character, and the button colour
                // follows that state.
                replyBtn.setEnabled(s.length() > 0);
                replyBtn.setTextColor(LemonApplication.getInstance().getResources().getColor(s.length() > 0 ? R.color.orange : R.color.colorText9));
            }
        });
        loadingView = contentView.findViewById(R.id.feed_replay_loading);
        // Consumes taps while loading so they do not fall through to the root's dismiss handler.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The last argument makes the popup focusable, which the EditText needs in order to get
        // keyboard input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reset so the next show() measures the keyboard from scratch; the listener is
                // detached so the closed popup stops reacting to layout passes.
                contentViewHeightWithSoftInput = 0;
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                // replyContent is non-null only after the text passed the antispam check; then the
                // callback gets a placeholder with a fresh fake id and the draft is cleared,
                // otherwise the input text is kept as the draft for the same target.
                if (callback != null && replyContent != null) {
                    fakeReplyResultId = getFakeReplyResultId();
                    callback.onReplyResultFake(replyContent != null, commentId, commentReplyId, replyToName, replyContent, fakeReplyResultId);
                    showToast(R.string.feed_reply_tips_succeed);
                    saveContent(feedId, commentId, commentReplyId, "");
                } else {
                    saveContent(feedId, commentId, commentReplyId, inputView.getText().toString());
                }
            }
        });

        // dismisses the popup once the content view grows back, i.e. the soft input was closed
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int newContentViewHeight = contentView.getHeight();
                // Tracks the minimum height while the keyboard opens (1920 then 1100 records
                // 1100); a later layout taller than that minimum, such as 1920 again, is taken as
                // the keyboard closing.
                if (contentViewHeightWithSoftInput == 0 || newContentViewHeight < contentViewHeightWithSoftInput) {
                    contentViewHeightWithSoftInput = newContentViewHeight;
                } else {
                    if (newContentViewHeight > contentViewHeightWithSoftInput) {
                        hideSoftInput();
                        popupWindow.dismiss();
                    }
                }
            }
        };
    }

    public void show(
            long albumId, long feedId, long commentId, long commentReplyId, String commetReplyName,
            boolean postForFinalCheckResult, Fragment fragment, FeedCommentReplyViewCtrlCallback callback,
            String statisticCe, String statisticPage) {
        // The popup is anchored to the activity's decor view; with a null or detached fragment
        // there is nothing to anchor to, so the call does nothing.
        View parentView = fragment != null && fragment.getActivity() != null && fragment.getActivity().getWindow() != null && fragment.getActivity().getWindow().getDecorView() != null ? fragment.getActivity().getWindow().getDecorView() : null;
        if (parentView == null) {
            QiyiLog.w(TAG, "show : parentView == null");
            return;
        } else {
            QiyiLog.d(TAG, "show : " + albumId + ", " + feedId + ", " + commentId + ", " + commentReplyId + ", " + commetReplyName);
        }

        // A new session makes any antispam or publish result still pending from an earlier opening
        // stale.
        ++sessionId;

        this.albumId = albumId;
        this.feedId = feedId;
        this.commentId = commentId;
        this.commentReplyId = commentReplyId;
        this.replyToName = commetReplyName;
        this.isPostReply = postForFinalCheckResult;
        fragmentRef = new WeakReference<>(fragment);
        this.callback = callback;
        this.statisticCe = statisticCe;
        this.statisticPage = statisticPage;

        // Cleared so that a dismissal without a successful send saves a draft instead of reporting
        // a reply.
        replyContent = null;

        loadingView.setVisibility(View.GONE);

        // Restores the draft for this exact target; selecting at its length puts the cursor after
        // the text.
        String savedContent = getSavedContent(feedId, commentId, commentReplyId);
        inputView.setText(savedContent);
        inputView.setSelection(savedContent.length());
        // With a name, the hint is the reply prompt formatted with it; a null or empty name gets
        // the generic comment prompt.
        inputView.setHint(!StringUtil.isEmpty(commetReplyName) ? String.format(LemonApplication.getInstance().getString(R.string.feed_reply_input_hint), commetReplyName) : LemonApplication.getInstance().getString(R.string.feed_detail_comment_tip));

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // request focus and show the soft input after a short delay
        Observable.just("").delay(10, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // Runs on the main thread 10 ms after showAtLocation, once the popup has been
                // shown.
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

    protected void replay() {
        loadingView.setVisibility(View.VISIBLE);
        // The loading view stays up until the check is rejected or the popup is dismissed.
        checkReply(sessionId, inputView.getText().toString());
    }

    protected void checkReply(final int checkSessionId, final String checkContent) {
        LemonApi.getInstance().antispam(checkContent, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean checkResult) {
                QiyiLog.d(TAG, "checkReply.onResult : " + checkResult);
                // A result from an older session belongs to a popup that was closed and reopened,
                // so it must not touch the current input or dismiss it.
                if (checkSessionId != sessionId) {
                    QiyiLog.w(TAG, "checkReply.onResult : session invalid : " + checkSessionId + ", " + sessionId);
                    return;
                }

                if (!checkResult) {
                    loadingView.setVisibility(View.GONE);
                    showToast(R.string.feed_reply_tips_check_failed);
                } else {
                    // Accepted text is either published now or, with posting off, stored in
                    // replyContent so that the dismiss handler passes it to the callback.
                    if (isPostReply) {
                        postReply(checkSessionId, checkContent);
                    } else {
                        replyContent = checkContent;
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    protected void postReply(final int postSessionId, final String postContent) {
        FeedCommentPublishReplyBean feedCommentReply = new FeedCommentPublishReplyBean();
        feedCommentReply.albumId = albumId;
        // Type 0 only when both ids are negative, i.e. a top-level comment on the feed. E.g.
        // commentId 42 with commentReplyId -1 gives type 1 and postCommentId 42; with
        // commentReplyId 77 it gives postCommentId 77.
        feedCommentReply.commentType = commentId < 0 && commentReplyId < 0 ? 0 : 1;
        feedCommentReply.content = postContent;
        feedCommentReply.feedId = feedId;
        long postCommentId = commentReplyId < 0 ? commentId : commentReplyId;
        // This local shadows the field, so the inner callback reaches the field through
        // FeedDetailReplyViewCtrl.this.
        long commentId = this.commentId;
        QiyiLog.d(TAG, "postReply : " + feedCommentReply.albumId + ", " +  feedCommentReply.commentType + ", " + feedCommentReply.content + ", " + feedCommentReply.feedId + ", " + postCommentId + ", " + commentId);
        LemonApi.getInstance().publishFeedComment(feedCommentReply, postCommentId, commentId, new Callback<FeedCommentResultBean>() {
            @Override
            public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                QiyiLog.d(TAG, "postReply.onResponse : " + response.code());
                // Success needs HTTP 200, a body, and its data flag set.
                onResult(response.code() == 200 && response.body() != null && response.body().data);
            }

            @Override
            public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                QiyiLog.w(TAG, "postReply.onFailure : " + t);
                onResult(false);
            }

            private void onResult(boolean postResult) {
                if (postSessionId != sessionId) {
                    QiyiLog.w(TAG, "checkReply.onMenuResult : session invalid : " + postSessionId + ", " + sessionId);
                    return;
                }

                // Always true, whatever postResult: the callers reload the list on it, which also
                // drops the fake reply of a post that failed.
                if (callback != null && postContent != null) {
                    // fakeReplyResultId was set by the dismiss handler right after this request
                    // was issued, so the caller can match this result to the placeholder it
                    // already shows.
                    callback.onReplyResult(postContent != null, FeedDetailReplyViewCtrl.this.commentId, commentReplyId, replyToName, replyContent, fakeReplyResultId);
                }
            }
        });

        // The popup closes as soon as the request is issued, without waiting for the server;
        // setting replyContent first makes the dismiss handler report a placeholder and clear the
        // draft.
        replyContent = postContent;
        popupWindow.dismiss();
    }

    protected void showSoftInput() {
        // Attached before the keyboard opens so that the first layout pass records the shrunken
        // height.
        contentViewHeightWithSoftInput = 0;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        FragmentActivity activity = fragmentRef != null && fragmentRef.get() != null ? fragmentRef.get().getActivity() : null;
        if (activity != null) {
            KeyboardUtils.showSoftInput(activity);
        }
    }

    protected void hideSoftInput() {
        // Detached before hiding so that the layout growth caused by the keyboard closing does not
        // trigger a second dismissal.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        FragmentActivity activity = fragmentRef != null && fragmentRef.get() != null ? fragmentRef.get().getActivity() : null;
        if (activity != null) {
            KeyboardUtils.hideSoftInput(activity, inputView);
        }
    }

    protected void showToast(int resId) {
        if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
            UiToast.makeText(fragmentRef.get().getActivity(), LemonApplication.getInstance().getString(resId)).show();
        }
    }

    protected void saveContent(long feedId, long commentId, long commentReplyId, String content) {
        contentCache.put(getContentCacheKey(feedId, commentId, commentReplyId), content);
    }

    protected String getSavedContent(long feedId, long commentId, long commentReplyId) {
        String cachedContent = contentCache.get(getContentCacheKey(feedId, commentId, commentReplyId));
        // A missing or empty draft comes back as "" so callers can use its length directly.
        return StringUtil.isEmpty(cachedContent) ? "" : cachedContent;
    }

    protected String getContentCacheKey(long feedId, long commentId, long commentReplyId) {
        // E.g. feed 7, comment 42 and reply id -1 give "7_42_-1".
        return feedId + "_" + commentId + "_" + commentReplyId;
    }
}
