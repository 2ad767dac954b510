/*
 * Binds one shared-album card in a list: initView finds the child views, sets corner radii and a
 * fixed card size, and hides the member avatars, then setView fills the card from the UiAlbumInfo
 * held in getInfo().getData(). setView first clears the name, count, date, cover and click
 * listener, then fills the title (trimmed to fit by adjustNameText), the update line (built by
 * formatUpdateDate), the photo count, the cover and up to three member avatars. Clicks open the
 * album detail or member-management scheme, or send message 19 to the fragment.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMember;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import java.util.Date;

public class AlbumShareItemView extends BaseRvItemView{

    private RelativeLayout rl_body;
    private StrokeTextView tv_count;
    private StrokeTextView tv_name;
    private RoundImageView iv_pic, iv_mask, iv_text_mask;
    private StrokeTextView tv_update;
    private RoundImageView iv_admin, iv_person, iv_more, iv_more_mask;
    private TextView tv_personCount;
    private RelativeLayout rl_more_mask;
    private RoundImageView iv_add;
    /**
     * Set by setView and set again inside formatUpdateDate; the click listeners read this field
     * when clicked, so they act on the album bound most recently.
     */
    private UiAlbumInfo uiAlbumInfo;

    public AlbumShareItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public AlbumShareItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");

        iv_pic = view.findViewById(R.id.iv_pic);
        iv_mask = view.findViewById(R.id.iv_mask);
        iv_text_mask = view.findViewById(R.id.iv_text_mask);
        tv_name = view.findViewById(R.id.tv_name);
        tv_count = view.findViewById(R.id.tv_count);
        tv_update = view.findViewById(R.id.tv_update);
        rl_body = view.findViewById(R.id.rl_body);
        iv_admin = view.findViewById(R.id.iv_admin);
        iv_person = view.findViewById(R.id.iv_person);
        iv_more = view.findViewById(R.id.iv_more);
        iv_more_mask = view.findViewById(R.id.iv_more_mask);
        tv_personCount = view.findViewById(R.id.tv_personCount);
        rl_more_mask = view.findViewById(R.id.rl_more_mask);
        iv_admin = view.findViewById(R.id.iv_admin);
        iv_add = view.findViewById(R.id.iv_add);
        // A smaller radius for the avatar and invite icons than the cover's radius below.
        int radius_small = getPx(15);
        iv_admin.setRadius(radius_small);
        iv_person.setRadius(radius_small);
        iv_more.setRadius(radius_small);
        iv_more_mask.setRadius(radius_small);
        iv_add.setRadius(radius_small);
        iv_add.setImageResource(R.drawable.icon_invite);


        int radius = getPx(10);
        iv_pic.setRadius(radius);
        iv_mask.setRadius(radius);
        iv_text_mask.setRadius(0, 0, radius, radius);

        // Fixes the card body at getPx(341) by getPx(230), whatever the layout file says.
        int width = getPx(341);
        int height = getPx(230);
        rl_body.getLayoutParams().width = width;
        rl_body.getLayoutParams().height = height;

        // Avatars start hidden; setView shows only as many as the album has members.
        setVisibility(iv_admin, View.GONE);
        setVisibility(iv_person, View.GONE);
        setVisibility(iv_more, View.GONE);
        setVisibility(rl_more_mask, View.GONE);

        setVisibility(iv_mask, View.VISIBLE);
        setBoldTypeface(tv_count);
    }

    @Override
    protected void setView() {
        logDebug("setView()");

        // Clears the listener, texts and cover first, so values from an earlier album do not stay
        // when the new data is null.
        getView().setOnClickListener(null);
        tv_name.setText("");
        tv_count.setText("");
        tv_update.setText("");
        PicUtil.setImage(getContext(), iv_pic, null, R.drawable.bg_default_album_share);

        if (getInfo() != null && getInfo().getData() != null) {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();

            if (uiAlbumInfo != null) {
                logDebug("setView:name = " + uiAlbumInfo.getName() + ",image = " + uiAlbumInfo.getImage());

                adjustNameText();

                // Joins the last operator and the formatted date with one space, for example
                // "name" plus a label such as "3 hours ago".
                tv_update.setText(uiAlbumInfo.getLastOperator() + " " + formatUpdateDate(uiAlbumInfo.getModDate()));

                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().onRseatClick("albumlist", "clickalbum");
                        String scheme = SchemeUtil.getAlbumShareDetailScheme(uiAlbumInfo.getId(), "clickalbum");
                        getFragment().startActivity(scheme);
                    }
                });

                // A count of zero leaves tv_count blank, not "0".
                if (uiAlbumInfo.getCount() > 0) {
                    tv_count.setText(uiAlbumInfo.getCount() + "");
                }

                iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().obtainMessage(19, uiAlbumInfo.getId());
                    }
                });

                // One shared listener, so every avatar and the "more" mask open the same
                // member-management scheme.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String scheme = SchemeUtil.getAlbumMemberManageScheme(uiAlbumInfo.getId());
                        getFragment().startActivity(scheme);
                    }
                };

                iv_admin.setOnClickListener(onClickListener);
                iv_person.setOnClickListener(onClickListener);
                iv_more.setOnClickListener(onClickListener);
                rl_more_mask.setOnClickListener(onClickListener);

                String image = uiAlbumInfo.getImage();
                // Only a valid image string replaces the default cover set at the top of setView.
                if (StringUtil.isValid(image)) {
                    PicUtil.setImage(getContext(), iv_pic, image,R.drawable.bg_default_album_share);
                }

                // Member avatar layout: 0 members hides all; 1 shows iv_admin; 2 adds iv_person; 3
                // adds iv_more; more than 3 also shows rl_more_mask with the total, for example 5
                // members shows three icons and "5".
                if (uiAlbumInfo.getMembers() != null) {
                    int memberNum = uiAlbumInfo.getMembers().size();
                    if (memberNum == 0) {
                        setVisibility(iv_admin, View.GONE);
                        setVisibility(iv_person, View.GONE);
                        setVisibility(iv_more, View.GONE);
                        setVisibility(rl_more_mask, View.GONE);
                    } else if (memberNum >= 1) {
                        setVisibility(iv_admin, View.VISIBLE);
                        PicUtil.setImage(getContext(), iv_admin, ((UiMember) uiAlbumInfo.getMembers().get(0)).getIcon());

                        if (memberNum == 1){
                            setVisibility(iv_person, View.GONE);
                            setVisibility(iv_more, View.GONE);
                            setVisibility(rl_more_mask, View.GONE);
                        } else if (memberNum >= 2) {
                            setVisibility(iv_person, View.VISIBLE);
                            PicUtil.setImage(getContext(), iv_person, ((UiMember) uiAlbumInfo.getMembers().get(1)).getIcon());

                            if (memberNum == 2){
                                setVisibility(iv_more, View.GONE);
                                setVisibility(rl_more_mask, View.GONE);
                            } else {
                                setVisibility(iv_more, View.VISIBLE);
                                PicUtil.setImage(getContext(), iv_more, ((UiMember) uiAlbumInfo.getMembers().get(2)).getIcon());

                                if (memberNum > 3) {
                                    setVisibility(rl_more_mask, View.VISIBLE);
                                    tv_personCount.setText(memberNum + "");
                                } else {
                                    setVisibility(rl_more_mask, View.GONE);
                                }
                            }

                        }
                    }
                    // Returning here skips the hide block below, which would undo the visibility
                    // just chosen.
                    return;
                }
            }
        }

        // Reached when there is no data, no album, or a null member list; all avatars are hidden.
        setVisibility(iv_admin, View.GONE);
        setVisibility(iv_person, View.GONE);
        setVisibility(iv_more, View.GONE);
        setVisibility(rl_more_mask, View.GONE);
    }

    /**
     * Limits the title to the screen width minus getPx(100), adding "..." when it is too wide.
     */
    private void adjustNameText() {
        int width = DensityUtil.getScreenOriginalWidth(getContext()) - getPx(100);

        String name = uiAlbumInfo.getName();
        float nameLength = tv_name.getPaint().measureText(name);
        if (nameLength > width) {
            float tempLength;
            // shorten the name until it fits together with the ellipsis
            do {
                // Drops two characters per pass and measures again with the ellipsis, stopping
                // when it fits or the name is empty.
                name = name.substring(0, name.length() - 2);
                tempLength = tv_name.getPaint().measureText(name + "...");
            } while (name.length() != 0 && tempLength > width);
            tv_name.setText(name + "...");
        } else {
            tv_name.setText(name);
        }
    }


    /**
     * Builds the date label from the time string: an album with count 0 gets a creation label with
     * the full year.month.day date. Otherwise a date from an earlier year gets an upload label
     * with the full date, and a date from this year is labelled by how long ago it was.
     */
    private String formatUpdateDate(String time) {
        long millis = TimeUtil.getMillis(time);
        Date now = new Date();
        Date date = TimeUtil.getDate(millis);
        // Reloads uiAlbumInfo from the bound data before count is read below.
        uiAlbumInfo = (UiAlbumInfo) getInfo().getData();

        String result = null;
        int y2 = TimeUtil.getYear(date);
        int M2 = TimeUtil.getMonth(date);
        int d2 = TimeUtil.getDay(date);

        if (uiAlbumInfo.getCount() == 0) {
            return String.format("创建于%d.%02d.%02d", y2, M2, d2);
        } else {
            int y1 = TimeUtil.getYear(now);

            if (y1 == y2) {
                // Default for the current year, kept when no elapsed-time case below matches.
                result = "上传于" + String.format("%02d.%02d", M2, d2);

                long millis1 = TimeUtil.getMillis(now);
                long dt = millis1 - millis;

                // Cut-offs: under one minute, up to one hour in whole minutes, up to 24 hours in
                // whole hours. For example 90 minutes is 5,400,000 ms, and 5400000/1000/60/60
                // gives 1 hour.
                if (dt < 60 * 1000) {
                    result = "刚刚更新";
                } else if (dt <= 60 * 60 * 1000) {
                    result = dt/1000/60 + "分钟前更新";
                } else if (dt <= 24 * 60 * 60 * 1000) {
                    result = dt/1000/60/60 + "小时前更新";
                } else {
                    // Adds one day to the update time; if that lands on today's month and day, the
                    // label becomes "yesterday". If not, the month.day upload label stays.
                    Date nextDay = new Date(millis + 24*60*60*1000);
                    int M1 = TimeUtil.getMonth(now);
                    int M3 = TimeUtil.getMonth(nextDay);
                    int d1 = TimeUtil.getDay(now);
                    int d3 = TimeUtil.getDay(nextDay);
                    if (M1 == M3 && d1 == d3) {
                        result = "昨天上传";
                    }
                }
            } else {
                result = "上传于" + String.format("%d.%02d.%02d", y2, M2, d2);
            }
        }

        logDebug("formatUpdateDate: time = " + time + ",dateString = " + result);

        return result;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_share;
    }

    @Override
    protected String tag() {
        return "AlbumShareItemView";
    }

}
