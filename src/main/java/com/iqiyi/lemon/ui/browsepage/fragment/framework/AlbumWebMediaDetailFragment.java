/*
 * Specializes the web media detail page for shared online albums: it plugs in an album-scoped data
 * manager, hides the description, like and comment controls, and titles each page with the
 * uploader's nickname and upload time. Admin rights come from either administering the album,
 * checked against the album cache and login state, or having uploaded the current media file. Both
 * the title and the admin check read the shared album cache and the current media info, so they
 * follow whichever item the pager currently shows.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.framework;

import android.view.View;

import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.manager.scene.AlbumWebBrowsePageDataManager;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMember;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 在线相册媒体详情页面
 *
 */
public class AlbumWebMediaDetailFragment extends WebMediaDetailFragment {

    @Override
    protected void setBrowsePageDataManager() {
        // Scopes paging to the album given by the inherited albumId, starting at mediaIndex.
        browsePageDataManager = new AlbumWebBrowsePageDataManager(this, albumId, mediaIndex);
    }

    @Override
    protected void onSetPrimaryItem(int position, Object object) {
        super.onSetPrimaryItem(position, object);
    }


    @Override
    protected void setupBottomBar(View rootView) {
        super.setupBottomBar(rootView);
        // Runs after the base setup so the description views end up hidden whatever the base class
        // made visible.
        updateDescArea();
    }

    @Override
    protected boolean isAdmin() {
        BrowseMediaInfo currentMediaInfo = getCurrentMediaInfo();
        // Evaluated on each call from the item currently shown, so rights can differ from page to
        // page.
        return isCurAlbumAdmin() || isMediaFileAuthor(currentMediaInfo);
    }

    /**
     * 判断用户是否是当前相册的admin
     * @return
     */
    private boolean isCurAlbumAdmin() {
        UiAlbumInfo albumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(getCurAlbumId());
        // False when logged out or when the album is not in the cache; otherwise compares the
        // numeric user id with the album's admin uid.
        return (PassportService.getInstance().isLogin() && albumInfo != null && PassportService.getInstance().getUserIdAsLong() == albumInfo.getAdminUid());
    }

    /**
     * 判断用户是否是当前媒体文件的上传者
     * @param uiMediaInfo
     * @return
     */
    private boolean isMediaFileAuthor(UiMediaInfo uiMediaInfo) {
        // A media item with no author id never counts as uploaded by the user; otherwise the ids
        // are compared as strings.
        return (uiMediaInfo != null && uiMediaInfo.getAuthorId() != null
                && PassportService.getInstance().getUserId().contentEquals(uiMediaInfo.getAuthorId()));
    }

    @Override
    protected void setTitleBarTitle(int position) {
        UiMediaInfo currentMediaInfo = getCurrentMediaInfo();
        if(currentMediaInfo != null) {
            UiAlbumInfo tmpAlbum = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(currentMediaInfo.getAlbumId());
            if (tmpAlbum != null && tmpAlbum.getMembers() != null) {
                // 获取上传者名字
                String nickName = "";
                // An unparsable author id becomes 0; if several members share the uid the last one
                // in the list wins, and with no match the nickname stays empty.
                long authorId = toLong(currentMediaInfo.getAuthorId());
                for (UiMember member : tmpAlbum.getMembers()) {
                    if (member.getUid() == authorId) {
                        nickName = member.nickName;
                    }
                }
                // 获取上传时间
                long uploadTime = toLong(currentMediaInfo.getFileModDate());
                String desc = nickName;
                // fileModDate is read as epoch milliseconds: an upload 30 seconds ago gives the
                // nickname plus " 刚刚上传", older ones give the nickname plus 上传于 and the day as
                // yyyy.MM.dd. A timestamp in the future also counts as just uploaded, since the
                // difference is negative.
                if(System.currentTimeMillis() - uploadTime < 60 * 1000) {
                    desc = desc + " 刚刚上传";
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
                    desc = desc + "上传于" + dateFormat.format(new Date(uploadTime));
                }
                if(getTitleBarView().getTitle() != null) {
                    getTitleBarView().getTitle().setText(desc);
                }
                return;
            }
        }
        // Reached when there is no current media, its album is not cached, or the album has no
        // member list; the title is cleared so text from a previous page does not stay.
        if(getTitleBarView().getTitle() != null) {
            getTitleBarView().getTitle().setText("");
        }
    }

    private long toLong(String val) {
        // Returns 0 for null, empty or non-numeric input instead of throwing, so bad data becomes
        // uid 0 or timestamp 0 for the callers.
        long result = 0;
        try{
            result = Long.parseLong(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新文本描述组件
     */
    protected void updateDescArea() {
        getBottomBarView().getDescTitleView().setVisibility(View.GONE);
        getBottomBarView().getDescContentView().setVisibility(View.GONE);
        getBottomBarView().getDescContentMoreView().setVisibility(View.GONE);
    }

    @Override
    protected void setupLikeFunction() {
        //隐藏在线相册喜欢的功能
        getBottomBarView().getLikeBtn().setVisibility(View.GONE);
    }

    @Override
    protected void setupCommentFunction() {
        //隐藏在线相册评论的功能
        getBottomBarView().getCommentBtn().setVisibility(View.GONE);
    }
}
