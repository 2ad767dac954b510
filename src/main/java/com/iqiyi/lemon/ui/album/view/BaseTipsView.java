/*
 * A hint view made of an image and a line of text from layout_tips, whose button container is
 * hidden once the layout is bound. Callers fill it with setImage and setText after initView has
 * found the widgets, then show it; subclasses such as the empty-album view change show and tag.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class BaseTipsView extends UiBaseView {
	private ImageView imageView;
	private TextView textView;
	private RelativeLayout rl_btn;

	public BaseTipsView(BaseRvFragment fragment, ViewGroup parent) {
		super(fragment, parent);
	}

	public BaseTipsView(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public int attachLayoutId() {
		return R.layout.layout_tips;
	}

	@Override
	public void initView(Context context, View view) {
		imageView = (ImageView) view.findViewById(R.id.imageView);
		textView = (TextView) view.findViewById(R.id.textView);
		// The button row is found here only to be hidden, and nothing in this class shows it
		// again.
		rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
		// 隐藏按钮
		setVisibility(rl_btn, View.GONE);
	}

	/**
	 * 设置图片
	 * 
	 * @param resId
	 *            图片资源id
	 */
	public void setImage(int resId) {
		// Relies on initView having run, since imageView is only assigned there.
		imageView.setImageResource(resId);
	}

	/**
	 * 设置文本
	 * 
	 * @param text
	 *            文本
	 */
	public void setText(String text) {
		// Also relies on initView having assigned textView.
		textView.setText(text);
	}

	@Override
	public void show() {
		// Only delegates; kept as an override point for subclasses.
		super.show();
	}

	@Override
	protected String tag() {
		return "BaseTipsView";
	}
}
