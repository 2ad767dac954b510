/*
 * Shows the no-result message for a search. The keyword held as the item's data is put into the
 * search_no_result format string, inside a text view whose width is capped to fit the screen.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.utils.DensityUtil;

public class SearchNoResultItemView extends BaseRvItemView {

    private TextView textView;

    public SearchNoResultItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SearchNoResultItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void initView(Context context, View itemView) {
        textView = (TextView) itemView.findViewById(R.id.textView);
        // The cap is the screen width minus 9 + 126 passed through dip2px; if that gives 405 on a
        // 1080-pixel-wide screen, lines wrap at 675.
        int maxWidth = DensityUtil.getScreenW(context) - DensityUtil.dip2px(context, 9 + 126);
        textView.setMaxWidth(maxWidth);
    }

    @Override
    protected void setView() {
        // Info and its data must be non-null here, since toString is called without a check.
        textView.setText(String.format(getContext().getResources().getString(R.string.search_no_result), getInfo().getData().toString()));
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_search_no_result;
    }

    @Override
    protected String tag() {
        return "SearchNoResultItemView";
    }
}
