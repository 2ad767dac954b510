/*
 * A search-category chip: it shows its data's text and, when tapped, sends that text to the
 * fragment under REQUEST_CODE_SEARCH.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class SearchTypeItemView extends BaseRvItemView {

    private TextView tv_type;
    private RelativeLayout rl_body;

    public SearchTypeItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SearchTypeItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void initView(Context context, View itemView) {
        tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        rl_body = (RelativeLayout) itemView.findViewById(R.id.rl_body);
    }

    @Override
    protected void setView() {
        // Info and its data must be non-null, since toString is called without a check.
        tv_type.setText(getInfo().getData().toString());
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read from the label at tap time, so it is whatever was last bound,
                // not a value captured when the listener was made.
                getFragment().obtainMessage(Constant.REQUEST_CODE_SEARCH, tv_type.getText());
            }
        });
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_search_type;
    }

    @Override
    protected String tag() {
        return "SearchTypeItemView";
    }
}
