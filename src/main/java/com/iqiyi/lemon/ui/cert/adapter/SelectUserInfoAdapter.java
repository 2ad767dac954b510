/*
 * Backs a RecyclerView list of plain names with a parallel list of codes at the same indexes, and
 * keeps no selection. Each row is 9% of the given screen height, and its text has a left padding
 * of 10% of the given screen width. A tap passes the tapped row's name and code to the listener in
 * a map under "name" and "code".
 */
package com.iqiyi.lemon.ui.cert.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectUserInfoAdapter extends RecyclerView.Adapter {

    private ArrayList<String> names;
    private ArrayList<Object> codes;
    private int mWidthPixels;
    private int mHeightPixels;
    private OnViewClickListener onViewClickListener;

    public interface OnViewClickListener {
        void onSelectedView(HashMap<String, Object> data);
    }

    public SelectUserInfoAdapter(ArrayList<String> names, ArrayList<Object> codes, OnViewClickListener onViewClickListener, int widthPixels, int heightPixels) {
        // Passes the sizes and listener to the private constructor, then stores the lists. names
        // sets the row count, so codes needs an entry for every index of names.
        this(widthPixels, heightPixels, onViewClickListener);
        this.names = names;
        this.codes = codes;
    }

    private SelectUserInfoAdapter(int widthPixels, int heightPixels, OnViewClickListener onViewClickListener) {
        this.mWidthPixels = widthPixels;
        this.mHeightPixels = heightPixels;
        this.onViewClickListener = onViewClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_user_info, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // For a screen height of 1920 pixels, 1920 × 0.09 = 172.8, truncated to 172.
        params.height = (int) (mHeightPixels * 0.09);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tv_info.setText(names.get(position));
        // A new listener is set on each bind, so a reused row reports the position from its latest
        // bind.
        myViewHolder.tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("name", names.get(position));
                data.put("code", codes.get(position));
                onViewClickListener.onSelectedView(data);
            }
        });

    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView tv_info;

        public MyViewHolder(View view) {
            super(view);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
            // For a width of 1080 pixels the left padding is 108, and the other sides are zero.
            tv_info.setPadding((int) (mWidthPixels * 0.1), 0, 0, 0);
        }
    }

}
