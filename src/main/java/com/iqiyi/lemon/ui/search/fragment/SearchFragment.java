/*
 * Runs a search screen over albums and media, where a text box at the top drives the list below
 * it: category keywords when the box is empty, suggestion tips while typing, and album and
 * timeline results after a submit. Typing calls attachTipsData and clearing the text calls
 * attachDefaultData. A keyboard action, tip message or error retry calls onSearch, which shows a
 * loading overlay and passes the answer to attachResultData, attachNoResultData or onSearchError.
 * status records what the list holds, tipsRequestId lets late tip answers be dropped, and the kept
 * result lists plus unfoldMap let onResume and refreshData rebuild results.
 */
package com.iqiyi.lemon.ui.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.viewholder.BaseRvViewHolder;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRecyclerView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.item.TimePlaceItemView;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.search.bean.UiSearchCategory;
import com.iqiyi.lemon.ui.search.manager.UiSearchManager;
import com.iqiyi.lemon.ui.search.view.SearchErrorView;
import com.iqiyi.lemon.ui.search.view.SearchLoadingView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends BaseRvFragment {
    private EditText editText;
    private ImageView iv_delete;
    /**
     * Set by the cancel button before it empties the box, so the resulting empty-text callback
     * skips reloading the default categories while the screen closes.
     */
    private boolean isActivityFinish = false;
    /**
     * Results currently on screen; set by attachResultData and nulled by onSearch, so onResume
     * only rebuilds them while a result is showing.
     */
    private List<UiAlbumInfo> uiAlbumInfos;
    private List<UiMediaInfo> uiMediaInfos;
    /**
     * Last submitted search text, reused by the error view's retry.
     */
    private String keyword;
    /**
     * Fold state per timeline group, keyed by a media item's date string followed by its place.
     * Filled from unfold messages, handed to DataUtil.formatTimeLineData, and not reset by
     * onSearch.
     */
    private HashMap<String, Boolean> unfoldMap = new HashMap<>();
    /**
     * Hint read from the page uri's keyword parameter; submitting an empty box searches for it.
     */
    private String hintKeyword;
    private SearchStatus status = SearchStatus.DEFAULT;
    private UiHandler uiHandler;
    private SearchErrorView searchErrorView;
    private int screenWidth;
    private SearchLoadingView searchLoadingView;
    /**
     * Counter bumped by each tips request, each search and each text clear, so a tips answer whose
     * captured id no longer matches is dropped.
     */
    private int tipsRequestId = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Acts only with results on screen: reloads local album data, then patches changed album
        // counts and rebuilds the result list from the same media list.
        if (status == SearchStatus.RESULT && uiAlbumInfos != null && uiMediaInfos != null) {
            LocalAlbumDataManager.getInstance().update(getActivity(), new LocalAlbumDataManager.IDataChangeCallback() {
                @Override
                public void onUpdated(boolean b) {
                    refreshAlbumInfos(uiAlbumInfos);
                    attachResultData(uiAlbumInfos, uiMediaInfos);
                }
            });
        }
    }

    /**
     * Rebuilds the list in place, keeping its order. An album whose id matches one from
     * LocalAlbumDataManager with a different count is replaced by a clone of that fresh entry;
     * every other album stays. E.g. [A count 3, B count 5] against fresh A count 4 and B count 5
     * gives [clone of A with 4, B]. Clearing and refilling the same list object keeps the field
     * that was passed in current.
     */
    private void refreshAlbumInfos(List<UiAlbumInfo> uiAlbumInfos) {
        if (uiAlbumInfos != null) {
            List<UiAlbumInfo> newAlbumInfos = new ArrayList<>();
            for (UiAlbumInfo uiAlbumInfo : uiAlbumInfos) {
                boolean isRefresh = false;
                for (UiAlbumInfo info : LocalAlbumDataManager.getInstance().getAllAlbums()) {
                    if (uiAlbumInfo != null && info != null && TextUtils.equals(uiAlbumInfo.getAlbumInfoId(), info.getAlbumInfoId()) && uiAlbumInfo.getCount() != info.getCount()) {
                        Object cloneObj = info.clone();
                        if (cloneObj instanceof UiAlbumInfo) {
                            newAlbumInfos.add((UiAlbumInfo) cloneObj);
                            isRefresh = true;
                            break;
                        }
                    }
                }
                if (!isRefresh) {
                    newAlbumInfos.add(uiAlbumInfo);
                }
            }
            uiAlbumInfos.clear();
            uiAlbumInfos.addAll(newAlbumInfos);
        }
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        // Only an empty list from the base class resets the screen to the default categories;
        // non-empty data is left to the other attach methods.
        if (infos.size() == 0) {
            status = SearchStatus.DEFAULT;
            attachDefaultData();
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        // The search bar layout goes in as the title bar; its edit text, delete icon and cancel
        // area are then found through rootView.
        addTitleBar(R.layout.item_search);
        setRvFloatingValid(true);
        editText = (EditText) rootView.findViewById(R.id.et_search);
        iv_delete = (ImageView) rootView.findViewById(R.id.iv_delete);
        iv_delete.setVisibility(View.GONE);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cancel);
        editText.requestFocus();
        screenWidth = DensityUtil.getScreenOriginalWidth(getContext());
        hintKeyword = getUri().getQueryParameter("keyword");
        // Created before showKeyboard below, which posts onto this handler.
        uiHandler = new UiHandler();
        editText.setHint(hintKeyword);
        showKeyboard();

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the text is cleared, because setText triggers
                // afterTextChanged at once. Finishing is posted 100 later, after the keyboard is
                // told to hide.
                isActivityFinish = true;
                editText.setText("");
                editText.setFocusable(false);
                hideKeyboard();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }, 100);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text sends afterTextChanged down its empty branch, which reloads
                // the default categories. Removing all handler posts also drops a pending delayed
                // keyboard show.
                hideLoadingView();
                hideErrorView();
                editText.setText("");
                uiHandler.removeCallbacksAndMessages(null);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                logDebug("afterTextChanged:s.toString = " + str);
                // Any non-empty text, even one character, asks for tips on every change.
                if (str.length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                    attachTipsData(str);
                } else {
                    // Empty text invalidates any tips request still in flight before the list is
                    // reset.
                    tipsRequestId++;
                    if (!isActivityFinish) {
                        getInfos().clear();
                        status = SearchStatus.DEFAULT;
                        attachDefaultData();
                    }
                    iv_delete.setVisibility(View.GONE);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                logDebug("onEditorAction:actionId = " + actionId);
                // Only editor action ids 3 and 6 submit. An empty box first takes the hint as its
                // text, which also triggers a tips request that onSearch then invalidates.
                if (actionId == 3 || actionId == 6) {
                    if (editText.getText().toString().length() == 0) {
                        editText.setText(editText.getHint());
                    }
                    keyword = editText.getText().toString();
                    onSearch(keyword);
                    return true;
                }
                return false;
            }
        });
        getRecyclerView().setOnFloatHeaderClickListener(new BaseRecyclerView.OnFlatingClickListener() {
            @Override
            public void onFlatingClick(int adapterPosition, float x, float y) {
                logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",x = " + x + ",y = " + y);
                // Reacts only to a floating time-place header tapped in its right quarter; on a
                // 1080-wide screen that means x above 810.
                if (getInfos().get(adapterPosition).getViewType() == ItemViewType.VIEW_TIME_PLACE && x > screenWidth * 0.75f) {
                    logDebug("OnFloatHeaderClick:adapterPosition = " + adapterPosition + ",itemView = null");
                    // The floating header is not a bound row, so a throwaway holder is created and
                    // bound for that adapter position just to run the item view's unfold click.
                    BaseRvViewHolder baseRvViewHolder = (BaseRvViewHolder) adapter.onCreateViewHolder(getRecyclerView().getView(), adapter.getItemViewType(adapterPosition));
                    adapter.onBindViewHolder(baseRvViewHolder, adapterPosition);
                    ((TimePlaceItemView) baseRvViewHolder.getBaseView()).onUnfoldClick();
                }
            }
        });
    }

    @Override
    public void showLoadingView() {
        // Created once on first use over the body view and reused afterwards.
        if (searchLoadingView == null) {
            searchLoadingView = new SearchLoadingView(this, getBodyView());
        }
        searchLoadingView.show();
    }

    @Override
    public void hideLoadingView() {
        if (searchLoadingView != null && searchLoadingView.isShowing()) {
            searchLoadingView.dismiss();
        }
    }

    /**
     * Steps run in this order: the list is emptied and shown empty, pending tips are invalidated,
     * and old results are dropped so onResume cannot rebuild them. Then focus and keyboard go away
     * and the loading overlay appears. The answer picks the screen: success with both lists null
     * or empty gives the no-result view, success with any data gives results, and failure gives
     * the error overlay.
     */
    private void onSearch(final String keyword) {
        logDebug("onSearch:key = " + keyword);
        getInfos().clear();
        tipsRequestId++;
        status = SearchStatus.DEFAULT;
        uiAlbumInfos = null;
        uiMediaInfos = null;
        updateView();
        editText.setFocusable(false);
        hideKeyboard();
        showLoadingView();
        UiSearchManager.getInstance().search(keyword, new UiSearchManager.ISearchCallback() {
            @Override
            public void onFinish(boolean b, List<UiAlbumInfo> uiAlbumInfos, List<UiMediaInfo> uiMediaInfos) {
                logDebug("onSearch :onFinish success = " + b + ",uiAlbumInfos = " + JsonUtil.toJsonStringForDebug(uiAlbumInfos) + ",uiMediaInfos = " + JsonUtil.toJsonStringForDebug(uiMediaInfos));
                hideLoadingView();
                if (b) {
                    if ((uiAlbumInfos == null || uiAlbumInfos.size() == 0) && (uiMediaInfos == null || uiMediaInfos.size() == 0)) {
                        attachNoResultData(keyword);
                    } else {
                        attachResultData(uiAlbumInfos, uiMediaInfos);
                    }
                } else {
                    onSearchError();
                }
            }
        });
        // Since the box lost focusability above, a tap must restore it. The listener removes
        // itself after one tap, and each search installs a fresh one.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("editText.onClick()");
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.findFocus();
                showKeyboard();
                editText.setOnClickListener(null);
            }
        });
    }

    /**
     * Lays out, in order: an album group holding one item per album plus a separator (only when
     * the album list is non-null, even if empty), then the formatted timeline items, then a
     * no-more footer. E.g. 2 albums and 5 timeline items give 1 + 1 + 5 + 1 = 8 entries. The lists
     * are kept for onResume and refreshData.
     */
    private void attachResultData(List<UiAlbumInfo> uiAlbumInfos, List<UiMediaInfo> uiMediaInfos) {
        status = SearchStatus.RESULT;
        getInfos().clear();
        this.uiAlbumInfos = uiAlbumInfos;
        this.uiMediaInfos = uiMediaInfos;
        if (uiAlbumInfos != null) {
            BaseRvItemInfo albumListBaseRvItemInfo = new BaseRvItemInfo(null, ItemViewType.VIEW_SEARCH_RESULT_ALBUM_GROUP);
            ArrayList<BaseRvItemInfo> albumBaseRvItemInfos = new ArrayList<>();
            for (int i = 0; i < uiAlbumInfos.size(); i++) {
                albumBaseRvItemInfos.add(new BaseRvItemInfo(uiAlbumInfos.get(i), ItemViewType.VIEW_SEARCH_RESULT_ALBUM_ITEM));
            }
            albumListBaseRvItemInfo.setData(albumBaseRvItemInfos);
            getInfos().add(albumListBaseRvItemInfo);
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_SEPARATOR));
        }
        ArrayList<BaseRvItemInfo> photoBaseRvItemInfos = DataUtil.formatTimeLineData(uiMediaInfos, unfoldMap, true);
        if (photoBaseRvItemInfos != null) {
            for (int i = 0; i < photoBaseRvItemInfos.size(); i++) {
                getInfos().add(photoBaseRvItemInfos.get(i));
            }
        }
        getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
        updateView();
    }

    // Merges freshly formatted timeline items into the current list and notifies the changed range
    private void refreshData() {
        // Builds the target list the same way as attachResultData but without the footer, which is
        // appended at the end only if missing.
        ArrayList<BaseRvItemInfo> photoBaseRvItemInfos = DataUtil.formatTimeLineData(uiMediaInfos, unfoldMap, true);
        if (uiAlbumInfos != null) {
            BaseRvItemInfo albumListBaseRvItemInfo = new BaseRvItemInfo(null, ItemViewType.VIEW_SEARCH_RESULT_ALBUM_GROUP);
            ArrayList<BaseRvItemInfo> albumBaseRvItemInfos = new ArrayList<>();
            for (int i = 0; i < uiAlbumInfos.size(); i++) {
                albumBaseRvItemInfos.add(new BaseRvItemInfo(uiAlbumInfos.get(i), ItemViewType.VIEW_SEARCH_RESULT_ALBUM_ITEM));
            }
            albumListBaseRvItemInfo.setData(albumBaseRvItemInfos);
            photoBaseRvItemInfos.add(0, albumListBaseRvItemInfo);
            photoBaseRvItemInfos.add(1, new BaseRvItemInfo(ItemViewType.VIEW_SEPARATOR));
        }
        // Trims the current list to the target length first; 10 current entries against 8 targets
        // remove indices 9 and 8.
        if (getInfos().size() > photoBaseRvItemInfos.size()) {
            for (int i = getInfos().size() - 1; i >= photoBaseRvItemInfos.size(); i--) {
                getInfos().remove(i);
            }
        }
        if (photoBaseRvItemInfos != null) {
            int changePositionStart = 0;
            // Only entries of view types 1 and 21 are compared; other positions, such as the album
            // group and separator, stay as they are.
            for (int i = 0; i < photoBaseRvItemInfos.size(); i++) {
                int type = photoBaseRvItemInfos.get(i).getViewType();
                if (type == 1 || type == 21) {
                    UiMediaInfo photoInfo2 = (UiMediaInfo) photoBaseRvItemInfos.get(i).getData();
                    if (getInfos().size() > i) {
                        UiMediaInfo photoInfo1 = (UiMediaInfo) getInfos().get(i).getData();
                        if (photoBaseRvItemInfos.get(i).getViewType() == getInfos().get(i).getViewType()) {
                            // Same type 1 at the same position: only the data is swapped when the
                            // file id differs, and the first such position is noted.
                            if (type == 1) {
                                if (!photoInfo1.getFileId().equals(photoInfo2.getFileId())) {
                                    getInfos().get(i).setData(photoInfo2);
                                    if (changePositionStart == 0) {
                                        changePositionStart = i;
                                    }
                                }
                                continue;
                            } else if (type == 21) {
                                // Same type 21: the relative size is copied into the existing
                                // entry and that one row is notified. The code then still falls
                                // through to the replacement below.
                                if (photoInfo1.getRelativeSize() != photoInfo2.getRelativeSize()) {
                                    photoInfo1.setRelativeSize(photoInfo2.getRelativeSize());
                                    updateViewByPosition(i, 1);
                                }
                            }
                        }
                    }
                    // Reached for a type mismatch, a position past the current end, or type 21.
                    // Every current entry from i on is removed and the new one is put at i, so
                    // later type 1 or 21 entries are appended one by one.
                    for (int j = getInfos().size() - 1; j >= i; j--) {
                        getInfos().remove(j);
                    }
                    getInfos().add(i, photoBaseRvItemInfos.get(i));
                    if (changePositionStart == 0) {
                        changePositionStart = i;
                    }
                }
            }
            logDebug("refreshData:changePositionStart = " + changePositionStart);
            // Zero doubles as the unset marker, so only a first change after position 0 triggers
            // one range update from there to the end.
            if (changePositionStart > 0) {
                updateViewByPosition(changePositionStart, getInfos().size() - changePositionStart);
            }
        }
        // Appends the no-more footer again when the rebuild left it off the end.
        if (getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
            updateViewByPosition(getInfos().size() - 1, 1);
        }
    }

    /**
     * Appends rather than clears, so callers empty the list first, and attachNoResultData keeps
     * its header above the categories. Each category becomes one classify entry holding its keys;
     * keys that are empty or only whitespace are skipped. The 地点 category stops after 8 kept keys,
     * e.g. 12 keys with 1 blank keep the first 8 non-blank ones. updateView runs even when the
     * fetch fails.
     */
    private void attachDefaultData() {
        logDebug("attachDefaultData()");
        UiSearchManager.getInstance().getSearchCategories(new UiSearchManager.ISearchCategoryCallback() {
            @Override
            public void onFinish(boolean success, List<UiSearchCategory> data) {
                if (success && data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        UiSearchCategory uiSearchCategory = data.get(i);
                        BaseRvItemInfo baseRvItemInfo = new BaseRvItemInfo(uiSearchCategory.getType(), null, ItemViewType.VIEW_SEARCH_CLASSIFY);
                        ArrayList<BaseRvItemInfo> baseRvItemInfos = new ArrayList<>();
                        int count = 0;
                        for (int j = 0; j < data.get(i).getKeys().size(); j++) {
                            String key = data.get(i).getKeys().get(j);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key.trim())) {
                                baseRvItemInfos.add(new BaseRvItemInfo(key, ItemViewType.VIEW_SEARCH_TYPE));
                                count++;
                                if ("地点".equals(uiSearchCategory.getType()) && count >= 8) {
                                    break;
                                }
                            }
                        }
                        baseRvItemInfo.setData(baseRvItemInfos);
                        getInfos().add(baseRvItemInfo);
                    }
                }
                updateView();
            }
        });
    }

    /**
     * Empties the list and shows it at once, then fills in tips when they arrive. E.g. typing a
     * then ab issues ids 1 and 2; if the answer for a comes after ab was sent, 1 no longer equals
     * 2 and it is ignored. Each tip entry carries the suggestion together with the typed text.
     */
    private void attachTipsData(final String tip) {
        synchronized (this) {
            getInfos().clear();
            final int requestId = ++tipsRequestId;
            UiSearchManager.getInstance().getSearchingTips(tip, new UiSearchManager.ISearchingTipsCallback() {
                @Override
                public void onFinish(boolean success, List<String> data) {
                    if (requestId != tipsRequestId) {
                        return;
                    }
                    BaseRvItemInfo baseRvItemInfo = new BaseRvItemInfo(null, ItemViewType.VIEW_RECYCLERVIEW);
                    ArrayList<BaseRvItemInfo> baseRvItemInfos = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        baseRvItemInfos.add(new BaseRvItemInfo(new String[]{data.get(i), tip}, ItemViewType.VIEW_SEARCH_TIPS));
                    }
                    baseRvItemInfo.setData(baseRvItemInfos);
                    getInfos().add(baseRvItemInfo);
                    updateView();
                }
            });
            updateView();
        }
    }

    private void attachNoResultData(String keyword) {
        logDebug("attachNoResultData:keyword = " + keyword);
        // A no-result screen that already has entries is not rebuilt.
        if (status == SearchStatus.NO_RESULT && getInfos().size() != 0) {
            return;
        }
        status = SearchStatus.NO_RESULT;
        getInfos().clear();
        // The keyword header goes first, and only for a non-empty keyword; the categories load
        // asynchronously after it.
        if (!StringUtil.isEmpty(keyword)) {
            getInfos().add(new BaseRvItemInfo(keyword, ItemViewType.VIEW_SEARCH_TYPE_NO_RESULT));
        }
        attachDefaultData();
        updateView();
    }

    private void onSearchError() {
        // The list stays as onSearch left it, empty, under the error overlay.
        status = SearchStatus.ERROR;
        showErrorView();
    }

    private void showErrorView() {
        // Created once over the body view, with a tap handler that reruns the search and dismisses
        // the overlay.
        if (searchErrorView == null) {
            searchErrorView = new SearchErrorView(this, getBodyView());
            searchErrorView.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the keyword last submitted from the keyboard or a tip (code 4).
                    onSearch(keyword);
                    searchErrorView.dismiss();
                }
            });
        }
        if (!searchErrorView.isShowing()) {
            searchErrorView.show();
        }
    }

    private void hideErrorView() {
        if (searchErrorView != null && searchErrorView.isShowing()) {
            searchErrorView.dismiss();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void showKeyboard() {
        // Posted on uiHandler with a 500 delay, so the delete button and onDestroy can drop it
        // before it runs.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 500);
    }

    @Override
    public void obtainMessage(int code, Object obj) {
        super.obtainMessage(code, obj);
        switch (code) {
            case Constant.REQUEST_CODE_SEARCH:
                // A chosen tip fills the box, which starts a tips request through
                // afterTextChanged. onSearch then bumps tipsRequestId, so that request's answer is
                // ignored.
                if (obj != null) {
                    String tip = obj.toString();
                    editText.setText(tip);
                    keyword = tip;
                    onSearch(tip);
                }
                break;
            case Constant.REQUEST_CODE_ALBUM_UNFOLD:
                if (obj != null) {
                    UiMediaInfo uiMediaInfo = (UiMediaInfo) obj;
                    // The key joins the item's date string and place; refreshData then redraws the
                    // timeline with the new fold state.
                    unfoldMap.put(uiMediaInfo.getDate() + uiMediaInfo.getPlace(), uiMediaInfo.isUnfold());
                    refreshData();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Overlays are hidden and every pending post is dropped, so a delayed finish or keyboard
        // show cannot run after destruction.
        hideLoadingView();
        hideErrorView();
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected String tag() {
        return "SearchFragment";
    }

    /**
     * Which content the list holds: DEFAULT for categories, tips or an empty list; NO_RESULT for
     * the miss header; RESULT for albums and timeline; ERROR after a failed search. onResume
     * rebuilds only under RESULT, and attachNoResultData skips a rebuild under NO_RESULT.
     */
    private enum SearchStatus {
        DEFAULT,
        NO_RESULT,
        RESULT,
        ERROR
    }
}
