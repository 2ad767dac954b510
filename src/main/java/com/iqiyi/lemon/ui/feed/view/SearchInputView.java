/*
 * Provides a search bar that matches typed text against a caller-supplied list of Searchable items
 * and reports highlighted matches to a SearchCallback. Typing triggers Suggestion searches, while
 * the IME search/done action and the search button trigger Search searches. Both go through
 * search(), which returns without reporting unless setSearchContent has supplied a list. Each
 * result pairs the item's key, with the matched part coloured orange, and the item's index in the
 * supplied list.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.utils.KeyboardUtils;

public class SearchInputView extends RelativeLayout {
    private static final String TAG = "SearchInputView";

    /**
     * Set by setSearchContent; the reference is kept as given, so indices in results point into
     * the caller's own list.
     */
    private List<Searchable> searchContent;
    private SearchCallback searchCallback;

    private EditText inputEdit;
    private View clearBtn;
    private TextView searchBtn;

    /**
     * Text as it was before the latest edit, captured by the watcher for comparison with the new
     * text.
     */
    private String curInput = "";

    /**
     * Tells the callback whether results come from typing (Suggestion) or an explicit submit
     * (Search).
     */
    public enum SearchCallbackType {
        Suggestion,
        Search,
    }

    public interface Searchable {
        String getSearchKey();
    }

    /**
     * Receives every completed search, including an empty list when the input is empty or nothing
     * matches.
     */
    public interface SearchCallback {
        void onSearchResult(List<Pair<SpannableString, Integer>> result,
                            SearchCallbackType callbackType);
    }

    public SearchInputView(Context context) {
        super(context);
        initView(context);
    }

    public SearchInputView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public SearchInputView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent and then added with a fixed 50dp height, so these
        // params replace the layout root's own size.
        View contentView = inflater.inflate(R.layout.view_search_input, null);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtil.dip2px(LemonApplication.getInstance(), 50)));

        inputEdit = contentView.findViewById(R.id.search_input_edit);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Snapshot the old text so onTextChanged can tell whether the text changed.
                curInput = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clear button visibility tracks whether any text is present.
                clearBtn.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                // Suggestions run only when the text changes. Replacing "ab" with "cd" in one
                // edit keeps length 2 but still triggers a suggestion search.
                if (!charSequence.toString().equals(curInput)) {
                    search(SearchCallbackType.Suggestion);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE) {
                    search(SearchCallbackType.Search);
                }
                // Returning false lets the editor still run its default handling for the action
                // after the search.
                return false;
            }
        });

        clearBtn = contentView.findViewById(R.id.search_input_clear);
        clearBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting empty text goes through the watcher, which hides this button and reports
                // an empty Suggestion result.
                inputEdit.setText("");
            }
        });

        searchBtn =  contentView.findViewById(R.id.search_input_btn);
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                search(SearchCallbackType.Search);
                if (getContext() != null) {
                    KeyboardUtils.hideSoftInput(getContext(), inputEdit);
                }
            }
        });
    }

    public void setSearchContent(List<Searchable> searchList) {
        searchContent = searchList;
    }

    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    protected void search(SearchCallbackType callbackType) {
        String inputStr = inputEdit.getText().toString();
        QiyiLog.i(TAG, "search : inputStr : " + inputStr + ", " + callbackType);
        if (searchContent == null) {
            QiyiLog.w(TAG, "search : searchContent == null");
            return;
        }

        List<Pair<SpannableString, Integer>> resultList = new ArrayList<>();
        // An empty input stops the loop before any item is checked, so the callback receives an
        // empty list.
        for (int i = 0; !StringUtil.isEmpty(inputStr) && i < searchContent.size(); ++i) {
            if (searchContent.get(i) == null) {
                continue;
            }

            String curItemTitle = searchContent.get(i).getSearchKey();
            if (curItemTitle == null) {
                continue;
            }

            // Matching is a case-sensitive substring test on the first occurrence only. For
            // example, key "hello world" with input "o" gives index 4, so only the character at
            // index 4 is coloured.
            int inputIndex = curItemTitle.indexOf(inputStr);
            if (inputIndex < 0 || inputIndex >= curItemTitle.length()) {
                continue;
            }

            SpannableString spannableString = new SpannableString(curItemTitle);
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(LemonApplication.getInstance().getResources()
                            .getColor(R.color.orange));
            spannableString.setSpan(foregroundColorSpan, inputIndex, inputIndex + inputStr.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The stored i is the item's position in searchContent, counting skipped null entries,
            // so callers can index back into their own list.
            resultList.add(new Pair<>(spannableString, i));
        }
        // With no callback set, the results are built and then dropped.
        if (searchCallback != null) {
            searchCallback.onSearchResult(resultList, callbackType);
        }
    }

    public boolean isEmptyInput() {
        return StringUtil.isEmpty(inputEdit.getText().toString());
    }

    public void clearInput() {
        if (inputEdit != null) {
            inputEdit.setText("");
        }
    }

    public void hideSoftInput(Context context) {
        if (context != null) {
            KeyboardUtils.hideSoftInput(context, inputEdit);
        }
    }
}
