/*
 * Binds one header row of a media timeline list, showing a date, a place or both for the group of
 * media that follows, chosen by the item name "date and place", "place" or "date". initView looks
 * up the child views once and keeps their RelativeLayout.LayoutParams. setView fills the texts
 * from the UiMediaInfo data and wires the click listeners, then showView picks one of six layouts
 * (three read-only, three editing); the show methods change those kept params and toggle
 * visibility. Clicks flip selection or unfold flags on the shared UiMediaInfo and pass it to the
 * owning fragment through obtainMessage. onUnfoldClick, onDateClick and onPlaceClick let other
 * code fire the same listeners.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.fragment.AlbumFragment;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareDetailFragment;
import com.iqiyi.lemon.ui.albumshare.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

public class TimePlaceItemView extends BaseRvItemView {
    /**
     * Data of the current binding; the click listeners read and change this object, so it has to
     * be set by setView before any click arrives.
     */
    private UiMediaInfo uiMediaInfo;
    private CheckBox cb_date;
    private RelativeLayout rl_unfold;
    private ImageView iv_unfold;
    private RelativeLayout rl_body;
    private TextView tv_date;
    private TextView tv_place;
    private CheckBox cb_place;
    private TextView tv_year;
    private ImageView iv_place;
    private ImageView iv_date_split;
    private RelativeLayout rl_festival;
    private TextView tv_festival;

    /**
     * Params fetched once in initView and then edited in place by setMargins and addRule on every
     * bind, so a show method keeps any margin it does not set itself from whatever an earlier
     * binding left.
     */
    private RelativeLayout.LayoutParams tvYearLp;
    private RelativeLayout.LayoutParams cbDateLp;
    private RelativeLayout.LayoutParams tvDateLp;
    private RelativeLayout.LayoutParams cbPlaceLp;
    private RelativeLayout.LayoutParams ivPlaceLp;
    private RelativeLayout.LayoutParams tvPlaceLp;
    private RelativeLayout.LayoutParams unfoldLp;
    private RelativeLayout.LayoutParams bodyLp;

    public TimePlaceItemView(BaseRvFragment fragment, ViewGroup view) {
        super(fragment, view);
    }

    public TimePlaceItemView(Context context, ViewGroup view) {
        super(context, view);
    }

    @Override
    protected void initView(Context context, View view) {
        cb_date = view.findViewById(R.id.cb_date);
        rl_unfold = view.findViewById(R.id.rl_unfold);
        rl_festival = view.findViewById(R.id.rl_festival);
        tv_festival = view.findViewById(R.id.tv_festival);
        rl_body = view.findViewById(R.id.rl_body);
        tv_date = view.findViewById(R.id.tv_date);
        tv_place = view.findViewById(R.id.tv_place);
        iv_unfold = view.findViewById(R.id.iv_unfold);
        cb_place = view.findViewById(R.id.cb_place);
        iv_place = view.findViewById(R.id.iv_place);
        tv_year = view.findViewById(R.id.tv_year);
        iv_date_split = view.findViewById(R.id.iv_date_split);

        // Checkboxes start hidden and the unfold control INVISIBLE rather than GONE, so it still
        // keeps its space; showView decides the real state for each binding.
        cb_date.setVisibility(View.GONE);
        cb_place.setVisibility(View.GONE);
        rl_unfold.setVisibility(View.INVISIBLE);

        tvYearLp = (RelativeLayout.LayoutParams) tv_year.getLayoutParams();
        cbDateLp = (RelativeLayout.LayoutParams) cb_date.getLayoutParams();
        tvDateLp = (RelativeLayout.LayoutParams) tv_date.getLayoutParams();
        cbPlaceLp = (RelativeLayout.LayoutParams) cb_place.getLayoutParams();
        ivPlaceLp = (RelativeLayout.LayoutParams) iv_place.getLayoutParams();
        tvPlaceLp = (RelativeLayout.LayoutParams) tv_place.getLayoutParams();
        unfoldLp = (RelativeLayout.LayoutParams) rl_unfold.getLayoutParams();
        bodyLp = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();

        setItalicTypeface(tv_date);
        setItalicTypeface(tv_year);
        tv_year.setVisibility(View.GONE);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_time_place;
    }

    @Override
    protected String tag() {
        return "TimePlaceItemView";
    }

    @Override
    protected void setView() {
        // With no item or no data nothing is rebound, and the view keeps what it showed before.
        if (getInfo() == null || getInfo().getData() == null) {
            return;
        }

        uiMediaInfo = (UiMediaInfo) this.getInfo().getData();

        // date
        if(StringUtil.isValid(this.getInfo().getName())) {

            String date;
            // An empty date shows a fixed placeholder, and the festival badge is hidden.
            if (StringUtil.isEmpty(uiMediaInfo.getDate())) {
                date = "无日期";
                tv_date.setText(date);
                setVisibility(rl_festival, View.INVISIBLE);
            } else {
                // The festival name is looked up from the file modification date, not from the
                // date string shown, and the badge appears only when a non-empty name comes back.
                String festival = TimeUtil.getFestival(uiMediaInfo.getFileModDate());
                // Drops the first six characters of the date string and shows the rest;
                // setYearView reads the same string for the year.
                date = uiMediaInfo.getDate().substring(6);
                tv_date.setText(date);

                logDebug("festival = " + festival);
                if (StringUtil.isValid(festival)) {
                    setVisibility(rl_festival, View.VISIBLE);
                    tv_festival.setText(festival);
                } else {
                    setVisibility(rl_festival, View.INVISIBLE);
                }
            }
        }

        // place
        if(!StringUtil.isValid(this.getInfo().getName())){
            return;
        }
        // With no valid place, tv_place is not written here.
        if (StringUtil.isValid(uiMediaInfo.getPlace())) {
            String place = uiMediaInfo.getPlace();
            // A place containing "·" is split into a bold dark first part and a lighter second
            // part joined by " · "; split with limit -1 keeps trailing empty parts, so "A·" gives
            // ["A", ""] and index 1 still exists, while "A·B·C" shows only A · B.
            if(place.contains("·")){
                tv_place.setText(Html.fromHtml("<strong><font color=\"#666666\">" + place.split("\\·", -1)[0] + "</font></strong>" +
                        "<font size=\"3\" color=\"#999999\">" + " · " +
                        place.split("\\·", -1)[1] + "</font>"));
            }else{
                tv_place.setText(Html.fromHtml("<strong><font color=\"#666666\">" + place + "</font></strong>"));
            }

        }

        // unfold
        if (uiMediaInfo.getRelativeSize() > 15 && uiMediaInfo.isShowUnfold()) {
            setVisibility(rl_unfold, View.VISIBLE);
            iv_unfold.setRotation(uiMediaInfo.isUnfold() ? 180 : 0);
        } else {
            setVisibility(rl_unfold, View.INVISIBLE);
        }

        // select
        cb_date.setChecked(uiMediaInfo.isDateSelected());
        cb_place.setChecked(uiMediaInfo.isPlaceSelected());

        // click
        cb_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiMediaInfo.setDateSelected(!uiMediaInfo.isDateSelected());
                getFragment().obtainMessage(1, uiMediaInfo);
            }
        });

        cb_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiMediaInfo.setPlaceSelected(!uiMediaInfo.isPlaceSelected());
                getFragment().obtainMessage(0, uiMediaInfo);
            }
        });

        rl_unfold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiMediaInfo.setUnfold(!uiMediaInfo.isUnfold());
                getFragment().obtainMessage(14, uiMediaInfo);
                // The arrow is turned here right after the message instead of waiting for the next
                // bind.
                iv_unfold.setRotation(uiMediaInfo.isUnfold() ? 180 : 0);
            }
        });

        showView();
    }

    /**
     * Editing layouts are used whenever the fragment is a LocalAlbumDetailFragment, and for
     * AlbumShareDetailFragment or AlbumFragment only while they report isEditing; any other
     * fragment gets the read-only layouts. A name matching none of the three strings leaves
     * visibility and margins as an earlier binding set them.
     */
    private void showView() {
        setYearView();
        if ((getFragment() instanceof AlbumShareDetailFragment && ((AlbumShareDetailFragment) getFragment()).isEditing()) ||
                (getFragment() instanceof AlbumFragment && ((AlbumFragment) getFragment()).isEditing()) ||
                (getFragment() instanceof LocalAlbumDetailFragment)) {
            if (this.getInfo().getName().equals("date and place")) {
                showDateAndPlaceEditing();
            } else if (this.getInfo().getName().equals("place")) {
                showPlaceEditing();
            } else if (this.getInfo().getName().equals("date")) {
                showDateEditing();
            }
        } else {
            if (this.getInfo().getName().equals("date and place")) {
                showDateAndPlace();
            } else if (this.getInfo().getName().equals("place")) {
                showPlace();
            } else if (this.getInfo().getName().equals("date")) {
                showDate();
            }
        }
    }

    /**
     * The year header is shown only on the first item of a year outside calendar albums; it shows
     * the first four characters of the date and pushes the body down by 37. Otherwise the body
     * margin goes back to 0, so a reused row does not keep the gap.
     */
    private void setYearView() {
        if (uiMediaInfo.getAlbumType() != UiAlbumInfo.Type.CALENDAR && uiMediaInfo.isFirstInYear()) {
            tv_year.setText(uiMediaInfo.getDate().substring(0, 4));
            setMargins(tvYearLp, 0, 20, 0, 0);
            setMargins(bodyLp, 0, 37, 0, 0);
            setVisibility(tv_year, View.VISIBLE);
        } else {
            setMargins(bodyLp, 0, 0, 0, 0);
            setVisibility(tv_year, View.GONE);
        }
    }

    /**
     * Read-only date and place: place icon and text sit below the date with top margins 51 and 50,
     * and the festival badge keeps the state setView gave it. addRule replaces any earlier
     * ALIGN_BOTTOM anchor, so switching layouts moves the unfold control to the place text.
     */
    private void showDateAndPlace() {
        setVisibility(this.cb_date, View.GONE);
        setVisibility(this.cb_place, View.GONE);
        setVisibility(this.tv_date, View.VISIBLE);
        setVisibility(this.iv_place, View.VISIBLE);
        setVisibility(this.tv_place, View.VISIBLE);
        setVisibility(this.iv_place, View.VISIBLE);
        setVisibility(this.iv_date_split, View.VISIBLE);

        setMargins(this.tvDateLp, 15, 18, 0, 0);
        setMargins(this.ivPlaceLp, 12, 51, 0, 0);
        setMargins(this.tvPlaceLp, 32, 50, 0, 12);
        this.unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_place);
        this.unfoldLp.bottomMargin = getPx(-3);
    }

    /**
     * Editing variant: the place checkbox takes the icon's slot at left 10, and the date and place
     * texts move right to 42.5 and 42 to clear the checkboxes.
     */
    private void showDateAndPlaceEditing() {
        setVisibility(this.cb_date, View.VISIBLE);
        setVisibility(this.cb_place, View.VISIBLE);
        setVisibility(this.iv_place, View.GONE);
        setVisibility(this.tv_date, View.VISIBLE);
        setVisibility(this.tv_place, View.VISIBLE);
        setVisibility(this.iv_date_split, View.VISIBLE);

        cb_date.setChecked(uiMediaInfo.isDateSelected());
        cb_place.setChecked(uiMediaInfo.isPlaceSelected());

        setMargins(cbDateLp, 10, 16, 0, 0);
        setMargins(tvDateLp, 42.5f, 18, 0, 0);
        setMargins(cbPlaceLp, 10, 43, 0, 0);
        setMargins(tvPlaceLp, 42, 50, 0, 12);
        this.unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_place);
        this.unfoldLp.bottomMargin = getPx(-3);
    }

    /**
     * Date only: place views are hidden and the unfold control is bottom-aligned to the date text
     * with a bottom margin of getPx(1), not the -3 used for place rows.
     */
    private void showDate() {
        setVisibility(this.cb_date, View.GONE);
        setVisibility(this.cb_place, View.GONE);
        setVisibility(this.iv_place, View.GONE);
        setVisibility(this.tv_date, View.VISIBLE);
        setVisibility(this.tv_place, View.GONE);
        setVisibility(this.iv_date_split, View.VISIBLE);

        setMargins(tvDateLp, 15, 15, 0, 10);
        this.unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_date);
        this.unfoldLp.bottomMargin = getPx(1);
    }

    /**
     * Editing counterpart of showDate: only the date checkbox shows, and the date text starts at
     * 42.5 to clear it.
     */
    private void showDateEditing() {
        setVisibility(this.cb_date, View.VISIBLE);
        setVisibility(this.cb_place, View.GONE);
        setVisibility(this.iv_place, View.GONE);
        setVisibility(this.tv_date, View.VISIBLE);
        setVisibility(this.tv_place, View.GONE);
        setVisibility(this.iv_date_split, View.VISIBLE);

        setMargins(cbDateLp, 10, 13, 0, 0);
        setMargins(tvDateLp,42.5f, 18, 0, 10);
        this.unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_date);
        this.unfoldLp.bottomMargin = getPx(1);
    }

    /**
     * Place only: icon and text move up to 23 and 22, from 51 and 50, since no date sits above
     * them, and the festival badge that setView may have shown is hidden.
     */
    private void showPlace() {
        setVisibility(this.cb_date, View.GONE);
        setVisibility(this.cb_place, View.GONE);
        setVisibility(this.iv_place, View.VISIBLE);
        setVisibility(this.tv_date, View.GONE);
        setVisibility(this.tv_place, View.VISIBLE);
        setVisibility(this.iv_date_split, View.GONE);
        setVisibility(this.rl_festival, View.GONE);

        setMargins(this.ivPlaceLp, 12, 23, 0, 0);
        setMargins(this.tvPlaceLp, 32, 22, 0, 13);
        this.unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_place);
        this.unfoldLp.bottomMargin = getPx(-3);
    }

    /**
     * Editing counterpart of showPlace: the checkbox at left 10 replaces the icon and the text
     * starts at 42.
     */
    private void showPlaceEditing() {
        setVisibility(this.cb_date, View.GONE);
        setVisibility(this.cb_place, View.VISIBLE);
        setVisibility(this.iv_place, View.GONE);
        setVisibility(this.tv_date, View.GONE);
        setVisibility(this.tv_place, View.VISIBLE);
        setVisibility(this.iv_date_split, View.GONE);
        setVisibility(this.rl_festival, View.GONE);

        setMargins(this.tvPlaceLp, 42, 22, 0, 13);
        setMargins(this.cbPlaceLp, 10, 15, 0, 0);
        this.unfoldLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_place);
        this.unfoldLp.bottomMargin = getPx(-3);
    }

    /**
     * Fires the unfold listener from setView only while the control is visible, so a hidden arrow
     * never toggles the model or sends message 14.
     */
    public void onUnfoldClick() {
        if (rl_unfold.getVisibility() == View.VISIBLE) {
            rl_unfold.callOnClick();
        }
    }

    /**
     * callOnClick runs only the OnClickListener, not CompoundButton's own toggle, so the model
     * flag flips and message 1 is sent while the box's checked state stays until it is set from
     * the model again.
     */
    public void onDateClick() {
        if (cb_date.getVisibility() == View.VISIBLE) {
            cb_date.callOnClick();
        }
    }

    /**
     * Same as onDateClick, for the place checkbox and message 0.
     */
    public void onPlaceClick() {
        if (cb_place.getVisibility() == View.VISIBLE) {
            cb_place.callOnClick();
        }
    }
}
