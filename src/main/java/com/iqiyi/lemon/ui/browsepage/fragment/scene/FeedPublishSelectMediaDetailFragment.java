/*
 * Lets the user browse local media and pick images for a feed post, using a numbered toggle in the
 * title bar and a finish area with a count in the bottom bar. Selection state lives in
 * FeedPublishSelectBrowsePageDataManager. Each click adds or removes the current file there, and
 * then the toggle and the count are redrawn from it. Whenever a page becomes primary, the title
 * and toggle are recomputed for that page. Finishing commits the selection to the shared
 * GenericBrowsePageDataManager, posts BrowseSelectFinishedEvent and closes the activity.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.scene;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.FeedPublishLocalMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.manager.GenericBrowsePageDataManager;
import com.iqiyi.lemon.ui.browsepage.manager.scene.FeedPublishSelectBrowsePageDataManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedPublishSelectMediaDetailFragment extends FeedPublishLocalMediaDetailFragment {

    @Override
    protected void setBrowsePageDataManager() {
        browsePageDataManager = new FeedPublishSelectBrowsePageDataManager(this, albumId, feedId, mediaIndex);
    }

    @Override
    protected void setupTitleBar(View view) {
        super.setupTitleBar(view);
    }

    @Override
    protected void setupBottomBar(View view) {
        super.setupBottomBar(view);
        setupBottomBarFinishFunction();
        getBottomBarView().show();
    }

    @Override
    protected void onSetPrimaryItem(int position, Object object) {
        setTitleBarTitle(position);
        setTitleBarRightBtnWhenSetPrimary(position);
    }

    @Override
    protected void setupTitleBarTitle() {
        super.setupTitleBarTitle();
    }

    protected void setTitleBarTitle(int position) {
        // The flag is true for images, and in that case the title is hidden. For any other type,
        // the conflict tip is shown only while something is already selected.
        boolean bTitleVisible = getMediaFile(position).mediaType == BaseMediaDetailFragmentV2.BrowseMediaType.Image;
        if (bTitleVisible) {
            getTitleBarView().getTitle().setVisibility(View.INVISIBLE);
        } else {
            if (getSelectNum() > 0) {
                getTitleBarView().getTitle().setVisibility(View.VISIBLE);
                getTitleBarView().getTitle().setText(getPicVideoConflictTips());
            } else {
                getTitleBarView().getTitle().setVisibility(View.INVISIBLE);
            }
        }
    }

    private BrowseMediaFile getFirstMediaFileSelected() {
        return ((FeedPublishSelectBrowsePageDataManager)getBrowsePageDataManager()).getFirstMediaFileSelected();
    }

    private String getPicVideoConflictTips() {
        return getContext().getResources().getString(R.string.media_detail_sel_conflict);
    }

    @Override
    protected void setupTitleBarRightBtn() {
        getTitleBarView().getRightBtn().setVisibility(View.VISIBLE);
        titleBarView.getRightBtn().setBackgroundResource(R.drawable.ic_media_detail_unselected);
        titleBarView.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarRightBtnClick();
            }
        });
    }

    private void onTitleBarRightBtnClick() {
        BrowseMediaFile curMediaFile = getCurrentMediaFile();
        // The selection state before the click decides both the direction of the toggle and which
        // button look is drawn afterwards.
        boolean lastSelectedFlag = isMediaFileSelected(curMediaFile);

        // current selected but still can continue select.
        if (getSelectNum() < 9 || lastSelectedFlag) {
            updateSelectedMediaFilesWhenClick(curMediaFile, lastSelectedFlag);
        } else {
            // At the limit, only the toast appears; neither the button nor the count changes.
            UiToast.makeText(getContext(), R.string.select_media_cannot_choice_more).show();
            return;
        }

        // After removal the file has no position, so -1 is passed and the button is drawn
        // unselected. After adding, its position in the selection is looked up; for example, a
        // third added file gets index 2 and shows "3".
        setTitleBarRightBtn(!lastSelectedFlag, lastSelectedFlag ? -1 : getSelectedIndex(curMediaFile));
        setBottomBarFinishFlag();
    }

    private void updateSelectedMediaFilesWhenClick(BrowseMediaFile mediaFile, boolean selectedFlag) {
        if (selectedFlag) {
            ((FeedPublishSelectBrowsePageDataManager)browsePageDataManager).removeSelectedMediaFile(mediaFile);
        } else {
            ((FeedPublishSelectBrowsePageDataManager)browsePageDataManager).addSelectedMediaFile(mediaFile);
        }
    }

    private void setTitleBarRightBtnWhenSetPrimary(int index) {
        BrowseMediaFile mediaFile = getMediaFile(index);
        // Only images get the toggle. For other types the button is hidden with INVISIBLE, so it
        // keeps its space in the layout.
        if (mediaFile.mediaType ==  BaseMediaDetailFragmentV2.BrowseMediaType.Image) {
            getTitleBarView().getRightBtn().setVisibility(View.VISIBLE);
            boolean selectedFlag = isMediaFileSelected(mediaFile);
            setTitleBarRightBtn(selectedFlag, selectedFlag ? getSelectedIndex(mediaFile) : -1);
        } else {
            getTitleBarView().getRightBtn().setVisibility(View.INVISIBLE);
        }
    }

    private boolean isCanSelected() {
        BrowseMediaFile firstMediaFile = ((FeedPublishSelectBrowsePageDataManager)getBrowsePageDataManager()).
                getFirstMediaFileSelected();
        BrowseMediaFile curMediaFile = getCurrentMediaFile();
        return firstMediaFile == null || curMediaFile == null || curMediaFile.mediaType == firstMediaFile.mediaType;
    }

    private void setTitleBarRightBtn(boolean selectedFlag, int index) {
        if (selectedFlag) {
            getTitleBarView().getRightBtn().setBackgroundResource(R.drawable.ic_select_media_detail_sel);
            // The selection index is zero-based, so the label is one more, showing the order in
            // which the file was picked.
            getTitleBarView().getRightBtn().setText(String.valueOf(index + 1));
            getTitleBarView().getRightBtn().setTextSize(13f);
            getTitleBarView().getRightBtn().setTypeface(Typeface.DEFAULT, Typeface.BOLD);  // typeface=bold
            getTitleBarView().getRightBtn().setTextColor(getContext().getResources().getColor(R.color.white));
            getTitleBarView().getRightBtn().setGravity(Gravity.CENTER);
        } else {
            getTitleBarView().getRightBtn().setBackgroundResource(R.drawable.ic_select_media_detail_unsel);
            getTitleBarView().getRightBtn().setText("");
        }
    }


    //finish functions
    protected void setupBottomBarFinishFunction() {
        bottomBarView.getFinishArea().setVisibility(View.VISIBLE);
        // Draws the count for the current selection as soon as the finish area is set up.
        setBottomBarFinishFlag();
        bottomBarView.getFinishArea().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishAreaClick();
            }
        });
    }

    private void setBottomBarFinishFlag() {
        int selectedNum = getSelectNum();
        // When nothing is selected the label is empty instead of showing "0".
        String numTips = (selectedNum == 0 ? "" : String.format("%d", selectedNum));
        getBottomBarView().getFinishFlag().setText(numTips);
    }

    private int getSelectNum() {
        return ((FeedPublishSelectBrowsePageDataManager)browsePageDataManager).getMediaFilesSelectedNum();
    }

    private void onFinishAreaClick() {
        commitMediaFileSelected();
        EventBus.getDefault().post(new Events.BrowseSelectFinishedEvent());
        finishActivity();
    }

    private void commitMediaFileSelected() {
        // If nothing was picked, the file on screen is added, so finishing with an empty selection
        // commits that file.
        if (getSelectNum() == 0) {
            updateSelectedMediaFilesWhenClick(getCurrentMediaFile(), false);
        }
        List<BrowseMediaFile> browseMedias = ((FeedPublishSelectBrowsePageDataManager)browsePageDataManager).getMediaFilesSelected();
        // The list is stored in the singleton before onFinishAreaClick posts the finish event and
        // closes the activity.
        GenericBrowsePageDataManager.getInstance().setNewSelectedPublishMediaFileList(browseMedias);
    }

    private boolean isMediaFileSelected(BrowseMediaFile mediaFile) {
        return ((FeedPublishSelectBrowsePageDataManager)browsePageDataManager).isMediaFileSelected(mediaFile);
    }

    private int getSelectedIndex(BrowseMediaFile mediaFile) {
        return ((FeedPublishSelectBrowsePageDataManager)browsePageDataManager).getMediaFileSelectedIndex(mediaFile);
    }



    @Override
    protected String tag() {
        return "FeedPublishSelectMediaDetailFragment";
    }

}
