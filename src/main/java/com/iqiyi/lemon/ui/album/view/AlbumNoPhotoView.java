/*
 * An empty-album hint built on BaseTipsView that removes any click handler from its root view each
 * time it is shown.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;

/**
 * 相册无照片view
 */
public class AlbumNoPhotoView extends BaseTipsView {

	public AlbumNoPhotoView(BaseRvFragment fragment, ViewGroup parent) {
		super(fragment, parent);
	}

	public AlbumNoPhotoView(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public void show() {
		// Cleared before the inherited show, so a handler set earlier on the root is dropped
		// before the hint appears.
		getView().setOnClickListener(null);
		super.show();
	}

	@Override
	protected String tag() {
		return "AlbumNoPhotoView";
	}
}
