/*
 * Customizes an album web media-detail screen for the timeline. It wraps and shows the base title
 * and bottom bars, with the comment and like buttons hidden. The title bar's right button opens a
 * menu through showMenuDialog, which shows whatever createDialog returns. Here createDialog
 * returns null, so no menu appears unless a subclass overrides it.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.scene;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.AlbumWebMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.view.TitleBarViewMediaDetail;
import com.iqiyi.lemon.ui.browsepage.view.WebBottomBarViewMediaDetail;

public class AlbumTimeLineMediaDetailFragment extends AlbumWebMediaDetailFragment {
    @Override
    protected String tag() {
        return "AlbumTimeLineMediaDetailFragment";
    }

    protected TitleBarViewMediaDetail titleBarView;
    protected Dialog menuDialog;
    protected WebBottomBarViewMediaDetail bottomBarView;

    @Override
    protected void setupTitleBar(View rootView) {
        // The base setup runs first so that getTitleBar() is ready to be wrapped.
        super.setupTitleBar(rootView);
        titleBarView = new TitleBarViewMediaDetail(this, getTitleBar());

        titleBarView.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        titleBarView.show();
    }

    @Override
    protected void setupBottomBar(View rootView) {
        super.setupBottomBar(rootView);
        bottomBarView = new WebBottomBarViewMediaDetail(this, getBottomBar());
        // Unlike the feed variants, this screen hides commenting and liking, so only the bottom
        // bar's remaining controls stay visible.
        bottomBarView.getCommentBtn().setVisibility(View.GONE);
        bottomBarView.getLikeBtn().setVisibility(View.GONE);
        bottomBarView.show();
    }

    protected void showMenuDialog() {
        // The field is read inside the listener at click time, so the dismissal targets the dialog
        // stored by the most recent call.
        menuDialog = createDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
            }
        });
        // A null return from createDialog means there is no menu to show.
        if (menuDialog != null) {
            menuDialog.show();
        }
    }

    /**
     * Subclass hook. Return a dialog and use the listener to dismiss it; returning null disables
     * the menu.
     */
    protected Dialog createDialog(Context context,View.OnClickListener listener) {
        return null;
    }
}
