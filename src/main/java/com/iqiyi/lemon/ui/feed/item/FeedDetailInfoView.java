/*
 * Binds the detail header of a feed in a recycler list from the UiFeedInfo stored as the item's
 * data: author avatar, name and brief line, title, description, a time label, a picture grid and
 * the comment count. initView finds the child views once, and setView refills them on every bind.
 * setView hands the pictures to updatePicArea, which builds either a three-column grid or a single
 * fixed-size cell; for one item, the load callbacks call updateVideoLabel. Taps are sent to the
 * owning fragment as messages carrying either the author's uid and nickname or a picture index.
 * Public static helpers build the time, duration and author-brief strings.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.ui.feed.model.ImageParamsCache;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <Feed详情信息View>
 *
 */
public class FeedDetailInfoView extends BaseRvItemView {
    /**
     * Child views cached by initView; setView writes to them on every bind, so initView must run
     * first.
     */
    protected TextView tvTitle;
    protected RoundImageView ivUserIcon;
    protected TextView tvUserName;
    protected TextView tvUserBrief;
    protected TextView tvTime;
    protected TextView tvContent;
    protected GridLayout picArea;
    protected TextView tvCommentCount;

    public FeedDetailInfoView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedDetailInfoView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_detail_info;
    }

    @Override
    protected void initView(Context context, View contentView) {
        tvTitle = (TextView) contentView.findViewById(R.id.feed_detail_info_title);
        ivUserIcon = (RoundImageView) contentView.findViewById(R.id.feed_detail_info_user_icon);
        tvUserName = (TextView) contentView.findViewById(R.id.feed_detail_info_user_name);
        tvUserBrief = (TextView) contentView.findViewById(R.id.feed_detail_info_user_brief);
        tvTime = (TextView) contentView.findViewById(R.id.feed_detail_info_time);
        tvContent = (TextView) contentView.findViewById(R.id.feed_detail_info_content);
        picArea = (GridLayout) contentView.findViewById(R.id.feed_detail_info_pic_area);
        tvCommentCount = (TextView) contentView.findViewById(R.id.feed_detail_info_comment_num);
    }

    /**
     * Runs on each bind of a possibly recycled view, so every field is either set or cleared here.
     * When the item data is null, nothing is touched and the previous contents stay on screen.
     */
    @Override
    protected void setView() {
        if (getInfo().getData() != null) {
            final UiFeedInfo feedInfo = (UiFeedInfo) getInfo().getData();
            if (feedInfo != null) {
                // The avatar drawable is passed for both drawable arguments of the load
                // parameters, so a missing or failing creator icon still shows an avatar.
                ImageService.getInstance().loadImage(ivUserIcon, feedInfo.creatorIcon, null, new ImageService.LoadImageParams(getFragment(), R.drawable.ic_avatar, R.drawable.ic_avatar), null);

                tvUserName.setText(feedInfo.creatorNickName);
                tvUserBrief.setText(getUserBriefStr(feedInfo));
                // message 102: open the creator's page
                View.OnClickListener userClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // creatorUid is boxed to Long so the Pair payload carries an object the
                        // fragment can unpack.
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER, new Pair(Long.valueOf(feedInfo.creatorUid), feedInfo.creatorNickName));
                    }
                };
                ivUserIcon.setOnClickListener(userClickListener);
                tvUserName.setOnClickListener(userClickListener);
                tvUserBrief.setOnClickListener(userClickListener);

                tvTitle.setText(feedInfo.title);
                // Empty titles and descriptions collapse their views instead of leaving blank
                // lines.
                tvTitle.setVisibility(StringUtil.isEmpty(feedInfo.title) ? View.GONE : View.VISIBLE);

                tvContent.setText(feedInfo.description);
                tvContent.setVisibility(StringUtil.isEmpty(feedInfo.description) ? View.GONE : View.VISIBLE);

                tvTime.setText(getTimeStr(feedInfo.createTime));

                // updatePicArea only adds views, so cells left by an earlier bind must be removed
                // first or they would pile up.
                picArea.removeAllViews();
                updatePicArea(feedInfo);

                // A count of zero or less shows an empty label rather than "0".
                tvCommentCount.setText(feedInfo.commentCount > 0 ? String.valueOf(feedInfo.commentCount) : "");
            } else {
                // The text views are cleared and the optional areas hidden so no old values show
                // through.
                tvUserName.setText("");
                tvUserBrief.setText("");
                tvTitle.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                tvTime.setText("");
                picArea.removeAllViews();
                picArea.setVisibility(View.GONE);
                tvCommentCount.setText("");
            }
        }
    }

    /**
     * Chooses the layout from the media count: more than one item gives a square grid three
     * columns wide, exactly one gives a single 140dp cell, and a null or empty list hides the
     * area.
     */
    protected void updatePicArea(final UiFeedInfo feedInfo) {
        // Views are inflated through the application context with no parent; each cell then gets
        // its size from explicit GridLayout params.
        final LayoutInflater inflater = (LayoutInflater) LemonApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int width = DensityUtil.getScreenOriginalWidth(LemonApplication.getInstance());
        // 39dp of horizontal padding is taken from the screen width before splitting it into
        // columns.
        int paddingwidth = UiUtil.dip2px(LemonApplication.getInstance(), 20 + 19);
        if (feedInfo.mediaList != null && feedInfo.mediaList.size() > 1) {
            picArea.setVisibility(View.VISIBLE);
            picArea.setColumnCount(3);
            int margin = UiUtil.dip2px(LemonApplication.getInstance(), 6);
            // Three cells share the width left after padding and two gaps. For example, at 1080px
            // wide with padding of 117px and margins of 18px, each cell is (1080 - 117 - 36) / 3 =
            // 309px square.
            int w = (width - paddingwidth - margin * 2) / 3;
            // A copy is used so that inserting the blank cell does not change feedInfo.mediaList.
            List<UiMediaInfo> list = new ArrayList(feedInfo.mediaList);
            // four pictures are laid out 2 + 2, so a blank cell fills the third column
            boolean hasEmpty = list.size() == 4;
            if (hasEmpty) {
                list.add(2, new UiMediaInfo());
            }
            for (int i = 0; i < list.size(); i++) {
                // The inserted blank sits at row 0, column 2, so it needs only a left margin and
                // no click handler.
                if (hasEmpty && i == 2) {
                    View emptyView = new View(getContext());
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = w;
                    params.height = w;
                    params.leftMargin = margin;
                    picArea.addView(emptyView, params);
                } else {
                    final RelativeLayout vPic = (RelativeLayout) inflater.inflate(R.layout.layout_feed_detail_pic, null);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = w;
                    params.height = w;
                    // Cells after the first row get a top gap, and cells after the first column
                    // get a left gap, so gaps appear only between cells.
                    if (i / 3 > 0) {
                        params.topMargin = margin;
                    }
                    if (i % 3 > 0) {
                        params.leftMargin = margin;
                    }
                    // The tag is the index into the real media list. With four pictures the
                    // working list is [p0, p1, blank, p2, p3], so grid positions 3 and 4 are
                    // tagged 2 and 3.
                    vPic.setTag(hasEmpty && i > 2 ? i - 1 : i);
                    picArea.addView(vPic, params);
                    // message 101: open the picture at the tagged index
                    vPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is read when the tap happens, so the fragment gets the media
                            // index rather than the grid position.
                            getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_INFO_PIC, v.getTag());
                        }
                    });
                    final ImageView pic = (ImageView) vPic.findViewById(R.id.feed_detail_pic_image);
                    pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // GIF items reuse the duration label to show the GIF text.
                    if (list.get(i).getType() == UiMediaInfo.Type.GIF) {
                        vPic.findViewById(R.id.feed_detail_pic_image_duration).setVisibility(View.VISIBLE);
                        ((TextView)vPic.findViewById(R.id.feed_detail_pic_image_duration)).setText(LemonApplication.getInstance().getString(R.string.feed_detail_info_gif));
                    }
                    // Rejected media gets a fixed placeholder and no image request is made.
                    if (list.get(i).getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
                        pic.setImageResource(R.drawable.bg_pic_rejected);
                    } else if (getFragment() != null) {
                        // Each grid image uses the default photo for both placeholder and error,
                        // and a disk cache type.
                        final ImageService.LoadImageParams loadImageParams = new ImageService.LoadImageParams(getFragment());
                        loadImageParams.defaultId = R.drawable.bg_default_photo;
                        loadImageParams.errorId = R.drawable.bg_default_photo;
                        loadImageParams.cacheType = ImageService.CacheType.Disk;
                        ImageService.getInstance().loadImage(pic, list.get(i).getFilePath(), null,
                                loadImageParams,
                                new ImageService.OnLoadImageListener() {
                                    @Override
                                    public boolean onSucceed(ImageView imageView, String url, Object model, GlideDrawable drawable, boolean isFromMemoryCache) {
                                        ImageService.getInstance().loadImage(imageView, url, null, loadImageParams, null);
                                        return true;
                                    }

                                    @Override
                                    public boolean onException(ImageView imageView, String url, Object model, Exception e) {
                                        return false;
                                    }
                                });
                    }
                }
            }
        } else {
            int defaultPic = R.drawable.bg_default_photo;
            // A single item keeps one column; its tap always sends index 0.
            if (feedInfo.mediaList != null && feedInfo.mediaList.size() == 1) {
                picArea.setVisibility(View.VISIBLE);
                picArea.setColumnCount(1);

                final RelativeLayout vPic = (RelativeLayout) inflater.inflate(R.layout.layout_feed_detail_pic, null);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // A fixed 140dp square, aligned to the start edge, instead of the full-width share
                // used by the grid.
                params.width = params.height = UiUtil.dip2px(LemonApplication.getInstance(), 140);
                params.setGravity(Gravity.START);
                picArea.addView(vPic, params);
                vPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_INFO_PIC, 0);
                    }
                });
                final ImageView pic = (ImageView) vPic.findViewById(R.id.feed_detail_pic_image);
                // The image params are forced to fill the cell and align left. New params are
                // created if the inflated image has none, so the size is always set.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pic.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pic.setLayoutParams(layoutParams);
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (feedInfo.mediaList.get(0).getType() == UiMediaInfo.Type.GIF) {
                    vPic.findViewById(R.id.feed_detail_pic_image_duration).setVisibility(View.VISIBLE);
                    ((TextView)vPic.findViewById(R.id.feed_detail_pic_image_duration)).setText(LemonApplication.getInstance().getString(R.string.feed_detail_info_gif));
                }

                if (feedInfo.mediaList.get(0).getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
                    pic.setImageResource(R.drawable.bg_pic_rejected);
                } else if (getFragment() != null) {
                    // A video whose review status is still UNKNOWN first tries a local path cached
                    // under the feed's uuid. An empty result falls back to the media's own file
                    // path.
                    String filePath = null;
                    if (feedInfo.mediaList.get(0).getType() == UiMediaInfo.Type.VIDEO
                            && feedInfo.mediaList.get(0).getReviewStatus() == UiMediaInfo.ReviewStatus.UNKNOWN) {
                        filePath = ImageParamsCache.getInstance().getLocalPath(feedInfo.uuid);
                    }
                    if (StringUtil.isEmpty(filePath)) {
                        filePath = feedInfo.mediaList.get(0).getFilePath();
                    }
                    ImageService.LoadImageParams loadImageParams = new ImageService.LoadImageParams(getFragment());
                    // Videos use the video placeholder for both default and error; other types use
                    // the default photo.
                    loadImageParams.defaultId = feedInfo.mediaList.get(0).getType() == UiMediaInfo.Type.VIDEO ? R.drawable.bg_default_feed_video : R.drawable.bg_default_photo;
                    loadImageParams.errorId = feedInfo.mediaList.get(0).getType() == UiMediaInfo.Type.VIDEO ? R.drawable.bg_default_feed_video : defaultPic;
                    ImageService.getInstance().loadImage(pic, filePath, null,
                            loadImageParams,
                            new ImageService.OnLoadImageListener() {
                                @Override
                                public boolean onSucceed(ImageView imageView, String url, Object model, GlideDrawable drawable, boolean isFromMemoryCache) {
                                    // The video label is applied in both callbacks, so the play
                                    // icon and duration appear whether the load succeeds or fails.
                                    updateVideoLabel(feedInfo, vPic);

                                    return false;
                                }

                                @Override
                                public boolean onException(ImageView imageView, String url, Object model, Exception e) {
                                    updateVideoLabel(feedInfo, vPic);
                                    return false;
                                }
                            });
                }
            } else {
                picArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads only the first media item, matching the single-picture path that calls it. Non-video
     * items are left unchanged.
     */
    protected void updateVideoLabel(UiFeedInfo feedInfo, View vPic) {
        if (feedInfo.mediaList.get(0).getType() == UiMediaInfo.Type.VIDEO) {
            QiyiLog.d(tag(), "updatePicArea : duration = " + feedInfo.mediaList.get(0).getDuration());
            vPic.findViewById(R.id.feed_detail_pic_image_play).setVisibility(View.VISIBLE);
            vPic.findViewById(R.id.feed_detail_pic_image_duration).setVisibility(View.VISIBLE);
            int duration = 0;
            // The duration is a string. If it cannot be parsed, including when it is null,
            // duration stays 0 and the label reads 00:00.
            try {
                duration = Integer.valueOf(feedInfo.mediaList.get(0).getDuration());
            } catch (Exception e) {
            }
            ((TextView)vPic.findViewById(R.id.feed_detail_pic_image_duration)).setText(getDurationStr(duration));
        }
    }

    @Override
    protected String tag() {
        return "FeedDetailInfoView";
    }

    /**
     * Builds the date text first, then overwrites it when the time is under five days old. Because
     * any negative difference is under 60000, a time later than now also gets the "just now" text.
     */
    public static String getTimeStr(String timeStr) {
        String result = timeStr;
        long time = TimeUtil.getMillis(timeStr);
        Date dateNow = new Date();
        int yearNow = TimeUtil.getYear(dateNow);

        Date date = TimeUtil.getDate(time);
        int year = TimeUtil.getYear(date);
        int month = TimeUtil.getMonth(date);
        int day = TimeUtil.getDay(date);
        // A time in the current year prints as month-day; a time from another year also gets a
        // four-digit year in front.
        result = year != yearNow ? String.format("%d-%02d-%02d", year, month, day) : String.format("%02d-%02d", month, day);

        // recent times (under five days) are shown relative to now
        long timestamp = TimeUtil.getMillis(dateNow) - time;
        if (timestamp < 60000L) {
            result = "刚刚";
        } else if (timestamp < 3600000L) {
            result = timestamp / 1000L / 60L + "分钟前";
        } else if (timestamp < 86400000L) {
            result = timestamp / 1000L / 60L / 60L + "小时前";
        } else if (timestamp < 432000000L) {
            // Integer division truncates, so 4.9 days shows as 4 days ago.
            result = timestamp / 24L / 60L / 60L / 1000L + "天前";
        }
        return result;
    }

    /**
     * Formats an epoch-millisecond time as full date and time using the default time zone.
     */
    public static String getTimeStr(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    /**
     * Takes milliseconds and truncates them to whole seconds. Hours appear only when there is at
     * least one: 3,725,000 ms gives 01:02:05, and 125,000 ms gives 02:05.
     */
    public static String getDurationStr(int duration) {
        String durationStr;
        duration = duration / 1000;
        if (duration / 3600 > 0) {
            durationStr = String.format("%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 3600 % 60);
        } else {
            durationStr = String.format("%02d:%02d", duration % 3600 / 60, duration % 3600 % 60);
        }

        return durationStr;
    }

    /**
     * A null feed gives an empty string, so the result can go straight into setText.
     */
    public static String getUserBriefStr(UiFeedInfo feedInfo) {
        String briefStr = "";
        if (feedInfo != null) {
            briefStr = getUserBriefStr(feedInfo.creatorOrganization, feedInfo.creatorPosition, feedInfo.creatorCollege, feedInfo.creatorDepart);
        }

        return briefStr;
    }

    /**
     * The organization takes priority over the college. The position is appended only together
     * with an organization, and the department only together with a college, joined by a middle
     * dot. For example, organization A with position B gives "A·B"; no organization, college C and
     * no department gives "C"; all empty gives "".
     */
    public static String getUserBriefStr(String organization, String position, String college, String depart) {
        String userInfoStr = "";
        if (!StringUtil.isEmpty(organization)) {
            userInfoStr = organization;
            if (!StringUtil.isEmpty(position)) {
                userInfoStr += "·" + position;
            }
        } else if (!StringUtil.isEmpty(college)) {
            userInfoStr = college;
            if (!StringUtil.isEmpty(depart)) {
                userInfoStr += "·" + depart;
            }
        }

        return userInfoStr;
    }

}
