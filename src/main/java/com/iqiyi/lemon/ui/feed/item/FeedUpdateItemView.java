/*
 * Binds the creator line of a feed entry: a width-capped nickname followed by organization and
 * position, plus an avatar. A tap on the user-info area opens the creator's user center, and a tap
 * elsewhere sends a feed-click message to the owning fragment. formatName shortens the nickname
 * before the organization suffix is appended, so only the nickname part is ever truncated.
 * initView sets up the avatar radius and hides the update-time label once; setView rebinds text,
 * avatar and listeners per item.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import java.util.Date;

public class FeedUpdateItemView extends BaseRvItemView {

    private TextView tv_name;
    private TextView tv_updateTime;
    private RoundImageView iv_head;
    private RelativeLayout rl_userInfo;

    public FeedUpdateItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public FeedUpdateItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_update;
    }

    @Override
    protected String tag() {
        return "FeedUpdateItemView";
    }

    @Override
    protected void initView(Context context, View view) {
        tv_name = view.findViewById(R.id.tv_name);
        tv_updateTime = view.findViewById(R.id.tv_updateTime);
        rl_userInfo = view.findViewById(R.id.rl_userInfo);
        iv_head = view.findViewById(R.id.iv_head);
        // The 10.5 dp radius is converted to pixels once. The update-time label is hidden here,
        // and setView does not change its visibility.
        iv_head.setRadius(dip2px(10.5f));

        tv_updateTime.setVisibility(View.GONE);


    }

    @Override
    protected void setView() {
        if (getData() != null) {
            final UiFeedInfo uiFeedInfo = (UiFeedInfo) getData();
            String orgPos = "";
            // Builds the suffix that follows the nickname: a separator, then the organization, a
            // middle dot only when both parts exist, then the position. For organization "X" and
            // position "Y" the suffix is "丨X·Y"; with only position "Y" it is "丨Y"; with neither
            // it stays empty.
            if (StringUtil.isValid(uiFeedInfo.creatorOrganization) || StringUtil.isValid(uiFeedInfo.creatorPosition)) {
                orgPos = "丨";
                if (StringUtil.isValid(uiFeedInfo.creatorOrganization)) {
                    orgPos = orgPos + uiFeedInfo.creatorOrganization;
                    if (StringUtil.isValid(uiFeedInfo.creatorPosition)) {
                        orgPos = orgPos + "·";
                    }
                }
                if (StringUtil.isValid(uiFeedInfo.creatorPosition)) {
                    orgPos = orgPos + uiFeedInfo.creatorPosition;
                }
            }
            // Without a nickname, the line shows only the suffix, which may itself be empty.
            if (StringUtil.isValid(uiFeedInfo.creatorNickName)) {
                tv_name.setText(formatName(uiFeedInfo.creatorNickName) + orgPos);
            } else {
                tv_name.setText(orgPos);
            }


            // The avatar is hidden when the host fragment is a FeedListFragment. Otherwise it is
            // loaded from creatorIcon, with ic_avatar passed as the fallback image.
            if(getFragment() instanceof  FeedListFragment){
                iv_head.setVisibility(View.GONE);
            }else{
                iv_head.setVisibility(View.VISIBLE);
                PicUtil.setImage(getContext(), iv_head, uiFeedInfo.creatorIcon, R.drawable.ic_avatar);
            }



            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 42: feed clicked
                    getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_CLICK, uiFeedInfo.feedId);
                }
            });

            // rl_userInfo has its own listener, so a tap there opens the creator's user center
            // instead of firing the item-wide feed click.
            rl_userInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserCenterFragment.show(getActivity(), uiFeedInfo.creatorUid);
                }
            });
        } else {
            getView().setOnClickListener(null);
            tv_name.setText("");
        }
    }


    /**
     * Turns a time string into a relative label based on its age. Under 60000 ms (one minute) it
     * uses the "just now" text. Under 3600000 ms it shows whole minutes, under 86400000 ms whole
     * hours, and under 432000000 ms (five days) whole days. Anything older keeps the
     * year-month-day form built first. For example, an age of 7500000 ms gives 7500000/1000/60/60
     * = 2 hours, because integer division drops the remainder.
     */
    private String formatUpdateDate(String date) {
        long dateTime = TimeUtil.getMillis(date);
        String dateString = "";
        Date nowDate = new Date();

        Date date1 = TimeUtil.getDate(dateTime);
        int year = TimeUtil.getYear(date1);
        int month = TimeUtil.getMonth(date1);
        int day = TimeUtil.getDay(date1);
        dateString = String.format("%d-%02d-%02d", year, month, day);
        long intervalTime = TimeUtil.getMillis(nowDate) - dateTime;
        if (intervalTime < 60000L) {
            dateString = "刚刚";
        } else if (intervalTime < 3600000L) {
            dateString = intervalTime / 1000 / 60 + "分钟前";
        } else if (intervalTime < 86400000L) {
            dateString = intervalTime / 1000 / 60 / 60 + "小时前";
        } else if (intervalTime < 432000000L) {
            dateString = intervalTime / 24 / 60 / 60 / 1000 + "天前";
        }

        logDebug("formatUpdateDate: time = " + date + ",dateString = " + dateString);
        return dateString;
    }




    /**
     * Caps a nickname at a display width of 10, counting ASCII characters as 1 and all others as
     * 2. When the running width first exceeds 10, it walks back from that index, subtracting
     * widths until the characters before index l total at most 7. It keeps those characters and
     * appends "..." for 3 more, so the result is at most 10 wide. For example, twelve ASCII
     * letters overflow at index 10, the walk stops at l = 7, and the result is the first 7 letters
     * plus "...". Six Chinese characters overflow at index 5, stop at l = 3, and keep 3
     * characters.
     */
    private String formatName(String nickName) {
        int[] wordMaxIndex = new int[nickName.length()];
        for (int i = 0; i < nickName.length(); i++) {
            char c = nickName.charAt(i);
            if (c >= 0 && c <= 127) {
                // ASCII 字符占一个宽度
                wordMaxIndex[i] = 1;
            } else {
                // 其他字符(如中文)占两个宽度
                wordMaxIndex[i] = 2;
            }
        }
        int MAX_LENGTH = 10;
        int maxWidth = 0;
        int curWidth = 0;
        for (int i = 0; i < wordMaxIndex.length; i++) {
            curWidth += wordMaxIndex[i];
            maxWidth = i;
            if (curWidth > MAX_LENGTH) {
                for (int l = i; l >= 0; l--) {
                    curWidth -= wordMaxIndex[l];
                    if (curWidth <= MAX_LENGTH - 3) {
                        maxWidth = l;
                        break;
                    }
                }
                break;
            }
        }
        // A name that never overflows leaves maxWidth at its last index and is returned unchanged.
        if (maxWidth == nickName.length() - 1) {
            return nickName;
        } else {
            nickName = nickName.substring(0, maxWidth) + "...";
        }
        return nickName;
    }
}
