/*
 * Renders the header at the top of an album detail list, showing the name, item count and note.
 * For shared albums it also shows up to three member avatars and a total-count overlay. For other
 * albums it shows a looping loader while media is still being gathered, and person albums get a
 * face cover that loads asynchronously. initView binds views and fixed sizes once, and setView
 * runs on every bind: it resets text, edit-state colours and the loader, then fills everything
 * from the bound UiAlbumInfo. Taps and attach/detach post request codes to the owning fragment
 * through obtainMessage, and imagePath persists across binds to skip reloading the same face
 * cover.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumDetailFragment;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumHeaderItemView extends BaseRvItemView {
    private TextView tv_name;
    private TextView tv_count;
    private TextView tv_note;
    private TextView tv_update;
    private RelativeLayout rl_body;//内容部分

    private RelativeLayout rl_person;//成员头像区域
    private RoundImageView iv_admin;
    private RoundImageView iv_person;
    private RoundImageView iv_face;

    private RoundImageView iv_more;
    private RoundImageView iv_add;

    /**
     * Overlay on the third avatar that shows the total member count when there are more than three
     * members.
     */
    private RoundImageView iv_more_mask;
    private RelativeLayout rl_more_mask;
    private TextView tv_personCount;

    /**
     * Mask shown only while the fragment is editing; it sits over the member area to swallow taps.
     */
    private View view_person_mask;

    private LottieAnimationView view_loading;//加载view

    public AlbumHeaderItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public AlbumHeaderItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected String tag() {
        return "AlbumHeaderItemView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_detail_header;
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");

        tv_name = view.findViewById(R.id.tv_name);
        tv_count = view.findViewById(R.id.tv_count);
        tv_note = view.findViewById(R.id.tv_note);
        tv_update = view.findViewById(R.id.tv_update);
        rl_person = view.findViewById(R.id.rl_person);
        iv_admin = view.findViewById(R.id.iv_admin);
        iv_person = view.findViewById(R.id.iv_person);
        iv_face = view.findViewById(R.id.iv_face);
        iv_more = view.findViewById(R.id.iv_more);
        iv_add = view.findViewById(R.id.iv_add);
        rl_body = view.findViewById(R.id.rl_body);
        view_person_mask = view.findViewById(R.id.view_person_mask);
        view_loading = view.findViewById(R.id.view_loading);
        iv_more_mask = view.findViewById(R.id.iv_more_mask);
        tv_personCount = view.findViewById(R.id.tv_personCount);
        rl_more_mask = view.findViewById(R.id.rl_more_mask);

        // All member avatars and the add button share one corner radius; the face cover below uses
        // a smaller 7dp one.
        int radius = getPx(15);
        iv_admin.setRadius(radius);
        iv_person.setRadius(radius);
        iv_more.setRadius(radius);
        iv_add.setRadius(radius);
        iv_more_mask.setRadius(radius);

        radius = DensityUtil.dip2px(getContext(), 7);
        iv_face.setRadius(radius);
        setVisibility(iv_face, View.GONE);//默认隐藏

        setVisibility(rl_person, View.GONE);//默认隐藏
        // Setting even a null listener makes the view clickable on Android, so while visible the
        // mask consumes taps meant for the avatars beneath it.
        view_person_mask.setOnClickListener(null);//屏蔽点击事件

        // The params object is edited in place to give the content block fixed top and bottom
        // margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
        layoutParams.topMargin = getPx(94.5F);
        layoutParams.bottomMargin = getPx(91);
        setBoldTypeface(tv_count);
    }

    /**
     * File id of the face cover last requested; setView compares it to skip a reload on rebind,
     * and the load callback compares it to drop results meant for an older id.
     */
    private String imagePath;

    @Override
    protected void setView() {
        logDebug("setView()");

        // The view is recycled, so text is cleared first and each branch below fills only what
        // applies; for example, a shared album with count 0 leaves tv_count empty.
        tv_name.setText("");
        tv_count.setText("");
        tv_note.setText("");

        setDisableView();//编辑状态调整UI

        // The loader is stopped and hidden up front; only the unfinished non-shared branch turns
        // it back on.
        if (view_loading.isAnimating()) {
            view_loading.cancelAnimation();
        }
        setVisibility(view_loading, View.GONE);


        if (getInfo() != null && getInfo().getData() != null) {
            UiAlbumInfo uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            //处理名字
            String name = uiAlbumInfo.getName();
            if (!StringUtil.isValid(name)) {
                // Placeholder name used when the album name is not valid.
                name = "未命名";
            }
            adjustNameText(uiAlbumInfo, name);
            //处理描述
            String note = uiAlbumInfo.getNote();
            if (StringUtil.isValid(note)) {
                tv_note.setText(note);
                tv_note.setVisibility(View.VISIBLE);
            } else {
                tv_note.setVisibility(View.GONE);
            }
            //处理人物相关
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON && getFragment() instanceof LocalAlbumDetailFragment) {
                LocalAlbumDetailFragment localAlbumDetailFragment = (LocalAlbumDetailFragment) getFragment();
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!localAlbumDetailFragment.isEditing()) {
                            getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_EDIT, null);
                        }
                    }
                };
                iv_face.setOnClickListener(onClickListener);//显示脸 点击事件
                tv_name.setOnClickListener(onClickListener);//显示脸 点击事件
                tv_note.setOnClickListener(onClickListener);//显示脸 点击事件
            }

            // Avatar cases by member count: null or 0 hides all; 1 shows the admin avatar; 2 adds
            // the second; 3 adds the third; 4 or more also shows the overlay with the total. For
            // example, 5 members shows icons 0, 1 and 2 with "5" on top.
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.SHARE) {
                if (uiAlbumInfo.getMembers() == null) {
                    setVisibility(iv_admin, View.GONE);
                    setVisibility(iv_person, View.GONE);
                    setVisibility(iv_more, View.GONE);
                    setVisibility(rl_more_mask, View.GONE);
                } else {
                    int memberSize = uiAlbumInfo.getMembers().size();
                    if (memberSize == 0) {
                        setVisibility(iv_admin, View.GONE);
                        setVisibility(iv_person, View.GONE);
                        setVisibility(iv_more, View.GONE);
                        setVisibility(rl_more_mask, View.GONE);
                    } else if (memberSize >= 1) {//有一个以上成员
                        setVisibility(iv_admin, View.VISIBLE);
                        PicUtil.setImage(getContext(), iv_admin, uiAlbumInfo.getMembers().get(0).getIcon());

                        if (memberSize == 1) {
                            setVisibility(iv_person, View.GONE);
                            setVisibility(iv_more, View.GONE);
                            setVisibility(rl_more_mask, View.GONE);
                        } else if (memberSize >= 2) {//有两个以上成员
                            setVisibility(iv_person, View.VISIBLE);
                            PicUtil.setImage(getContext(), iv_person, uiAlbumInfo.getMembers().get(1).getIcon());

                            if (memberSize == 2) {
                                setVisibility(iv_more, View.GONE);
                                setVisibility(rl_more_mask, View.GONE);
                            } else {
                                setVisibility(iv_more, View.VISIBLE);
                                PicUtil.setImage(getContext(), iv_more, uiAlbumInfo.getMembers().get(2).getIcon());

                                if (memberSize == 3) {
                                    setVisibility(rl_more_mask, View.GONE);
                                } else {
                                    setVisibility(rl_more_mask, View.VISIBLE);
                                    tv_personCount.setText(memberSize + "");
                                }
                            }
                        }
                    }
                }

                // Shared albums show the count only when it is positive; otherwise the cleared
                // text stays.
                if (uiAlbumInfo.getCount() > 0) {//显示实际数
                    tv_count.setText(uiAlbumInfo.getCount() + "");
                }

                // The member area is shown for every shared album, even with no members.
                setVisibility(rl_person, View.VISIBLE);//设置显示

            } else {
                // While loading, the count is the number of media gathered so far, and the
                // album_loading animation loops beside it.
                if (!uiAlbumInfo.isFinish()) {//还没有完成，加载条
                    final int curCount = uiAlbumInfo.getUiMediaInfos().size();
                    tv_count.setText(curCount + "");
                    setVisibility(view_loading, View.VISIBLE);
                    if (!view_loading.isAnimating()) {
                        view_loading.setAnimation(R.raw.album_loading);
                        view_loading.loop(true);
                        view_loading.playAnimation();
                    }

                } else {
                    // When finished, the stored count is shown only if positive.
                    if (uiAlbumInfo.getCount() > 0) {//显示实际数
                        tv_count.setText(uiAlbumInfo.getCount() + "");
                    } else {
                        tv_count.setText("");
                    }
                    if (view_loading.isAnimating()) {
                        view_loading.cancelAnimation();
                    }
                    setVisibility(view_loading, View.GONE);
                }


                if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                    setVisibility(iv_face, View.VISIBLE);
                    //专辑面孔封面
                    if (uiAlbumInfo.getImageFileId() != null && imagePath != null && imagePath.equals(uiAlbumInfo.getImageFileId())) {
                        logDebug("setView:" + "return");
                        return;
                    }
                    imagePath = uiAlbumInfo.getImageFileId();
                    // The id for this request is captured so the callback can tell whether
                    // imagePath changed meanwhile.
                    final String requestedId = imagePath;
                    iv_face.setImageResource(R.drawable.default_photo);
                    LocalAlbumDataManager.getInstance().getUiMediaInfo(uiAlbumInfo.getImageFileId(), new LocalAlbumDataManager.IGetMediaInfoCallback() {
                        @Override
                        public void onFinish(boolean result, UiMediaInfo uiInfo) {
                            // Null-aware comparison; the result is dropped if the view has since
                            // been bound to a different face cover id, for example after scrolling
                            // to another album before the lookup finished.
                            if (requestedId == null ? imagePath != null : !requestedId.equals(imagePath)) {
                                return;
                            }
                            // On success the file is drawn cropped to its cut range; on failure or
                            // a missing result the default photo is used.
                            if (result && uiInfo != null) {
                                PicUtil.setImage(getContext(), iv_face, uiInfo.getFilePath(), uiInfo.getCutRange(), R.drawable.default_photo);
                            } else {
                                PicUtil.setImage(getContext(), iv_face, null, R.drawable.default_photo);
                            }
                        }

                    });
                }
            }

            // The add button posts the invite request with this album's id.
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().obtainMessage(Constant.REQUEST_CODE_INVITE_CLICK, uiAlbumInfo.getId());
                }
            });

            // Every avatar and the count overlay open member management for this album via its
            // scheme.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().startActivity(SchemeUtil.getAlbumMemberManageScheme(uiAlbumInfo.getId()));
                }
            };

            iv_admin.setOnClickListener(onClickListener);
            iv_person.setOnClickListener(onClickListener);
            iv_more.setOnClickListener(onClickListener);
            rl_more_mask.setOnClickListener(onClickListener);

        } else {
            logDebug("setView:" + "data = null");
        }
    }

    /**
     * Fits the name into a width cap: 280 normally, and 200 for person albums, which share the row
     * with the face cover. If the name is too wide, it drops one character at a time from the end
     * and re-measures with "..." until it fits or the name is empty. For example, if dropping
     * three characters makes it fit, the result is the first length minus 3 characters plus "...".
     * Each step costs one text measurement.
     */
    private void adjustNameText(UiAlbumInfo uiAlbumInfo, String name) {
        int maxWidth = getPx(280);
        if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
            maxWidth = getPx(200);
        }

        if (tv_name.getPaint().measureText(name) > maxWidth) {
            float tempWidth;
            do {
                name = name.substring(0, name.length() - 1);
                tempWidth = tv_name.getPaint().measureText(name + "...");
            } while (name.length() != 0 && tempWidth > maxWidth);//名字截空时停止

            tv_name.setText(name + "...");
        } else {
            tv_name.setText(name);
        }
    }

    /**
     * Edit state is read from either detail fragment type, and any other fragment counts as not
     * editing. Editing greys all three texts with colorC and shows the mask; otherwise the normal
     * colours are restored and the mask is hidden.
     */
    private void setDisableView() {
        boolean isEditting = false;
        if (getFragment() instanceof LocalAlbumDetailFragment) {
            LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) getFragment();
            isEditting = fragment.isEditing();
        } else if (getFragment() instanceof SharedAlbumDetailFragment) {
            SharedAlbumDetailFragment fragment = (SharedAlbumDetailFragment) getFragment();
            isEditting = fragment.isEditing();
        }

        if (isEditting) {
            tv_name.setTextColor(getContext().getResources().getColor(R.color.colorC));
            tv_count.setTextColor(getContext().getResources().getColor(R.color.colorC));
            tv_note.setTextColor(getContext().getResources().getColor(R.color.colorC));
            view_person_mask.setVisibility(View.VISIBLE);
        } else {
            tv_name.setTextColor(getContext().getResources().getColor(R.color.colorText3));
            tv_count.setTextColor(getContext().getResources().getColor(R.color.colorText3));
            tv_note.setTextColor(getContext().getResources().getColor(R.color.colorText9));
            view_person_mask.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the fragment the header is on screen (false) when attached, and off screen (true) when
     * detached.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_ITEM_HIDE, false);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_INO_ITEM_HIDE, true);
    }
}
