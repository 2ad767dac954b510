/*
 * A suggestion row: it shows a tip with the typed key highlighted and, when tapped, passes the
 * highlighted text to the fragment as a search request.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class SearchTipsItemView extends BaseRvItemView {

    private TextView tv_tips;

    public SearchTipsItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SearchTipsItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void initView(Context context, View itemView) {
        tv_tips = (TextView) itemView.findViewById(R.id.tv_tips);
    }

    @Override
    protected void setView() {
        try {
            // Data must be a String array with the tip at 0 and the key at 1; a wrong type, a
            // short array or null throws and is only logged, leaving the row as it was.
            String[] datas = (String[]) getInfo().getData();
            String tips = datas[0];
            String searchKey = datas[1];
            // Every exact, case-sensitive match is wrapped in a font tag, so tip red car with key
            // car becomes red <font color='#FF136C'>car</font> before HTML parsing.
            final Spanned str = Html.fromHtml(tips.replace(searchKey, "<font color='#FF136C'>" + searchKey + "</font>"));//换行需要手动在行末加"<br>"
            tv_tips.setText(str);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().obtainMessage(Constant.REQUEST_CODE_SEARCH, str);
                }
            });
        } catch (Exception e) {
            QiyiLog.e("SearchTipItemView", e);
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_search_tips;
    }
}
