/*
 * Grid tile for one person album: a square cover with rounded corners, a name and a count. setView
 * sets the margins by position parity, then resets all recycled content to placeholders. It then
 * requests the cover asynchronously and fills in the count, the name and a click that opens the
 * album. The load callback checks that the tile's data is still the same object it started for, so
 * late results are dropped after recycling. adjustNameText trims long names to a fixed pixel width
 * with an ellipsis.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

public class PersonItemView extends BaseRvItemView {

    private RelativeLayout rl_body;
    private RoundImageView iv_pic;
    private RoundImageView iv_mask;
    private RoundImageView iv_bottom_mask;
    private StrokeTextView tv_name;
    private StrokeTextView tv_count;
    private UiAlbumInfo uiAlbumInfo;
    private int picWidth;

    public PersonItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PersonItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_person;
    }

    @Override
    protected String tag() {
        return "PersonItemView";
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        iv_pic = view.findViewById(R.id.iv_pic);
        tv_name = view.findViewById(R.id.tv_name);
        tv_count = view.findViewById(R.id.tv_count);
        rl_body = view.findViewById(R.id.rl_body);
        iv_mask = view.findViewById(R.id.iv_mask);
        iv_bottom_mask = view.findViewById(R.id.iv_bottom_mask);
        // The cover is a square 164.5 units wide, converted with getPx.
        picWidth = getPx(164.5f);
        logDebug("width = " + picWidth);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        params.width = picWidth;
        params.height = picWidth;
        int radius = getPx(10);
        iv_pic.setRadius(radius);
        iv_mask.setRadius(radius);
        iv_bottom_mask.setRadius(0, 0, radius, radius);
    }

    @Override
    protected void setView() {
        logDebug("setView:getPosition() = " + getPosition());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        int margin = getPx(17);
        int no_margin = getPx(6);

        // Even positions get the 17-unit margin on the left, and odd positions get it on the
        // right. For example, position 3 gets margins (6, 6, 17, 6) before getPx conversion.
        if(getPosition()%2 == 0) {
            params.setMargins(margin, no_margin, no_margin, no_margin);
        } else {
            params.setMargins(no_margin, no_margin, margin, no_margin);
        }

        // Every bind clears the mask, name and cover and shows the fetching label in the name's
        // typeface. This keeps a recycled tile from showing the previous person while data loads.
        iv_mask.setVisibility(View.GONE);
        tv_name.setText("");
        tv_count.setText("获取中");
        tv_count.setTypeface(tv_name.getTypeface());
        iv_pic.setImageResource(R.drawable.bg_default_person);

        if (getInfo() == null || getInfo().getData() == null) {
            return;
        }

        uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
        // boundInfo is the object the callback compares, by identity, with the current
        // getInfo().getData().
        final UiAlbumInfo boundInfo = uiAlbumInfo;
        AlbumDataManager.getInstance().getUiMediaInfo(uiAlbumInfo.getImageFileId(), new AlbumDataManager.IGetMediaInfoCallback() {
            @Override
            public void onFinish(boolean isSuc, UiMediaInfo uiMediaInfo) {
                // The check compares object identity, not file id, so a rebind to any other data
                // object discards this result.
                if (getInfo() == null || getInfo().getData() != boundInfo) {
                    return;
                }
                if (isSuc && uiMediaInfo != null) {
                    iv_mask.setVisibility(View.VISIBLE);
                    PicUtil.setImage(getContext(), iv_pic, uiMediaInfo.getFilePath(), uiMediaInfo.getCutRange(), R.drawable.bg_default_person);
                }
            }
        });

        if (uiAlbumInfo == null) {
            return;
        }

        // Unfinished albums keep the fetching label in the regular typeface. Only a final count is
        // shown in bold.
        if (uiAlbumInfo.isFinish()) {
            tv_count.setText("" + uiAlbumInfo.getCount());
            setBoldTypeface(tv_count);
        }

        adjustNameText(uiAlbumInfo.getName());

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String scheme = SchemeUtil.getAlbumScheme() + "?ablumid=" + uiAlbumInfo.getId() + "&&ablumtype=" + uiAlbumInfo.getType();
                ((BaseActivity)getContext()).startActivity(scheme);
            }
        });
    }

    // Shortens the name with "..." until it fits the available width
    private void adjustNameText(String text) {
        // The limit is 140 units converted with getPx. Text is measured with the name view's own
        // paint, so the fit depends on the text size set in the layout.
        int maxWidth = getPx(115 + 25);
        float width = tv_name.getPaint().measureText(text);
        if (width <= maxWidth) {
            tv_name.setText(text);
            return;
        }

        // Each pass drops one trailing character and measures the text with "..." appended. For
        // example, if "ABCDEFGH" is too wide but "ABCDE..." fits, the loop stops there. If every
        // character is removed, the result is just "...".
        while (true) {
            text = text.substring(0, text.length() - 1);
            width = tv_name.getPaint().measureText(text + "...");
            if (text.length() == 0) {
                break;
            }
            if (width <= maxWidth) {
                break;
            }
        }
        tv_name.setText(text + "...");
    }
}
