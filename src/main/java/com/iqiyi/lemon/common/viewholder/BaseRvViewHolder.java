/*
 * RecyclerView holder that keeps the item view, plus the context and BaseRvItemView passed to its
 * constructor, in public fields. Adapter code can then reach that item object from any holder.
 */
package com.iqiyi.lemon.common.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class BaseRvViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public Context context;
    public BaseRvItemView baseView;

    public BaseRvViewHolder(BaseRvItemView baseView, Context context, View itemView) {
        super(itemView);
        this.view = itemView;
        this.context = context;
        this.baseView = baseView;
    }

    public BaseRvItemView getBaseView() {
        return baseView;
    }
}
