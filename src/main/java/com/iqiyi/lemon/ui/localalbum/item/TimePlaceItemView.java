/*
 * Binds one header row of a media list: it shows the date with an optional festival label and
 * year, the place, a fold/unfold arrow, and a date and a place checkbox. setView reads the item's
 * UiMediaInfo, fills the texts and wires the click listeners. Each listener flips a flag on that
 * same UiMediaInfo and then sends it to the owning fragment with a request code. showView then
 * picks one of six layouts from the item's name ("date and place", "place" or "date") and from the
 * fragment's type and editing state. The show* helpers edit the layout-param objects cached in
 * initView in place.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.localalbum.selector.fragment.LocalAlbumSelectDetailFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumDetailFragment;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

public class TimePlaceItemView extends BaseRvItemView {
    private CheckBox cb_date, cb_place;
    private ImageView iv_unfold, iv_place;
    private RelativeLayout rl_festival, rl_date, rl_place,rl_unfold;
    private TextView tv_festival, tv_date, tv_place,tv_year;
    private RelativeLayout.LayoutParams unfoldLp;
    private RelativeLayout.LayoutParams cbDateLp;
    private RelativeLayout.LayoutParams tvPlaceLp;
    private UiMediaInfo uiMediaInfo;
    private final boolean isTest = false;

    public TimePlaceItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public TimePlaceItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_time_place;
    }

    @Override
    protected void initView(Context context, View v) {
        cb_date = (CheckBox) v.findViewById(R.id.cb_date);
        rl_unfold = (RelativeLayout) v.findViewById(R.id.rl_unfold);
        rl_festival = (RelativeLayout) v.findViewById(R.id.rl_festival);
        tv_festival = (TextView) v.findViewById(R.id.tv_festival);
        tv_date = (TextView) v.findViewById(R.id.tv_date);
        tv_place = (TextView) v.findViewById(R.id.tv_place);
        iv_unfold = (ImageView) v.findViewById(R.id.iv_unfold);
        cb_place = (CheckBox)v.findViewById(R.id.cb_place);
        iv_place = (ImageView) v.findViewById(R.id.iv_place);
        tv_year = (TextView)v.findViewById(R.id.tv_year) ;
        rl_date = (RelativeLayout) v.findViewById(R.id.rl_date);
        rl_place = (RelativeLayout) v.findViewById(R.id.rl_place);

        // Both checkboxes and the unfold area start hidden; showView and the show* helpers decide
        // their visibility on each bind.
        cb_date.setVisibility(View.GONE);
        cb_place.setVisibility(View.GONE);
        rl_unfold.setVisibility(View.INVISIBLE);

        // These are the views' own LayoutParams objects, so the show* helpers change widths, rules
        // and margins by writing to them directly.
        cbDateLp = (RelativeLayout.LayoutParams) cb_date.getLayoutParams();
        tvPlaceLp = (RelativeLayout.LayoutParams) tv_place.getLayoutParams();
        unfoldLp = (RelativeLayout.LayoutParams) rl_unfold.getLayoutParams();

        setItalicTypeface(tv_date);
        setItalicTypeface(tv_year);

        tv_year.setVisibility(View.GONE);
        tv_place.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void setView() {
        if(getInfo()==null||getInfo().getData() == null){
            return;
        }
        uiMediaInfo = (UiMediaInfo) getInfo().getData();

        //时间
        if (!StringUtil.isValid(getInfo().getName())) {
            return;
        }
        if (StringUtil.isEmpty(uiMediaInfo.getDate())) {
            tv_date.setText("无日期");
            setVisibility(rl_festival,View.INVISIBLE);
        } else {
            // The festival comes from the file modification date, not from the date string shown
            // below.
            String festival = TimeUtil.getFestival(uiMediaInfo.getFileModDate());
            // The first six characters are dropped; setYearView shows the first four separately as
            // the year. A date shorter than six characters makes substring throw.
            tv_date.setText(uiMediaInfo.getDate().substring(6));
            logDebug("festival = " + festival);
            if (StringUtil.isValid(festival)) {
                setVisibility(rl_festival,View.VISIBLE);
                tv_festival.setText(festival);
            } else {
                setVisibility(rl_festival,View.INVISIBLE);
            }
        }


        //地点
        if (!StringUtil.isValid(getInfo().getName())) {
            return;
        }

        // With no valid place, tv_place is not written at all in this bind.
        if (StringUtil.isValid(uiMediaInfo.getPlace())) {
            String place = uiMediaInfo.getPlace();
            // With a limit of -1, split keeps trailing empty parts. For "A·B·C" the row shows a
            // bold dark "A" and a lighter " · B"; anything after the second part is dropped.
            if (place.contains("·")) {
                tv_place.setText(Html.fromHtml("<strong><font color=\"#666666\">" + place.split("\\·", -1)[0] + "</font></strong>" + "<font size=\"3\" color=\"#999999\"> · " + place.split("\\·", -1)[1] + "</font>"));
            } else {
                tv_place.setText(Html.fromHtml("<strong><font color=\"#666666\">" + place + "</font></strong>"));
            }

        }
        //展开
        if (uiMediaInfo.getRelativeSize() > 15 && uiMediaInfo.isShowUnfold()) {
            setVisibility(rl_unfold,View.VISIBLE);
            iv_unfold.setRotation(uiMediaInfo.isUnfold() ? 180 : 0);
        } else {
            setVisibility(rl_unfold,View.INVISIBLE);
        }

        //选择框
        cb_date.setEnabled(true);
        cb_date.setBackgroundResource(R.drawable.cb_poi);
        cb_place.setEnabled(true);
        cb_place.setBackgroundResource(R.drawable.cb_poi);

        cb_date.setChecked(uiMediaInfo.isDateSelected());
        cb_place.setChecked(uiMediaInfo.isPlaceSelected());

        cb_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the message is sent, so the fragment receives the new
                // selection state.
                uiMediaInfo.setDateSelected(!uiMediaInfo.isDateSelected());
                getFragment().obtainMessage(Constant.REQUEST_CODE_CHOOSE_DATE, uiMediaInfo);
            }
        });

        cb_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiMediaInfo.setPlaceSelected(!uiMediaInfo.isPlaceSelected());
                getFragment().obtainMessage(Constant.REQUEST_CODE_CHOOSE_PLACE, uiMediaInfo);
            }
        });

        rl_unfold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiMediaInfo.setUnfold(!uiMediaInfo.isUnfold());
                getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_UNFOLD,uiMediaInfo);
                // The arrow is rotated locally straight after notifying the fragment, without
                // waiting for a rebind.
                iv_unfold.setRotation(uiMediaInfo.isUnfold() ? 180 : 0);
            }
        });

        showView();

    }

    private void showView() {
        setYearView();
        // && binds tighter than ||, so editing mode applies in three cases: a shared detail
        // fragment that is editing, a local detail fragment that is editing, or any select
        // fragment.
        if (getFragment() instanceof SharedAlbumDetailFragment && ((SharedAlbumDetailFragment) getFragment()).isEditing()||getFragment() instanceof LocalAlbumDetailFragment && ((LocalAlbumDetailFragment) getFragment()).isEditing() ||getFragment() instanceof LocalAlbumSelectDetailFragment) {
            if (getInfo().getName().equals("date and place")) {//1、有地点的

                showDateAndPlaceEditing();


                if (getFragment() instanceof LocalAlbumSelectDetailFragment) {//已完成编辑选项是否可选择
                    LocalAlbumSelectDetailFragment fragment = (LocalAlbumSelectDetailFragment) getFragment();
                    // The date key is albumId+date and the place key appends the place. For
                    // albumId "7", date "d" and place "p", the keys are "7d" and "7dp". A disabled
                    // box loses its listener, so onDateClick and onPlaceClick can no longer
                    // trigger it.
                    if(fragment.isPoiDisable(uiMediaInfo.getAlbumId()+uiMediaInfo.getDate())){
                        cb_date.setEnabled(false);
                        cb_date.setOnClickListener(null);
                        cb_date.setBackgroundResource(R.drawable.icon_selected_disable);
                    }
                    if(fragment.isPoiDisable(uiMediaInfo.getAlbumId()+uiMediaInfo.getDate() + uiMediaInfo.getPlace())){
                        cb_place.setEnabled(false);
                        cb_place.setOnClickListener(null);
                        cb_place.setBackgroundResource(R.drawable.icon_selected_disable);
                    }
                }
            } else if (getInfo().getName().equals("place")) {//               2、没有时间的

                showPlaceEditing();
                if(getFragment() instanceof LocalAlbumSelectDetailFragment){
                    LocalAlbumSelectDetailFragment fragment = (LocalAlbumSelectDetailFragment) getFragment();
                    if( fragment.isPoiDisable(uiMediaInfo.getAlbumId()+uiMediaInfo.getDate() + uiMediaInfo.getPlace())){
                        cb_place.setEnabled(false);
                        cb_place.setOnClickListener(null);
                        cb_place.setBackgroundResource(R.drawable.icon_selected_disable);
                    }
                }

            } else if (getInfo().getName().equals("date")) {//3、没有地点的
                showDateEditing();


                String albumDate = uiMediaInfo.getAlbumId()+uiMediaInfo.getDate();
                if(getFragment() instanceof LocalAlbumSelectDetailFragment){
                    LocalAlbumSelectDetailFragment fragment = (LocalAlbumSelectDetailFragment) getFragment();
                    if(fragment.isPoiDisable(albumDate)){
                        cb_date.setEnabled(false);
                        cb_date.setOnClickListener(null);
                        cb_date.setBackgroundResource(R.drawable.icon_selected_disable);
                    }
                }


            }
        } else {

            // This call first resets every control to the non-editing baseline; the branches below
            // then narrow the layout for rows without a date or without a place.
            showDateAndPlace();
            if (getInfo().getName().equals("date and place")) {//1、有地点的

                showDateAndPlace();

            } else if (getInfo().getName().equals("place")) {//               2、没有时间的

                showPlace();

            } else if (getInfo().getName().equals("date")) {//3、没有地点的
                showDate();
            }
        }

    }

    private void setYearView() {
        // The year is shown only on the first row of a year and never for calendar albums.
        if(uiMediaInfo.getAlbumType() != UiAlbumInfo.Type.CALENDAR && uiMediaInfo.isFirstInYear()){
            tv_year.setText(uiMediaInfo.getDate().substring(0,4));
            setVisibility(tv_year,View.VISIBLE);
        }else {
            setVisibility(tv_year,View.GONE);
        }
    }



    //显示时间和地点
    private void showDateAndPlace() {
        setVisibility(cb_date,View.INVISIBLE);
        setVisibility(cb_place,View.INVISIBLE);
        setVisibility(rl_date,View.VISIBLE);
        setVisibility(rl_place,View.VISIBLE);
        setVisibility(iv_place,View.VISIBLE);

        // The date checkbox slot is 15dp wide when not editing and 30dp when editing, so its width
        // sets how far the date is indented.
        cbDateLp.width = DensityUtil.dip2px(getContext(),15);

        // The unfold area is vertically aligned to the place row whenever that row is visible.
        unfoldLp.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_place);
        unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_place);
        unfoldLp.bottomMargin = 0;
    }

    //编辑状态下显示时间和地点
    private void showDateAndPlaceEditing() {
        setVisibility(cb_date,View.VISIBLE);
        setVisibility(cb_place,View.VISIBLE);
        setVisibility(rl_date,View.VISIBLE);
        setVisibility(rl_place,View.VISIBLE);
        setVisibility(iv_place,View.GONE);

        cb_date.setChecked(uiMediaInfo.isDateSelected());
        cb_place.setChecked(uiMediaInfo.isPlaceSelected());

        cbDateLp.width = DensityUtil.dip2px(getContext(),30);

        unfoldLp.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_place);
        unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_place);
        unfoldLp.bottomMargin = 0;
    }

    private void showDate() {
        setVisibility(cb_date,View.INVISIBLE);
        setVisibility(rl_date,View.VISIBLE);
        setVisibility(rl_place,View.GONE);


        cbDateLp.width = DensityUtil.dip2px(getContext(),15);
        // With the place row gone, the top rule is removed and the area is pinned 5dp above the
        // bottom of the date row.
        unfoldLp.removeRule(RelativeLayout.ALIGN_TOP);
        unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_date);
        unfoldLp.bottomMargin = DensityUtil.dip2px(getContext(),5);
    }

    private void showDateEditing() {
        setVisibility(cb_date,View.VISIBLE);
        setVisibility(rl_date,View.VISIBLE);
        setVisibility(rl_place,View.GONE);

        cbDateLp.width = DensityUtil.dip2px(getContext(),30);

        cb_date.setChecked(uiMediaInfo.isDateSelected());

        unfoldLp.removeRule(RelativeLayout.ALIGN_TOP);
        unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_date);
        unfoldLp.bottomMargin = DensityUtil.dip2px(getContext(),5);
    }


    private void showPlace() {
        // This overrides any year that setYearView, which runs earlier, made visible, so rows
        // without a date never show a year.
        setVisibility(tv_year,View.GONE);
        setVisibility(cb_place,View.INVISIBLE);
        setVisibility(rl_date,View.GONE);
        setVisibility(rl_place,View.VISIBLE);
        setVisibility(iv_place,View.VISIBLE);

        unfoldLp.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_place);
        unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_place);
        unfoldLp.bottomMargin = 0;
    }

    private void showPlaceEditing() {
        setVisibility(tv_year,View.GONE);
        setVisibility(cb_place,View.VISIBLE);
        setVisibility(rl_date,View.GONE);
        setVisibility(rl_place,View.VISIBLE);
        setVisibility(iv_place,View.GONE);

        unfoldLp.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_place);
        unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_place);
        unfoldLp.bottomMargin = 0;
    }

    @Override
    protected String tag() {
        return "TimePlaceItemView";
    }

    /**
     * These let outside code fire the same listeners. Each does nothing unless its control is
     * visible; cb_date, for example, is INVISIBLE outside editing.
     */
    public void onUnfoldClick(){
        if(rl_unfold.getVisibility() == View.VISIBLE) {
            rl_unfold.callOnClick();
        }
    }

    public void onDateClick(){
        if(cb_date.getVisibility() == View.VISIBLE) {
            cb_date.callOnClick();
        }
    }

    public void onPlaceClick(){
        if(cb_place.getVisibility() == View.VISIBLE) {
            cb_place.callOnClick();
        }
    }
}
