/*
 * A heading row in the search results that shows its data's text; the label is looked up in
 * initView and filled in setView.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class SearchResultTitleItemView extends BaseRvItemView {

    private TextView textView;

    public SearchResultTitleItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SearchResultTitleItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void initView(Context context, View itemView) {
        textView = (TextView) itemView.findViewById(R.id.textView);
    }

    @Override
    protected void setView() {
        // A missing info or data returns before setText, so whatever text the label already had
        // stays.
        if (getInfo() == null || getInfo().getData() == null) {
            return;
        }
        String key = getInfo().getData().toString();
        textView.setText(key);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_search_result_title;
    }

    @Override
    protected String tag() {
        return "SearchResultTitleItemView";
    }
}
