/*
 * Shows a full-screen popup list whose rows are supplied on demand by a ContentCallback, and
 * reports which row was tapped, or -1, when it closes. The constructor builds the list view, an
 * adapter that asks the current callback for the row count and text, and the popup. show stores
 * the callback, clears the selection and anchors the popup at the bottom of the fragment's window.
 * Every row view uses this controller as its click listener. onClick copies the row's index into
 * selectionIdx and dismisses, and the dismiss listener hands selectionIdx to the callback. A
 * background tap or any other close leaves -1.
 */
package com.iqiyi.lemon.ui.cert.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;

public class SelectionPopupViewCtrl implements View.OnClickListener {
    protected static final String TAG = "SelectionPopupViewCtrl";

    private PopupWindow popupWindow;
    private View contentView;
    /**
     * -1 means no row was chosen. show resets it, and only a row click sets another value.
     */
    private int selectionIdx = -1;
    private ContentCallback contentCallback;
    private ListView listView;
    private ListAdapter listAdapter;

    public SelectionPopupViewCtrl() {
        LayoutInflater inflater = (LayoutInflater)LemonApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_selection_popup_view, null);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        listView = (ListView)contentView.findViewById(R.id.selection_popup_view_listview);
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // With no callback the list is empty. The count is read from the callback whenever
                // the list queries the adapter.
                return contentCallback != null ? contentCallback.getSelectionContentCount() : 0;
            }

            @Override
            public Object getItem(int position) {
                // Positions stand in for items. The list never needs the callback's objects
                // through here.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The callback's item must be a String, otherwise the cast throws
                // ClassCastException.
                String content = (contentCallback != null ?
                        (String)contentCallback.getSelectionContentItem(position) : "");

                ItemViewHolder holder;
                // A recycled row already has its holder in its tag, so only new rows are inflated
                // and given the click listener.
                if (convertView != null) {
                    holder = (ItemViewHolder)convertView.getTag();
                } else {
                    LayoutInflater mInflater = (LayoutInflater)LemonApplication.getInstance()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = mInflater.inflate(R.layout.item_selection_popup_view_item, null);
                    convertView.setOnClickListener(SelectionPopupViewCtrl.this);
                    holder = new ItemViewHolder();
                    holder.tv = (TextView)convertView.findViewById(R.id.item_selection_popup_view_text);
                    convertView.setTag(holder);
                }

                if (holder != null) {
                    holder.tv.setText(content);
                    // idx is rewritten on every bind, so a recycled row reports the position it
                    // now shows, not the one it was created for.
                    holder.idx = position;
                }

                return convertView;
            }
        };
        listView.setAdapter(listAdapter);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // The dismiss listener is the only place the result reaches the callback, whatever closed
        // the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (contentCallback != null) {
                    contentCallback.onSelectionPopupViewDismissed(selectionIdx);
                }
            }
        });
    }

    public void show(Fragment fragment, ContentCallback callback) {
        contentCallback = callback;
        // Cleared so that a choice from an earlier show is not reported again.
        selectionIdx = -1;

        View parentView = (fragment != null && fragment.getActivity() != null
                && fragment.getActivity().getWindow() != null
                && fragment.getActivity().getWindow().getDecorView() != null) ?
                fragment.getActivity().getWindow().getDecorView() : null;
        if (parentView == null) {
            QiyiLog.w(TAG, "show : parentView == null");
            return;
        }

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Only row views carry an ItemViewHolder tag. A click on anything else leaves selectionIdx
        // unchanged and just closes the popup.
        if (view != null && view.getTag() != null && view.getTag() instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder)view.getTag();
            // For example, tapping the third row stores 2, and the dismiss below then reports 2 to
            // the callback.
            selectionIdx = holder.idx;
        }
        popupWindow.dismiss();
    }

    private class ItemViewHolder {
        public TextView tv;
        public int idx;
    }

    /**
     * getSelectionContentItem must return a String for each index below getSelectionContentCount.
     */
    public interface ContentCallback {
        public int getSelectionContentCount();
        public Object getSelectionContentItem(int idx);
        public void onSelectionPopupViewDismissed(int selectedIdx);
    }
}
