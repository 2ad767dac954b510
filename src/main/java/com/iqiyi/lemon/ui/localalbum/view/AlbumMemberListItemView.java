/*
 * Binds one album-member row in a recycler list: avatar, nickname, a brief line, an admin mark and
 * a selection checkbox. The editing behaviour needs the owning fragment to be an
 * AlbumMemberManageFragment, whose getIsEditing flag decides whether the checkbox shows and
 * whether taps toggle selection. Selection is stored on the UiAlbumMemberInfo data object, so
 * setView can restore it when a row is bound again. Each tap inside that fragment is reported with
 * the row position and the member uid.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumMemberInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.sharedalbum.fragment.AlbumMemberManageFragment;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

public class AlbumMemberListItemView extends BaseRvItemView{

    private CheckBox cb_itemSelect;
    private RoundImageView iv_usericon;
    private TextView tv_nickname;
    private TextView tv_userBrief;
    private View v_adminMark;

    public AlbumMemberListItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public AlbumMemberListItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected String tag() {
        return "AlbumMemberListItemView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_member;
    }

    @Override
    protected void initView(Context context, View v) {
        logDebug("initView()");

        cb_itemSelect   = (CheckBox)    v.findViewById(R.id.cb_itemSelect);
        iv_usericon     = (RoundImageView) v.findViewById(R.id.iv_usericon);
        tv_nickname     = (TextView)    v.findViewById(R.id.tv_nickname);
        v_adminMark     = v.findViewById(R.id.tv_admin_mark);

        tv_userBrief     = (TextView)    v.findViewById(R.id.tv_work_edu_info);

        // One listener serves both the row and its checkbox, so tapping either one has the same
        // effect.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( getFragment() instanceof  AlbumMemberManageFragment)
                {
                    UiAlbumMemberInfo memberInfo = (UiAlbumMemberInfo) getInfo().getData();
                    // The box is set from the data flag, not from its own toggled state, so the
                    // box and memberInfo stay equal even when the tap landed on the box itself.
                    if (((AlbumMemberManageFragment)getFragment()).getIsEditing()) {
                        boolean isChecked = memberInfo.getIsSelected();
                        memberInfo.setIsSelected(!isChecked);
                        cb_itemSelect.setChecked(!isChecked);
                    }

                    // Sent in both editing and normal mode; the fragment tells the two cases apart
                    // through its own editing flag.
                    getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK,
                        new Pair(getPosition(),memberInfo.getUid()));
                }
            }
        };
        v.setOnClickListener(onClickListener);
        cb_itemSelect.setOnClickListener(onClickListener);

    }

    @Override
    protected void setView() {
        logDebug("setView()");
        UiAlbumMemberInfo info = (UiAlbumMemberInfo) getInfo().getData();

        if( getFragment() instanceof  AlbumMemberManageFragment) {

            boolean isEditing = ((AlbumMemberManageFragment)getFragment()).getIsEditing();
            // Checked state comes from the data, so a reused row shows this member's selection and
            // not that of the member it showed before.
            cb_itemSelect.setChecked(info.getIsSelected());
            cb_itemSelect.setVisibility(isEditing?View.VISIBLE:View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    iv_usericon.getLayoutParams();
            // In editing mode the avatar sits 5 dp from the left, next to the visible checkbox;
            // otherwise it sits at 10 dp.
            if( lp != null )
            {
                lp.leftMargin = UiUtil.dip2px(LemonApplication.getInstance(), isEditing ? 5 : 10.0f);
                iv_usericon.setLayoutParams(lp);
            }
        }

        PicUtil.setImage(getContext(), iv_usericon, info.getUsericon(), R.drawable.ic_avatar);
        tv_nickname.setText(info.getNickname());

        // Only the first row can show the admin mark, and it hides while editing; INVISIBLE rather
        // than GONE keeps the row's layout the same in both states.
        if( getPosition() == 0 )
        {
            boolean isHide = ((AlbumMemberManageFragment)getFragment()).getIsEditing();
            v_adminMark.setVisibility(isHide?View.INVISIBLE:View.VISIBLE);
        }
        else
        {
            v_adminMark.setVisibility(View.INVISIBLE);
        }

        // The brief is always written, as an empty string when StringUtil.isEmpty reports nothing,
        // so no text from an earlier bind stays behind.
        if( ! StringUtil.isEmpty(info.getUserBrief()))
        {
            tv_userBrief.setText(info.getUserBrief());
        }
        else
        {
            tv_userBrief.setText("");
        }

    }
}
