/*
 * Shows an album's name and note in a layout whose count text is always left empty and whose add
 * button starts hidden. initView binds the four widgets from the attached layout, and
 * setUiAlbumInfo writes into them, so it needs initView to have run first. A tap on the button,
 * once visible, sends the feed-add request code to the owning fragment.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumNoContentView extends UiBaseView {

    private TextView tv_name;
    private TextView tv_note;
    private TextView tv_count;
    private ImageView iv_btn;

    private UiAlbumInfo uiAlbumInfo;

    public AlbumNoContentView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public AlbumNoContentView(BaseUiFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_note = (TextView) view.findViewById(R.id.tv_note);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        iv_btn = (ImageView) view.findViewById(R.id.iv_btn);
        // The button is hidden from the start, but the listener set below still fires whenever the
        // button is made visible.
        iv_btn.setVisibility(View.GONE);
        iv_btn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Sends the feed-add request code to the owning fragment with a null payload.
                     getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_ADD_CLICK, null);
                 }
             }
        );
    }

    @Override
    protected String tag() {
        return "AlbumNoContentView";
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_no_content;
    }

    /**
     * Keeps the info and fills the texts. A name that StringUtil.isValid rejects falls back to the
     * common no-name string, the note is shown as given, and the count is cleared. Null info
     * clears all three texts.
     */
    public void setUiAlbumInfo(UiAlbumInfo info) {
        this.uiAlbumInfo = info;
        if (info != null) {
            if (StringUtil.isValid(info.getName())) {
                tv_name.setText(info.getName());
            } else {
                tv_name.setText(R.string.common_no_name);
            }
            tv_note.setText(info.getNote());
            tv_count.setText("");
        } else {
            tv_name.setText("");
            tv_note.setText("");
            tv_count.setText("");
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
