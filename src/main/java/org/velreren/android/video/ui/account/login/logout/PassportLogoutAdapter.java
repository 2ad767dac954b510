/*
 * Binds a fixed list of TipsEntry objects to rows that are built in code rather than inflated.
 * Each row is a vertical LinearLayout with a bold title above a description. The list and the
 * numbering flag are set once in the constructor. The adapter reads the list only by position and
 * size, so any change to the list must be reported through RecyclerView's notify methods.
 */
package org.velreren.android.video.ui.account.login.logout;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the cancellation page's tips: a title and its description. The inner tips (what the
 * user gives up) are numbered.
 */
public class PassportLogoutAdapter extends RecyclerView.Adapter<PassportLogoutAdapter.TipsHolder> {

    private final Activity mActivity;
    private final List<TipsEntry> mTips;
    /**
     * When true, each title is prefixed with its 1-based position.
     */
    private final boolean mIsInnerTips;

    public PassportLogoutAdapter(Activity activity, List<TipsEntry> tips, boolean isInnerTips) {
        mActivity = activity;
        mTips = tips;
        mIsInnerTips = isInnerTips;
    }

    @Override
    public TipsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows take the full width and wrap their height.
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TipsHolder(row);
    }

    @Override
    public void onBindViewHolder(TipsHolder holder, int position) {
        TipsEntry entry = mTips.get(position);
        // Positions are zero-based, hence the +1: position 0 with title "Data" shows "1. Data".
        holder.title.setText(mIsInnerTips ? (position + 1) + ". " + entry.title : entry.title);
        holder.des.setText(entry.des);
    }

    @Override
    public int getItemCount() {
        return mTips.size();
    }

    static class TipsHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView des;

        /**
         * The title is added before the description, and that order is what puts it on top.
         */
        TipsHolder(LinearLayout row) {
            super(row);
            title = new TextView(row.getContext());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            des = new TextView(row.getContext());
            row.addView(title);
            row.addView(des);
        }
    }

    public static class TipsEntry {
        public String title;
        public String des;
    }
}
