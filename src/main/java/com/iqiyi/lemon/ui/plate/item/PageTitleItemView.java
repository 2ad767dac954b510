/*
 * Shows a page title row whose text is the bound data's toString. It also tells the owning
 * fragment when the row comes and goes: on attach it calls obtainMessage with
 * REQUEST_CODE_TITLE_SHOWN and true, and on detach with the same code and false.
 */
package com.iqiyi.lemon.ui.plate.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class PageTitleItemView extends BaseRvItemView {

    private TextView textView;

    public PageTitleItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PageTitleItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_page_title;
    }

    @Override
    protected void initView(Context context, View root) {
        textView = root.findViewById(R.id.textView);
    }

    @Override
    protected void setView() {
        // With null data the TextView is left untouched and keeps its earlier text.
        if (getData() != null) {
            textView.setText(getData().toString());
        }
    }

    @Override
    public void onAttached() {
        // The base hook runs before the fragment is notified.
        super.onAttached();
        getFragment().obtainMessage(Constant.REQUEST_CODE_TITLE_SHOWN, true);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Sends false for the same request code, so the fragment sees each attach paired with a
        // detach.
        getFragment().obtainMessage(Constant.REQUEST_CODE_TITLE_SHOWN, false);
    }
}
