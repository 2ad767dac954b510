/*
 * Backs a RecyclerView list of styled names with a parallel list of codes at the same indexes. A
 * tap stores the chosen index and passes that row's name and code to the listener. In search mode
 * the caller supplies filtered lists and a map from each filtered row to its index in the full
 * list, so the stored selection points into the full list.
 */
package com.iqiyi.lemon.ui.cert.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectEduInfoAdapter extends RecyclerView.Adapter {

    private ArrayList<SpannableString> names;
    private ArrayList<Object> codes;
    private int mWidthPixels;
    private int mHeightPixels;
    /**
     * Index of the chosen row in the full list, or -1 when none is chosen.
     */
    private Integer selectedPosition = -1;
    private Boolean isSearch = false;
    /**
     * For each filtered row, its index in the full list; replaced only by a search-mode update.
     */
    private ArrayList<Integer> searchPosition;
    private OnViewClickListener onViewClickListener;

    public interface OnViewClickListener {
        void onSelectedView(HashMap<String, Object> data);
    }

    public SelectEduInfoAdapter(ArrayList<SpannableString> names, ArrayList<Object> codes,OnViewClickListener onViewClickListener,int widthPixels,int heightPixels) {
        this.names = names;
        this.codes = codes;
        this.mWidthPixels = widthPixels;
        this.mHeightPixels = heightPixels;
        this.onViewClickListener = onViewClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_edu_info, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Row height is 6.7% of the given screen height, truncated; for 1920 pixels that is
        // 128.64, so 128.
        params.height = (int) (mHeightPixels * 0.067);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tv_info.setText(names.get(position));
        // Both branches are needed because holders are reused. The highlight is skipped while
        // searching because selectedPosition is a full-list index, not a filtered one.
        if (!isSearch && position == selectedPosition) {
            myViewHolder.tv_info.setSelected(true);
        }else {
            myViewHolder.tv_info.setSelected(false);
        }
        // The click handler keeps this bind's position but reads names and codes from whichever
        // lists are current when the tap happens.
        myViewHolder.tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode, map the filtered position back to the full list position
                if(isSearch){
                    selectedPosition = searchPosition.get(position);
                }else{
                    selectedPosition = position;
                }
                HashMap<String,Object> data = new HashMap<>();
                data.put("name",names.get(position));
                data.put("code",codes.get(position));
                // onViewClickListener must be non-null.
                onViewClickListener.onSelectedView(data);
            }
        });

    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_info;

        MyViewHolder(View view) {
            super(view);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
        }
    }

    public void updateNameAndCode(ArrayList<SpannableString> names, ArrayList<Object> codes, ArrayList<Integer> searchPosition,Boolean isSearch){
        this.names = names;
        this.codes = codes;
        // A non-search update keeps the previous mapping.
        if(isSearch) {
            this.searchPosition = searchPosition;
        }
        this.isSearch = isSearch;
        notifyDataSetChanged();
    }

    public Integer getSelectedPosition() {
        return  selectedPosition;
    }

    public void clearSelectedPosition() {
        if(selectedPosition != -1){
            // The old index is kept so that only the row that was highlighted is redrawn.
            Integer oldPosition = selectedPosition;
            selectedPosition = -1;
            notifyItemChanged(oldPosition);
        }
    }
}
