/*
 * Renders one shared-album card in a recycler list. initView binds and sizes the child views once,
 * and setView fills them from the UiAlbumInfo in the bound item each time the item is shown.
 * setView first clears the texts and the card click listener, then sets the cover, the name cut
 * down by adjustNameText, a line of last operator plus a date from formatUpdateDate, and up to
 * three member avatars. Clicks go through the fragment: the card opens the album detail scheme,
 * the invite icon posts a message, and any avatar opens member management. uiAlbumInfo is state
 * shared by setView, formatUpdateDate and the click listeners.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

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
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import java.util.Date;

public class AlbumShareItemView extends BaseRvItemView {
    private RoundImageView iv_pic;
    private RoundImageView iv_mask;
    private RoundImageView iv_text_mask;
    private StrokeTextView tv_name;
    private StrokeTextView tv_count;
    private StrokeTextView tv_update;
    private RelativeLayout rl_body;
    private RoundImageView iv_admin;
    private RoundImageView iv_person;
    private RoundImageView iv_more;
    private RoundImageView iv_more_mask;
    private TextView tv_personCount;
    private RelativeLayout rl_more_mask;
    private RoundImageView iv_add;

    /**
     * Album last bound by setView. The listeners read this field when clicked, not when created,
     * so they act on whatever album the view holds at that moment.
     */
    private UiAlbumInfo uiAlbumInfo;
    public AlbumShareItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public AlbumShareItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View convertView) {
        logDebug("initView()");
        iv_pic = (RoundImageView)convertView.findViewById(R.id.iv_pic);
        iv_mask = (RoundImageView)convertView.findViewById(R.id.iv_mask);
        iv_text_mask = (RoundImageView)convertView.findViewById(R.id.iv_text_mask);
        tv_name = (StrokeTextView)convertView.findViewById(R.id.tv_name);
        tv_count = (StrokeTextView)convertView.findViewById(R.id.tv_count);
        tv_update = (StrokeTextView)convertView.findViewById(R.id.tv_update);
        rl_body = (RelativeLayout)convertView.findViewById(R.id.rl_body);
        iv_admin = (RoundImageView)convertView.findViewById(R.id.iv_admin);
        iv_person = (RoundImageView)convertView.findViewById(R.id.iv_person);
        iv_more = (RoundImageView)convertView.findViewById(R.id.iv_more);
        iv_more_mask = (RoundImageView)convertView.findViewById(R.id.iv_more_mask);
        tv_personCount  = (TextView)convertView.findViewById(R.id.tv_personCount);
        rl_more_mask = (RelativeLayout)convertView.findViewById(R.id.rl_more_mask);
        iv_admin = (RoundImageView)convertView.findViewById(R.id.iv_admin);
        iv_add = (RoundImageView)convertView.findViewById(R.id.iv_add);
        // The avatar slots and the invite icon share the 15-unit radius from getPx. The cover and
        // its masks use 10.
        int bigRadius = getPx(15);
        iv_admin.setRadius(bigRadius);
        iv_person.setRadius(bigRadius);
        iv_more.setRadius(bigRadius);
        iv_more_mask.setRadius(bigRadius);
        iv_add.setRadius(bigRadius);
        iv_add.setImageResource(R.drawable.icon_invite);
        int smallRadius = getPx(10);
        iv_pic.setRadius(smallRadius);
        iv_mask.setRadius(smallRadius);
        iv_text_mask.setRadius(0,0,smallRadius,smallRadius);
        // The card body gets a fixed 341 x 230 size through getPx, whatever the layout XML says.
        int singleItemWidth = getPx(341);
        int singleItemHeight = getPx(230);
        rl_body.getLayoutParams().width = singleItemWidth;
        rl_body.getLayoutParams().height = singleItemHeight;
        // The avatar slots start hidden, and setView reveals them by member count.
        setVisibility(iv_admin,View.GONE);
        setVisibility(iv_person,View.GONE);
        setVisibility(iv_more,View.GONE);
        setVisibility(rl_more_mask,View.GONE);
        setVisibility(iv_mask,View.VISIBLE);
        setBoldTypeface(tv_count);
    }
    @Override
    protected void setView() {
        logDebug("setView()");
        // The click listener is cleared first because the view is recycled. With no data, the card
        // keeps no click action from an earlier album.
        getView().setOnClickListener(null);
        tv_name.setText("");
        tv_count.setText("");
        tv_update.setText("");
        // If the info or its data is null, control falls to the else branches and the final block:
        // default cover and all avatar slots hidden.
        if (getInfo() != null && getInfo().getData() != null) {
            uiAlbumInfo = (UiAlbumInfo)getInfo().getData();
            if (uiAlbumInfo != null) {
                logDebug("setView:name = " + uiAlbumInfo.getName() + ",image = " + uiAlbumInfo.getImage());
                adjustNameText();
                // The operator name and the date label are joined by a single space, e.g. a name
                // followed by a label such as "3小时前更新".
                tv_update.setText(uiAlbumInfo.getLastOperator()+" "+formatUpdateDate(uiAlbumInfo.getModDate()));
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().onRseatClick("albumlist","clickalbum");
                        getFragment().startActivity(SchemeUtil.getAlbumShareDetailScheme(uiAlbumInfo.getId(),"clickalbum"));
                    }
                });
                // A zero count leaves tv_count empty instead of showing "0".
                if (uiAlbumInfo.getCount() > 0) {
                    tv_count.setText("" + uiAlbumInfo.getCount());
                }
                iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().obtainMessage(Constant.REQUEST_CODE_INVITE_CLICK,uiAlbumInfo.getId());
                    }
                });
                // One listener is shared by all three avatar slots and the overflow mask. Each
                // opens member management for the same album.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragment().startActivity(SchemeUtil.getAlbumMemberManageScheme(uiAlbumInfo.getId()));
                    }
                };
                iv_admin.setOnClickListener(listener);
                iv_person.setOnClickListener(listener);
                iv_more.setOnClickListener(listener);
                rl_more_mask.setOnClickListener(listener);
                String imageUri = uiAlbumInfo.getImage();

                // An invalid URI still calls PicUtil with null, so the default placeholder
                // replaces any cover left over from a recycled item.
                if (StringUtil.isValid(imageUri)) {
                    PicUtil.setImage(getContext(), iv_pic, imageUri,R.drawable.bg_default_album_share);
                } else {
                    PicUtil.setImage(getContext(), iv_pic,null,R.drawable.bg_default_album_share);
                }
                // Shows up to the first three members' icons in order and hides the unused slots.
                // The overflow mask shows the total only above three. With 5 members, slots 0 to 2
                // show icons and the mask reads "5". With exactly 3, the mask stays hidden.
                if(uiAlbumInfo.getMembers()!= null){
                    int memberCount = uiAlbumInfo.getMembers().size();
                    if(memberCount == 0){
                        setVisibility(iv_admin,View.GONE);
                        setVisibility(iv_person,View.GONE);
                        setVisibility(iv_more,View.GONE);
                        setVisibility(rl_more_mask,View.GONE);
                    } else if(memberCount >= 1){
                        setVisibility(iv_admin,View.VISIBLE);
                        PicUtil.setImage(getContext(), iv_admin, uiAlbumInfo.getMembers().get(0).getIcon());
                        if(memberCount == 1){
                            setVisibility(iv_person,View.GONE);
                            setVisibility(iv_more,View.GONE);
                            setVisibility(rl_more_mask,View.GONE);
                        } else if(memberCount >= 2){
                            setVisibility(iv_person,View.VISIBLE);
                            PicUtil.setImage(getContext(), iv_person, uiAlbumInfo.getMembers().get(1).getIcon());
                            if(memberCount == 2){
                                setVisibility(iv_more,View.GONE);
                                setVisibility(rl_more_mask,View.GONE);
                            } else{
                                setVisibility(iv_more,View.VISIBLE);
                                PicUtil.setImage(getContext(), iv_more, uiAlbumInfo.getMembers().get(2).getIcon());
                                if(memberCount > 3){
                                    setVisibility(rl_more_mask,View.VISIBLE);
                                    tv_personCount.setText(""+memberCount);
                                } else{
                                    setVisibility(rl_more_mask,View.GONE);
                                }
                            }
                        }
                    }
                    // Returns early so the hiding block at the end does not undo the visibility
                    // set above.
                    return;
                }
            } else {
                PicUtil.setImage(getContext(), iv_pic,null,R.drawable.bg_default_album_share);
            }
        } else {
            PicUtil.setImage(getContext(), iv_pic,null,R.drawable.bg_default_album_share);
        }
        // Reached when the data is missing or the member list is null. Every avatar slot and the
        // mask are hidden.
        setVisibility(iv_admin,View.GONE);
        setVisibility(iv_person,View.GONE);
        setVisibility(iv_more,View.GONE);
        setVisibility(rl_more_mask,View.GONE);
    }
    /**
     * Fits the name within 280 units. If the full name is wider, it drops the last two characters
     * per pass and measures again with "..." appended. It stops once the result fits or the string
     * is empty, then shows the cut string plus "...".
     */
    private void adjustNameText() {
        int suitableWidth = getPx(280);
        String str = uiAlbumInfo.getName();
        float length = tv_name.getPaint().measureText(str);
        if(length > suitableWidth){
            do{
                str = str.substring(0, str.length()-2);
                length = tv_name.getPaint().measureText(str + "...");
            } while (str.length() !=0 && length > suitableWidth);
            tv_name.setText(str + "...");
        } else {
            tv_name.setText(str);
        }
    }


    /**
     * Builds the date label. An album with count 0 gets "创建于yyyy.MM.dd". A date in another year
     * gets "上传于yyyy.MM.dd". A date in the current year gets a label chosen by the elapsed
     * milliseconds: under 1 minute it says just updated, up to 1 hour it gives minutes, and up to
     * 24 hours it gives whole hours. Past a day it becomes "昨天上传" only when the date plus one day
     * falls on today; otherwise it keeps "上传于MM.dd". For example, 5,400,000 ms is over an hour, so
     * 5,400,000/1000/60/60 = 1 gives "1小时前更新".
     */
    private String formatUpdateDate(String time){
        long tm = TimeUtil.getMillis(time);
        Date curDate = new Date();
        Date albumDate = TimeUtil.getDate(tm);
        // Reads the bound data again, so this must only run after getInfo() holds a UiAlbumInfo,
        // as it does when called from setView.
        uiAlbumInfo = (UiAlbumInfo)getInfo().getData();
        String dateString = "";
        int albumYear =TimeUtil.getYear(albumDate);
        int m = TimeUtil.getMonth(albumDate);
        int albumDay = TimeUtil.getDay(albumDate);
        if(uiAlbumInfo.getCount() == 0){
            return String.format("创建于%d.%02d.%02d", albumYear,m, albumDay);
        } else{
            int curYear =TimeUtil.getYear(curDate);
            int curMonth = TimeUtil.getMonth(curDate);
            int curDay = TimeUtil.getDay(curDate);
            if (curYear == albumYear) {
                dateString = "上传于" + String.format("%02d.%02d", m,albumDay);
                long mi = TimeUtil.getMillis(curDate) - tm;
                // A negative gap, where the modified date is ahead of the device clock, also lands
                // in this branch.
                if (mi < 60*1000) {//1min
                    dateString = "刚刚更新";
                } else if (mi <= 60*60*1000) {//1hour
                    dateString = mi/1000/60 + "分钟前更新";
                } else if (mi <= 24*60*60*1000) {//1day
                    dateString = mi/1000/60/60 + "小时前更新";
                } else {//>1day
                    // 24*60*60*1000 is 86,400,000, which fits in an int before it is added to the
                    // long tm.
                    Date tomorrowDate=new Date(tm+1*24*60*60*1000);
                    int tomorrowMonth = TimeUtil.getMonth(tomorrowDate);
                    int tomorrowDay = TimeUtil.getDay(tomorrowDate);
                    if (curMonth == tomorrowMonth && curDay == tomorrowDay) {
                        dateString = "昨天上传";
                    }
                }
            } else {
                dateString = "上传于" + String.format("%d.%02d.%02d",albumYear, m,albumDay);
            }
        }
        logDebug("formatUpdateDate: time = " + time + ",dateString = " + dateString);
        return dateString;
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
