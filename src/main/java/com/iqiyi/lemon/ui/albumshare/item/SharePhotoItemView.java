/*
 * Draws a photo through PhotoItemView, then adds an upload-status icon from the item's
 * UiMediaInfo. The base class draws first, so this view only adds the overlay.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.item.PhotoItemView;

public class SharePhotoItemView extends PhotoItemView{

    public SharePhotoItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SharePhotoItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void setView() {
        logDebug("setView:position = " + getPosition());
        // The base drawing runs first; the status icon set below is applied after it.
        super.setView();
        UiMediaInfo mediaInfo;
        // With no info the method returns after the base drawing, and the icon is left as it was.
        if (getInfo() != null) {
            mediaInfo = (UiMediaInfo) getInfo().getData();
        } else {
            return;
        }
        if (mediaInfo != null) {
            // WAITING, UPLOADING, SUCCESS and FAIL each show the icon with their own drawable, and
            // NONE hides it. A status not listed here, or null data, leaves the icon unchanged.
            switch (mediaInfo.getUploadStatus()) {
                case WAITING:
                    setVisibility(iv_uploadSstatus, View.VISIBLE);
                    iv_uploadSstatus.setImageResource(R.drawable.icon_photo_upload_waiting);
                    break;
                case UPLOADING:
                    setVisibility(iv_uploadSstatus, View.VISIBLE);
                    iv_uploadSstatus.setImageResource(R.drawable.icon_photo_upload_uploading);
                    break;
                case SUCCESS:
                    setVisibility(iv_uploadSstatus, View.VISIBLE);
                    iv_uploadSstatus.setImageResource(R.drawable.icon_photo_upload_success);
                    break;
                case FAIL:
                    setVisibility(iv_uploadSstatus, View.VISIBLE);
                    iv_uploadSstatus.setImageResource(R.drawable.icon_photo_upload_fail);
                    break;
                case NONE:
                    setVisibility(iv_uploadSstatus, View.GONE);
                    break;
            }
        }
    }

    @Override
    protected String tag() {
        return "SharePhotoItemView";
    }
}
