/*
 * Shows a shared album's feeds as a flat list of recycler items and keeps that list in step with
 * feeds still being published. refreshData takes a clone of the cached album and puts this album's
 * publishing feeds at the head of it unless a feed with the same uuid is already there. It then
 * turns each feed into rows (header, media tiles or one video, update row, foot, separator) and
 * applies the result to the current item list position by position, replacing only items whose
 * JSON text differs. initView sets up pull-up loading and a publish listener, whose failure
 * callback puts an upload-error item at position 0, which refreshData carries over. obtainMessage
 * handles retrying and deleting failed feeds and passes every other message to the parent
 * fragment.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.feed.model.ImageParamsCache;
import com.iqiyi.lemon.ui.feedpublish.FeedPublishManager;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.FragmentUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册Feed流展示Fragment
 */
public class AlbumFeedListFragment extends BaseAlbumFeedFragment {
	/**
	 * Built on the first delete request and reused afterwards.
	 */
	private UiAlertDialog deleteFeedDialog;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && parentFragment != null) {
			StatisticService.getInstance().OnBlockShow(parentFragment.getStatisticCe(), parentFragment.getStatisticPage(), "feedblock");
		}
	}

	/**
	 * 获取缓存中对应的相册数据，合并正在发布的feed后刷新列表
	 */
	@Override
	public void refreshData() {
		logDebug("refreshData()");
		// If the album is not in the cache, the method returns and the shown list stays as it was.
		uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
		if (uiAlbumInfo == null) { //缓存中没有相册
			logError("refreshData:albumInfo = null");
			return;
		}
		// The clone is kept in uiAlbumInfo, which onFooterRefresh later reads to decide whether to
		// ask for more.
		uiAlbumInfo = (UiAlbumInfo) uiAlbumInfo.clone();//克隆相册对象

		// 如果相册的feed列表为空，则创建一个空的feed列表
		if (uiAlbumInfo.getFeedList() == null) {
			uiAlbumInfo.setFeedList(new ArrayList<>());
		}
		ArrayList<UiFeedInfo> feedList = uiAlbumInfo.getFeedList();//获取相册的feed列表
		logDebug("refreshData: feedList = " + JsonUtil.toJsonStringForDebug(feedList));

		// 返回正在发布的全部feed信息
		List<UiFeedInfo> publishFeeds = FeedPublishManager.getInstance().getPublishingFeeds();

		logDebug("publishFeeds"+JsonUtil.toJsonStringForDebug(publishFeeds));

		if(publishFeeds != null){
			for(int i = 0 ; i < publishFeeds.size(); i++){
				// The long albumId is compared with the album's string id by concatenation, for
				// example 123 becomes "123".
				long albumIdTem = publishFeeds.get(i).albumId;
				// 只处理属于当前相册的发布feed
				if(uiAlbumInfo.getId().equals(""+albumIdTem) && feedList != null){
					boolean isExist = false;
					// A feed counts as present only when both uuids are valid and equal, so a
					// publishing feed without a valid uuid is always added at the head.
					for(int j = 0 ; j < feedList.size(); j++){
						// 通过uuid判断是否是同一个feed
						if(StringUtil.isValid(publishFeeds.get(i).uuid) &&
								StringUtil.isValid(feedList.get(j).uuid) &&
								publishFeeds.get(i).uuid.equals(feedList.get(j).uuid)){
							isExist = true;
							break;
						}

					}
					//如果feed列表中不包含发布的feed，则直接添加到feedList头部
					if(!isExist){
						// Each missing feed goes to index 0 in loop order, so publishing feeds A
						// then B end up as B, A, followed by the album's own feeds.
						feedList.add(0,publishFeeds.get(i));
						//只有一个媒体时，记录uuid与本地路径filePath的对应关系
						if (publishFeeds.get(i).mediaList != null && publishFeeds.get(i).mediaList.size() == 1) {
							ImageParamsCache.getInstance().putLocalPath(publishFeeds.get(i).uuid, publishFeeds.get(i).mediaList.get(0).getFilePath());
						}
					}else {
						// 如果feed列表中已包含发布的feed，则从发布管理中移除
						FeedPublishManager.getInstance().removeFeed(publishFeeds.get(i).uuid);
					}
				}
			}
		}

		logDebug("refreshData: after add publishFeeds,feedList = " + JsonUtil.toJsonStringForDebug(feedList));

		ArrayList<BaseRvItemInfo> infos = new ArrayList<>();
		//如果存在发布失败feed提示，保留在第一个item
		if(getInfos().size() > 0 && getInfos().get(0).getViewType() == ItemViewType.VIEW_FEED_UPLOAD_ERROR){
			// An upload-error item at position 0 of the current list is carried into the new list
			// so it stays first.
			infos.add(getInfos().get(0));
		}

		for (int i = 0; i < feedList.size(); i++) {
			/**遍历相册所有feed*/

			//1.添加feed cover信息
			infos.add(new BaseRvItemInfo(feedList.get(i),ItemViewType.VIEW_FEED_COMMENT));

			if(feedList.get(i).mediaList != null) {
				int size = feedList.get(i).mediaList.size();
				if(size == 1 &&
						feedList.get(i).mediaList.get(0).getType() == UiMediaInfo.Type.VIDEO) {
					/**单个视频*/
					infos.add(new BaseRvItemInfo(null, feedList.get(i).mediaList.get(0), ItemViewType.VIEW_FEED_LIST_PHOTO_SINGLE,0));//视频类型的数据信息
				} else {
					//2.最多展示3个媒体，每组3个前后加分割线
					for(int j = 0; j < feedList.get(i).mediaList.size() && j < 3; j++) {
						// Only the first three media are shown, so a blank divider comes before
						// the first tile, and one follows the third only when the feed has three
						// or more media.
						if(j % 3 == 0) {
							infos.add(new BaseRvItemInfo(feedList.get(i).feedId, ItemViewType.VIEW_ALBUM_FEED_BLANK));//分割线
						}
						// The first argument is the total media count as text, for example "5" for
						// a feed with five media, even though only three tiles are shown.
						infos.add(new BaseRvItemInfo( "" + feedList.get(i).mediaList.size() ,feedList.get(i).mediaList.get(j),ItemViewType.VIEW_FEED_LIST_PHOTO, j));//图片媒体显示
						if(j % 3 == 2) {
							infos.add(new BaseRvItemInfo(feedList.get(i).feedId, ItemViewType.VIEW_ALBUM_FEED_BLANK));//分割线
						}
					}
					//3.按3个一组取余，不足一组时补齐占位
					int leftCount = Math.min(size, 3) % 3;
					// Pads the last row to three cells: two media give leftCount 2 and one blank,
					// one medium gives two blanks, and five media give min 3, then 0, so no
					// blanks.
					if(leftCount > 0) {
						for(int k = leftCount; k < 3; k++) {
							infos.add(new BaseRvItemInfo(feedList.get(i).feedId, ItemViewType.VIEW_ALBUM_FEED_PHOTO_BLANK));
						}
					}
				}
			}
			//4.添加喜欢与评论
			infos.add(new BaseRvItemInfo(null, feedList.get(i),ItemViewType.VIEW_FEED_UPDATE));
			infos.add(new BaseRvItemInfo(feedList.get(i),ItemViewType.VIEW_ALBUM_FEED_FOOT));//feed末尾信息

			//5.feed间添加间隔
			if(feedList.size() > i + 1) {
				// Separators go only between feeds, never after the last one.
				infos.add(new BaseRvItemInfo(ItemViewType.VIEW_FEED_SEPARATOR));
			}
		}

		//本地列表元素多于新列表时，移除多余的元素
		if (getInfos().size() > infos.size()) {
			// Walks down from the end so each removal leaves the lower positions unchanged before
			// that position is refreshed.
			for (int i = getInfos().size() - 1; i >= infos.size(); i--) {
				getInfos().remove(i);
				updateViewByPosition(i);
			}
		}
		//内容有变化的位置替换并刷新
		for (int i = 0; i < getInfos().size(); i++) {
			// Items are compared by their JSON text, and only positions whose text differs are
			// replaced and refreshed.
			if (!JsonUtil.toJsonString(
					getInfos().get(i)).equals(JsonUtil.toJsonString(infos.get(i)))) {
				getInfos().set(i, infos.get(i));
				updateViewByPosition(i);
			}
		}
		if (getInfos().size() < infos.size()) {
			//新增的元素追加并刷新
			for (int i = getInfos().size(); i < infos.size(); i++) {
				getInfos().add(infos.get(i));
				updateViewByPosition(i);
			}
		}
		if (!hasMore) {
			//没有更多时，末尾显示“没有更多”
			if(getInfos().size() > 0 && getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
				// The no-more footer is added only when the last item is not already one, which
				// avoids a duplicate.
				getInfos().add(new BaseRvItemInfo(albumId, ItemViewType.VIEW_NO_MORE));
				updateViewByPosition(getInfos().size() - 1);
			}
		}
		// Position 0 is refreshed every time, even when none of the steps above changed it.
		updateViewByPosition(0);
		//没有更多且feed为空时，显示空页面
		if (!hasMore && feedList.size() == 0) {
			// An album with no feeds and nothing more to load is replaced by one no-content item,
			// which also drops any upload-error item.
			getInfos().clear();
			getInfos().add(new BaseRvItemInfo(albumId, ItemViewType.VIEW_FEED_NO_CONTENT));
			updateView();
		}

		//没有更多时禁止上拉加载
		getRecyclerView().setCanPullUp(hasMore);
	}

	@Override
	public void obtainMessage(int what, Object object) {
		super.obtainMessage(what,object);
		if(what == Constant.REQUEST_CODE_FEED_UPLOAD_RETRY){//发布失败的feed重试
			// albumId must be numeric here, otherwise Long.parseLong throws NumberFormatException.
			FeedPublishManager.getInstance().retryFailedFeedItems(Long.parseLong(albumId));
			// The error banner is removed at once because the retry is now under way.
			if(getInfos().size() > 0 && getInfos().get(0).getViewType() == ItemViewType.VIEW_FEED_UPLOAD_ERROR){
				getInfos().remove(0);
				updateView();
			}
		}else if(what == Constant.REQUEST_CODE_FEED_UPLOAD_DELETE){//删除发布失败的feed
				if (deleteFeedDialog == null) {
					UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
					builder.setTitle(String.format(getContext().getResources().getString(R.string.album_detail_delete_failed_fees)))
							.setNegativeButton(R.string.common_delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									FeedPublishManager.getInstance().deleteFailedFeedItems(Long.parseLong(albumId));
									// The banner is removed before refreshData so it is not
									// carried over as item 0.
									if(getInfos().size() > 0 && getInfos().get(0).getViewType() == ItemViewType.VIEW_FEED_UPLOAD_ERROR){
										getInfos().remove(0);
									}
									refreshData();
									parentFragment.obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_NEED_REFRESH, null);
									deleteFeedDialog.dismiss();
								}
							}).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
									deleteFeedDialog.dismiss();
								}
					});
					deleteFeedDialog = builder.create();
				}
				// Skips show while the reused dialog is already on screen.
				if (!deleteFeedDialog.isShowing()) {
					deleteFeedDialog.show();
				}
		}else {
			// Any message not handled here goes to the parent fragment unchanged.
			parentFragment.obtainMessage(what,object);
		}
	}

	@Override
	protected void initView(View view, LayoutInflater inflater) {
		super.initView(view, inflater);
		getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
			@Override
			public void onHeaderRefresh(PullBaseView pullBaseView) {
				//下拉刷新不处理
			}

			@Override
			public void onFooterRefresh(PullBaseView pullBaseView) {
				// More is requested only after an album has loaded with at least one feed.
				if (uiAlbumInfo != null && uiAlbumInfo.getFeedList() != null) {
					//已有feed时通知父fragment加载更多
					if (uiAlbumInfo.getFeedList().size() > 0) {
						parentFragment.obtainMessage(43, null);
					}
				}
			}
		});
		//albumId有效且为数字时才注册发布状态监听
		if (StringUtil.isValid(albumId) && DataUtil.isNumeric(albumId)) {
			// The listener is registered only when albumId is numeric, because it is keyed by the
			// parsed long.
			logDebug("setOnPublishStatusChangedListener:albumId = " + albumId);
			FeedPublishManager.getInstance().setOnPublishStatusChangedListener(Long.parseLong(albumId), new FeedPublishManager.OnPublishStatusChangedListener() {
				@Override
				public void onNewPublish(String uuid) {
					// New publishes scroll the list to the top and ask the parent to switch to tab
					// 0.
					if (getInfos().size() >= 1) {
						getRecyclerView().getView().smoothScrollToPosition(0);//滚动到顶部
					}
					parentFragment.obtainMessage(Constant.REQUEST_CODE_ALBUM_TAB_CHANGE, 0);
				}

				@Override
				public void onPublishSuccess(String uuid) {
					logDebug("onPublishSuccess:uuid = " + uuid);
					if (FragmentUtil.isValid(parentFragment)) { //父fragment有效
						parentFragment.obtainMessage(Constant.REQUEST_CODE_ALBUM_FEED_UPLOAD_SUCESS, null);
					}
				}

				@Override
				public void onPublishFailed(int totalFailedCount, String failedUuid) {
					logDebug("onPublishFailed:totalFailedCount = " + totalFailedCount
							+ ",failedUuid = " + failedUuid);
					if (FragmentUtil.isValid(getFragment())) { //当前fragment有效
						//第一个item展示发布失败提示，向用户提示删除or重试
						if(getInfos().size() > 0 && getInfos().get(0).getViewType() == ItemViewType.VIEW_FEED_UPLOAD_ERROR){
							// An existing banner only gets the new failed count. Otherwise a
							// banner is inserted at 0, and refreshData below keeps it first.
							getInfos().get(0).setData(totalFailedCount);
						}else {
							getInfos().add(0, new BaseRvItemInfo(null, totalFailedCount, ItemViewType.VIEW_FEED_UPLOAD_ERROR));
						}
						refreshData();
						updateView();
					}
				}
			});
		}
	}

	@Override
	protected String tag() {
		return "AlbumFeedListFragment";
	}

	@Override
	public String getStatisticPage() {
		return "sharealbumdetails";
	}
}
