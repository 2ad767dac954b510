/*
 * A list row for one album member, showing avatar, nickname, a selection checkbox and an admin
 * mark, fed by the UiAlbumMemberInfo held in getInfo(). setView reads the data each bind; when the
 * host fragment is an AlbumMemberManageFragment, the checkbox shows only in editing mode and the
 * avatar margin shifts to match. A tap on the row or the checkbox in editing mode flips the
 * member's selected flag on the data object, syncs the checkbox, and sends code 16 with the row
 * position to the fragment. Only row 0 shows the admin mark, and only outside editing mode.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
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
import com.iqiyi.lemon.ui.album.bean.UiAlbumMemberInfo;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumMemberManageFragment;
import com.iqiyi.lemon.utils.UiUtil;

/**
 * 相册管理列表项view
 */
public class AlbumMemberListItemView extends BaseRvItemView {
	private TextView tv_nickname; /* 用户昵称 */
	private RoundImageView iv_usericon;    /* 用户头像 */
	private CheckBox cb_itemSelect;    		/* 管理界面列表项选择框 */
	private View v_adminMark;	   //管理员标志
	
	public AlbumMemberListItemView(BaseRvFragment fragment, ViewGroup parent) {
		super(fragment, parent);
	}

	public AlbumMemberListItemView(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	protected int attachLayoutId() {
		return R.layout.item_album_member;
	}

	@Override
	protected String tag() { 
		return "AlbumMemberListItemView";
	}

	@Override
	protected void initView(Context context, View view) {
		logDebug("initView()");
		
		cb_itemSelect = (CheckBox) view.findViewById(R.id.cb_itemSelect);
		iv_usericon    = (RoundImageView) view.findViewById(R.id.iv_usericon);
		tv_nickname   = (TextView) view.findViewById(R.id.tv_nickname);
		v_adminMark = view.findViewById(R.id.tv_admin_mark);
		
		// Rounds the avatar with a 25dp radius converted to pixels.
		iv_usericon.setRadius(UiUtil.dip2px(LemonApplication.getInstance(), 25));
		
		
		// One listener serves both the row and the checkbox, so a tap on either takes the same
		// path.
		View.OnClickListener listener = new View.OnClickListener() {	//Click-Listener

			@Override
			public void onClick(View v) {
				BaseRvFragment fra = getFragment(); //获取附着的fragment
				
				if (fra instanceof AlbumMemberManageFragment) {
					AlbumMemberManageFragment fragment = (AlbumMemberManageFragment)fra;
					
					/* 若不为编辑模式则直接返回 */
					if (fragment.getIsEditing() != true) {
						// Outside editing mode taps change nothing and send no message.
						return;
					}
					
					/* 相册信息 */
					UiAlbumMemberInfo albumInfo = (UiAlbumMemberInfo)getInfo().getData();
					
					/* 确定是否选中 */
					boolean isNewSelected = !albumInfo.getIsSelected();
					// The flag is kept on the data object, so when the row is bound again setView
					// restores the same checked state.
					albumInfo.setIsSelected(isNewSelected);
					// A tap on the checkbox toggles it on its own; setting it from the data flag
					// keeps view and data in step.
					cb_itemSelect.setChecked(isNewSelected);
					
					
					/* 发送相关消息 */
					getFragment().obtainMessage(16, getPosition());
				}				
			}
		};
		// The checkbox gets the listener too, as its own click would otherwise not reach the row.
		view.setOnClickListener(listener);
		cb_itemSelect.setOnClickListener(listener);	
		
	}

	@Override
	protected void setView() {
		logDebug("setView()");
		
		UiAlbumMemberInfo albumInfo = (UiAlbumMemberInfo)getInfo().getData();
		
		boolean isEditing = false;
		BaseRvFragment fra = getFragment();
		if (fra instanceof AlbumMemberManageFragment) {
			isEditing = ((AlbumMemberManageFragment)fra ).getIsEditing();					
			// Checked state comes from the data, not the view, so a reused row does not keep a
			// previous member's tick.
			cb_itemSelect.setChecked(albumInfo.getIsSelected());
			cb_itemSelect.setVisibility(isEditing ? View.VISIBLE : View.GONE);
			
			/* 设置头像位置 */
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv_usericon.getLayoutParams();
			if (lp != null) {
				// Avatar left margin is 5dp while editing (checkbox visible) and 10dp otherwise,
				// applied by setting the params back.
				lp.leftMargin = UiUtil.dip2px(LemonApplication.getInstance(), isEditing?5:10);
				iv_usericon.setLayoutParams(lp);
			}
		}
		
		PicUtil.setImage(getContext(), iv_usericon, albumInfo.getUsericon());	
		tv_nickname.setText(albumInfo.getNickname());
		// Example: row 0 in view mode shows the mark; row 0 while editing, or row 3 in any mode,
		// gets INVISIBLE, which keeps the mark's space in the layout.
		if (getPosition() == 0) {
			if (((AlbumMemberManageFragment) getFragment()).getIsEditing()) {
				v_adminMark.setVisibility(View.INVISIBLE);
			} else {
				v_adminMark.setVisibility(View.VISIBLE);
			}
		} else {
			v_adminMark.setVisibility(View.INVISIBLE);
		}
	}
}
