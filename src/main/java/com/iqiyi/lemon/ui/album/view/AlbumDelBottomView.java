/*
 * A bottom bar for deleting selected album items: it shows a selected-item count, a checkbox and a
 * delete icon, and reports taps to the owning fragment through obtainMessage. A delete tap sends
 * code 2 only when the count last given to setCount is above zero. A tap on the checkbox overlay
 * flips the checkbox and sends code 11 with the new state. show slides the bar up from one of its
 * own heights below; dismiss slides it down and hides it only when that slide ends.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

/**
 * 相册删除view
 */
public class AlbumDelBottomView extends UiBaseView {
	private RelativeLayout rl_delete;
	private TextView tv_choose;
	private ImageView iv_delete;
	private CheckBox checkBox;
	private View view_cb;
	private TextView tv_count;
	/**
	 * Last value passed to setCount; it starts at 0, so the delete icon does nothing until
	 * setCount is called with a positive number.
	 */
	private int count;

	public AlbumDelBottomView(BaseRvFragment fragment, ViewGroup parent) {
		super(fragment, parent);
	}

	public AlbumDelBottomView(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public int attachLayoutId() {
		return R.layout.layout_bottom_delete;
	}

	@Override
	public void initView(Context context, View view) {
		rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
		tv_choose = (TextView) view.findViewById(R.id.tv_choose);
		iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		view_cb = view.findViewById(R.id.view_cb);
		tv_count = (TextView) view.findViewById(R.id.tv_count);// 显示选中个数

		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With zero (or a negative count) selected, the tap is ignored and no message is
				// sent.
				if (count > 0) {
					getFragment().obtainMessage(2, null);
				}
			}
		});
		view_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay view_cb takes the tap and flips the checkbox itself, so the state
				// sent with code 11 is the state after the flip.
				checkBox.setChecked(!checkBox.isChecked());
				getFragment().obtainMessage(11,
						checkBox.isChecked());
			}
		});
		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
		// The 10-unit margin from getPx is written into the checkbox's existing params object in
		// place, with no setLayoutParams call.
		mLayoutParams.leftMargin = getPx(10);
	}

	public void setCount(int count) {
		logDebug("setCount:count = " + count);
		this.count = count;
		tv_count.setText(count + "");
	}

	public void setCheckBox(boolean isChecked) {
		logDebug("setCheckBox:" + isChecked);
		// Only changes the box when the state differs; unlike the overlay tap, this path sends no
		// message to the fragment.
		if (checkBox.isChecked() != isChecked) {
			checkBox.setChecked(isChecked);
		}
	}

	@Override
	public void show() {
		// The inherited show runs first, so the view is visible before the slide-in starts.
		super.show();
		// 执行动画
		getView().startAnimation(moveToViewLocation());
	}

	/**
	 * 带动画隐藏view
	 */
	@Override
	public void dismiss() {
		// 执行动画
		getView().startAnimation(moveToViewBottom());
	}

	/**
	 * 隐藏view
	 */
	private void superDismiss() {
		// Lets the animation listener below reach the inherited dismiss, since this class
		// overrides dismiss with the animated version.
		super.dismiss();
	}

	/**
	 * 移动到底部动画
	 */
	public TranslateAnimation moveToViewBottom() {
		// Y moves from 0 to 1.0 of the view's own height, i.e. straight down by its full height; X
		// stays put.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				// The real hide happens here, 300 ms after dismiss was called; until then the view
				// stays shown.
				superDismiss();
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
			}
		});
		mHiddenAction.setDuration(300);
		return mHiddenAction;
	}

	/**
	 * 从底部到某位置动画
	 */
	public TranslateAnimation moveToViewLocation() {
		// Y starts 1.0 of its own height below and ends at 0, its laid-out place; there is no
		// listener, so nothing runs at the end.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);
		return mShowAction;
	}

	@Override
	protected String tag() {
		return "AlbumDelBottomView";
	}
}
