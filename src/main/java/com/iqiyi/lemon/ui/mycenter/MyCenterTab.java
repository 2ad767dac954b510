/*
 * Wires three tab text views to the Page enum. Each view sits in tabs at its page's index, each
 * click calls selectTab, and selectTab stores currentPage, refreshes the selected flags and
 * notifies the listener. The constructor starts on PersonalInfo without notifying the listener.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;

/**
 * 个人中心的页签栏：资料、投稿、收藏（收藏只在自己的个人中心显示）
 */
public class MyCenterTab {

    public enum Page {
        PersonalInfo(0),
        MyPublish(1),
        MyFavorites(2);

        public final int index;

        Page(int index) {
            this.index = index;
        }

        /**
         * Any index without a matching page, such as 5 or -1, falls back to PersonalInfo.
         */
        public static Page toPage(int index) {
            for (Page page : values()) {
                if (page.index == index) {
                    return page;
                }
            }
            return PersonalInfo;
        }
    }

    public interface OnPageSelectedListener {
        void onPageSelected(Page page);
    }

    /**
     * One slot per page, filled by index, so the page indexes must stay 0 to count-1 with no
     * repeats.
     */
    private final TextView[] tabs = new TextView[Page.values().length];
    private final OnPageSelectedListener listener;
    private Page currentPage = Page.PersonalInfo;

    public MyCenterTab(View root, boolean isSelf, OnPageSelectedListener listener) {
        this.listener = listener;
        tabs[Page.PersonalInfo.index] = (TextView) root.findViewById(R.id.mycenter_tab_info);
        tabs[Page.MyPublish.index] = (TextView) root.findViewById(R.id.mycenter_tab_publish);
        tabs[Page.MyFavorites.index] = (TextView) root.findViewById(R.id.mycenter_tab_favorites);
        // The hidden favorites tab still gets a click listener and count updates, but it cannot be
        // clicked while gone.
        if (!isSelf) {
            tabs[Page.MyFavorites.index].setVisibility(View.GONE);
        }
        for (final Page page : Page.values()) {
            tabs[page.index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(page);
                }
            });
        }
        // Sets the count labels to their formatted text with 0 before any real count arrives.
        setMyPublishCount(0);
        setMyFavoritesCount(0);
        // Marks the starting page as selected without calling the listener.
        updateTabs();
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    /**
     * 切换到另一个页签时通知监听者，重复选中当前页签不通知
     */
    public void selectTab(Page page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        updateTabs();
        if (listener != null) {
            listener.onPageSelected(page);
        }
    }

    public void setMyPublishCount(int count) {
        TextView tab = tabs[Page.MyPublish.index];
        // The count is filled into the tab's format string resource.
        tab.setText(tab.getContext().getString(R.string.mycenter_tab_publish, count));
    }

    public void setMyFavoritesCount(int count) {
        TextView tab = tabs[Page.MyFavorites.index];
        tab.setText(tab.getContext().getString(R.string.mycenter_tab_favorites, count));
    }

    private void updateTabs() {
        for (Page page : Page.values()) {
            // Exactly one view, the one for currentPage, ends up selected, which drives its
            // selected-state drawables.
            tabs[page.index].setSelected(page == currentPage);
        }
    }
}
