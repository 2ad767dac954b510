/*
 * Binds one album card in a two-column waterfall grid: the cover image, the album name and its
 * item count. initView works out a fixed card width and two heights from the screen width once.
 * setView first resets every field to a placeholder because views are reused. It then reads the
 * UiAlbumInfo, picks a square or tall height, sets margins and loads the cover through PicUtil.
 * Tapping the card opens the album's scheme through the fragment.
 */
package com.iqiyi.lemon.ui.album.item;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.ImageUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class WaterfallItemView extends BaseRvItemView {
    private RoundImageView iv_pic;
    private StrokeTextView tv_count;
    private ImageView iv_type;
    private RelativeLayout rl_body;
    private StrokeTextView tv_name;
    private RelativeLayout rl_text;
    private RoundImageView iv_mask;
    private RoundImageView iv_bottomMask;

    private UiAlbumInfo uiAlbumInfo;
    private int width;
    /**
     * Width-to-height ratio of a square tile; minHeight is the width divided by it.
     */
    private final double H_SCALE = 1.0;
    private final double V_SCALE = 2.0;
    private int maxHeight;
    private int minHeight;
    private int margin;
    private Typeface defaultTypeFace;

    /**
     * The shared-element transition on click is used only when this is true and the API level is
     * at least 21.
     */
    private boolean isShowSceneTransition = false;

    public WaterfallItemView(Context context, ViewGroup view) {
        super(context, view);
    }

    public WaterfallItemView(BaseRvFragment fragment, ViewGroup view) {
        super(fragment, view);
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        iv_pic = view.findViewById(R.id.iv_pic);
        rl_text = view.findViewById(R.id.rl_text);
        tv_name = view.findViewById(R.id.tv_name);
        tv_count = view.findViewById(R.id.tv_count);
        rl_body = view.findViewById(R.id.rl_body);
        iv_type = view.findViewById(R.id.iv_type);
        iv_mask = view.findViewById(R.id.iv_mask);
        iv_bottomMask = view.findViewById(R.id.iv_bottomMask);

        int radius = getPx(10);
        iv_mask.setRadius(radius);
        iv_bottomMask.setRadius(0, 0, radius, radius);
        iv_pic.setRadius(radius);

        // Worked numbers for a 1080-pixel screen: width = (1080 / 2) * 0.8986666666666666 = 485,
        // minHeight = 485, margin = (int) (1080 / 375f * 4) = 11, maxHeight = 485 * 2 + 11 * 2 =
        // 992. The integer division by 2 happens before the scaling.
        int screenWidth = DensityUtil.getScreenOriginalWidth(getContext());
        width = (int) ((screenWidth / 2) * 0.8986666666666666);
        minHeight = (int) (width / H_SCALE);
        margin = (int) (screenWidth / 375f * 4);
        // A tall tile plus its own two margins takes the same space as two stacked square tiles
        // with their four margins, so the two columns stay aligned.
        maxHeight = minHeight * 2 + margin * 2;
        defaultTypeFace = tv_count.getTypeface();
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_waterfall;
    }

    @Override
    protected String tag() {
        return "WaterfallItemView";
    }

    @Override
    protected void setView() {
        logDebug("setView()");

        // Reset before the null check, so a reused card never keeps the previous album's click,
        // name, count, bold typeface or cover.
        getView().setOnClickListener(null);
        setVisibility(iv_type, View.GONE);
        tv_name.setText("");
        tv_count.setText("识别中");
        tv_count.setTypeface(defaultTypeFace);
        // Position 1 starts with the vertical placeholder; further down, any card whose height
        // comes out tall switches to it too.
        int defaultImage = getPosition() == 1 ? R.drawable.bg_default_album_vertical : R.drawable.bg_default_album_photo;
        iv_pic.setImageResource(defaultImage);

        if (getInfo() == null || getInfo().getData() == null) {
            return;
        }

        uiAlbumInfo = (UiAlbumInfo) this.getInfo().getData();

        if (uiAlbumInfo != null) {
            logDebug("setView:name = " + uiAlbumInfo.getName() + ",image = " + uiAlbumInfo.getImage());

            if (StringUtil.isValid(uiAlbumInfo.getName())) {
                tv_name.setText(uiAlbumInfo.getName());
            } else {
                tv_name.setText("未命名");
            }

            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String scheme = SchemeUtil.getAlbumScheme(uiAlbumInfo.getId());
                    // The cover gets the transition name "page" just before starting, to match the
                    // shared element name given to makeSceneTransitionAnimation; the context is
                    // cast to BaseActivity here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isShowSceneTransition) {
                        iv_pic.setTransitionName("page");
                        getFragment().startActivity(scheme, ActivityOptions
                                .makeSceneTransitionAnimation((BaseActivity) getContext(), iv_pic, "page")
                                .toBundle());
                    } else {
                        getFragment().startActivity(scheme);
                    }
                }
            });

            int height = minHeight;
            String albumId = uiAlbumInfo.getId();
            // The first four positions hold fixed albums: the chat snapshot album is tall, and
            // GIF, video, credentials or any other id stay square. Later positions follow the
            // cover's shape: e.g. a 3000x4000 cover gets maxHeight, 4000x3000 or a square gets
            // minHeight, and sizes of 0 or less keep minHeight.
            if (getPosition() < 4) {
                if (StringUtil.isValid(albumId)) {
                    if (albumId.equals(MediaScanConfig.AlbumName.ClassifyGIFName) ||
                            albumId.equals(MediaScanConfig.AlbumName.ClassifyVideoName) ||
                            albumId.equals(MediaScanConfig.AlbumName.ClassifyCredentialsName)) {
                        height = minHeight;
                    } else if (albumId.equals(MediaScanConfig.AlbumName.ClassifyChatSnapshot)) {
                        height = maxHeight;
                    }
                }
            } else {
                if (StringUtil.isValid(uiAlbumInfo.getImage())) {
                    int[] wh = ImageUtil.getImageWidthHeight(uiAlbumInfo.getImage());
                    if (wh[0] > 0 && wh[1] > 0) {
                        height = wh[0] >= wh[1] ? minHeight : maxHeight;
                    }
                    logDebug("setView:position = " + getPosition() + ",width = " + wh[0] + ",height = " + wh[1]);
                }
            }

            // Until the album is finished, the count keeps the "识别中" text from the reset; after
            // that a zero count shows nothing.
            if (uiAlbumInfo.isFinish()) {
                if (uiAlbumInfo.getCount() > 0) {
                    tv_count.setText("" + uiAlbumInfo.getCount());
                } else {
                    tv_count.setText("");
                }
                setBoldTypeface(tv_count);
            }

            // set image
            if (height == maxHeight) {
                defaultImage = R.drawable.bg_default_album_vertical;
            }
            // A fresh LayoutParams on each bind gives the cover the fixed column width and the
            // chosen height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            iv_pic.setLayoutParams(lp);
            logDebug("setView:position = " + getPosition() + ",real width = " + width + ",real height = " + height);

            RelativeLayout.LayoutParams lp_body = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
            // Positions 0 and 1 form the top row and get no top margin.
            if (getPosition() < 2) {
                lp_body.setMargins(margin, 0, margin, margin);
            } else {
                lp_body.setMargins(margin, margin, margin, margin);
            }

            String image = uiAlbumInfo.getImage();
            PicUtil.setImage(getContext(), iv_pic, image, defaultImage);
        }
    }
}
