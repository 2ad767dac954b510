/*
 * Shows local media picked for a feed post, with a delete button in the title bar and no bottom
 * bar. Deleting removes the current item through the delete data manager and refreshes the pager.
 * If the removed item was last, the pager steps back one page. The title is then updated, a
 * BrowseDeleteEvent with the removed index is posted, and the screen closes once nothing is left.
 * The title shows "position/count" for images and is hidden for videos.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.scene;

import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.FeedPublishLocalMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.manager.scene.FeedPublishDeleteBrowsePageDataManager;

import org.greenrobot.eventbus.EventBus;

public class FeedPublishDeleteMediaDetailFragment extends FeedPublishLocalMediaDetailFragment {


    @Override
    protected void setBrowsePageDataManager() {
        browsePageDataManager = new FeedPublishDeleteBrowsePageDataManager(this, albumId, feedId, mediaIndex);
    }

    @Override
    protected void setupTitleBar(View view) {
        super.setupTitleBar(view);
    }

    @Override
    protected void setupBottomBar(View view) {
        super.setupBottomBar(view);
        getBottomBar().setVisibility(View.GONE);
    }

    @Override
    protected void onSetPrimaryItem(int position, Object object) {
        setTitleBarTitle(position, getCurrentMediaFile());
    }

    @Override
    protected void setupTitleBarTitle() {
        super.setupTitleBarTitle();
    }

    protected void setTitleBarTitle(int position, BrowseMediaFile mediaFile) {
        // With no current file, for example after the only item was deleted, the title is left
        // untouched.
        if (mediaFile == null) {
            return;
        }
        if (mediaFile.mediaType == BaseMediaDetailFragmentV2.BrowseMediaType.Image) {
            getTitleBarView().getTitle().setVisibility(View.VISIBLE);
            getTitleBarView().getTitle().setText(String.format("%d/%d", position + 1, getCount()));
        } else if (mediaFile.mediaType == BaseMediaDetailFragmentV2.BrowseMediaType.Video) {
            getTitleBarView().getTitle().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setupTitleBarRightBtn() {
        getTitleBarView().getRightBtn().setVisibility(View.VISIBLE);
        titleBarView.getRightBtn().setBackgroundResource(R.drawable.media_detail_publish_delete);
        getTitleBarView().getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteFile();
            }
        });
    }


    //region operate delete action
    protected void onDeleteFile() {

        // The index is read before deletion; it is both the removed position and the value posted
        // to listeners.
        int index = getCurrentItem();

        deleteMediaFile(index);
        getPagerAdapter().notifyDataSetChanged();
        // Example: with 3 items, deleting index 2 leaves a count of 2, so 2 >= 2 and the pager
        // moves to index 1. Deleting the only item gives newIndex -1, so the pager is not moved.
        if (index >= getCount()) {
            int newIndex = index - 1;
            if (newIndex >= 0) {
                getViewPager().setCurrentItem(newIndex);
            }
        }

        BrowseMediaFile curmedia = getCurrentMediaFile();
        setTitleBarTitle(getCurrentItem(), curmedia);

        notifyDeleteMediaFile(index);

        // Checked after posting, so listeners still hear about the final removal before the
        // activity finishes.
        if (getCount() == 0) {
            finishActivity();
        }
    }

    private void notifyDeleteMediaFile(int index) {
        EventBus.getDefault().post(new Events.BrowseDeleteEvent(index));
    }
    //endregion


    //region temp
    public int getMediaFileIndex(BrowseMediaFile mediaFile) {
        // Delegates to the delete data manager; the cast holds because setBrowsePageDataManager
        // installs that type.
        return ((FeedPublishDeleteBrowsePageDataManager)browsePageDataManager).getMediaFileIndex(mediaFile);
    }
    //endregion


    @Override
    protected String tag() {
        return "FeedPublishDeleteMediaDetailFragment";
    }

}
