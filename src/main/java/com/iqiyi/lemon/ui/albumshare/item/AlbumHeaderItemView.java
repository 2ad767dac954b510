/*
 * Binds one album's header in a recycler list. initView looks up the child views once and sets
 * their corner radii and body margins. setView runs on every bind: it clears the previous state,
 * then fills in the name, note, count, member avatars or face picture from the UiAlbumInfo in
 * getInfo(). Taps and attach/detach events are passed to the owning fragment as numbered
 * obtainMessage calls, or, for the member avatars, as a started activity. The face picture loads
 * asynchronously, and the imagePath field skips repeat loads and drops results from older
 * requests.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.fragment.AlbumFragment;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareDetailFragment;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumHeaderItemView extends BaseRvItemView {
    private TextView tv_name;
    private TextView tv_count;
    private TextView tv_note;
    private TextView tv_update;
    private RelativeLayout rl_person;
    private RoundImageView iv_admin;
    private RoundImageView iv_person;
    private RoundImageView iv_face;
    private RoundImageView iv_more;
    private RoundImageView iv_add;
    private RelativeLayout rl_body;
    /**
     * Overlay over the member row, shown only while the owning fragment is editing.
     */
    private View view_person_mask;
    private RoundImageView iv_more_mask;
    private TextView tv_personCount;
    private RelativeLayout rl_more_mask;

    /**
     * File id of the face picture last requested for iv_face. setView compares against it to skip
     * reloading the same picture, and the load callback compares against it to drop results that
     * belong to an older request.
     */
    private String imagePath;

    /**
     * Typeface tv_count had when inflated, kept so a recycled view made bold by a finished album
     * can return to normal for an unfinished one.
     */
    private Typeface defaultTypeFace;

    public AlbumHeaderItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public AlbumHeaderItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_note = (TextView) view.findViewById(R.id.tv_note);
        tv_update = (TextView) view.findViewById(R.id.tv_update);
        rl_person = (RelativeLayout) view.findViewById(R.id.rl_person);
        iv_admin = (RoundImageView) view.findViewById(R.id.iv_admin);
        iv_person = (RoundImageView) view.findViewById(R.id.iv_person);
        iv_face = (RoundImageView) view.findViewById(R.id.iv_face);
        iv_more = (RoundImageView) view.findViewById(R.id.iv_more);
        iv_add = (RoundImageView) view.findViewById(R.id.iv_add);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        view_person_mask = view.findViewById(R.id.view_person_mask);
        iv_more_mask = (RoundImageView) view.findViewById(R.id.iv_more_mask);
        tv_personCount = (TextView) view.findViewById(R.id.tv_personCount);
        rl_more_mask = (RelativeLayout) view.findViewById(R.id.rl_more_mask);

        // The same getPx(15) radius goes to all five round member or badge views. The face picture
        // gets a separate dip2px(7) radius below.
        int personRadius = getPx(15);
        iv_admin.setRadius(personRadius);
        iv_person.setRadius(personRadius);
        iv_more.setRadius(personRadius);

        iv_add.setRadius(personRadius);
        iv_more_mask.setRadius(personRadius);

        int count = DensityUtil.dip2px(getContext(),7);
        iv_face.setRadius(count);
        // Face picture and member row start hidden; setView shows them only for person or share
        // albums.
        setVisibility(iv_face, View.GONE);
        setVisibility(rl_person, View.GONE);

        // In Android, setting even a null listener makes the view clickable, so while visible the
        // mask swallows taps meant for the member avatars beneath it.
        view_person_mask.setOnClickListener(null);
        // The margins are written into the existing params object in place; no setLayoutParams
        // call follows.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
        params.topMargin = getPx(94.5f);
        params.bottomMargin = getPx(91);

        // Captured before any bind can switch the count to bold.
        defaultTypeFace = tv_count.getTypeface();
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // Rows are recycled, so each bind first clears the text, colors and visibility left by the
        // previously bound album.
        tv_name.setText("");
        tv_count.setText("");
        tv_note.setText("");
        setDisableView();
        setVisibility(iv_face, View.GONE);
        setVisibility(rl_person, View.GONE);
        // Fallback shown when the album name fails StringUtil.isValid.
        String name = "未命名";

        if (getInfo() != null && getInfo().getData() != null) {
            final UiAlbumInfo uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            if (StringUtil.isValid(uiAlbumInfo.getName())) {
                name = uiAlbumInfo.getName();
            }
            adjustNameText(name);

            String note = uiAlbumInfo.getNote();
            if (StringUtil.isValid(note)) {
                tv_note.setText(note);
                tv_note.setVisibility(View.VISIBLE);
            } else {
                tv_note.setVisibility(View.GONE);
            }

            // Rename taps are wired only for person albums inside an AlbumFragment. The editing
            // check runs at tap time, so taps made while editing send nothing.
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON && getFragment() instanceof AlbumFragment) {
                final AlbumFragment albumFragment = ((AlbumFragment) getFragment());
                View.OnClickListener onRenameClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!albumFragment.isEditing()) {
                            getFragment().obtainMessage(5, null);
                        }
                    }
                };
                iv_face.setOnClickListener(onRenameClick);
                tv_name.setOnClickListener(onRenameClick);
                tv_note.setOnClickListener(onRenameClick);
            } else {
                // Cleared so a view recycled from a person album does not keep its rename
                // listeners.
                iv_face.setOnClickListener(null);
                tv_name.setOnClickListener(null);
                tv_note.setOnClickListener(null);
            }

            // Share albums fill the avatar slots in list order: index 0 in iv_admin, 1 in
            // iv_person, 2 in iv_more. More than three members adds the badge showing the full
            // total. For example, 5 members show the first three icons and a badge reading 5,
            // while 2 members show two icons and hide the rest.
            if (uiAlbumInfo.getType() == UiAlbumInfo.Type.SHARE) {
                if(uiAlbumInfo.getMembers() != null) {
                    int personCount = uiAlbumInfo.getMembers().size();
                    if (personCount == 0) {
                        setVisibility(iv_admin, View.GONE);
                        setVisibility(iv_person, View.GONE);
                        setVisibility(iv_more, View.GONE);
                        setVisibility(rl_more_mask, View.GONE);
                    } else if (personCount >= 1) {
                        setVisibility(iv_admin, View.VISIBLE);
                        PicUtil.setImage(getContext(), iv_admin, uiAlbumInfo.getMembers().get(0).getIcon());
                        if (personCount == 1) {
                            setVisibility(iv_person, View.GONE);
                            setVisibility(iv_more, View.GONE);
                            setVisibility(rl_more_mask, View.GONE);
                        } else if (personCount >= 2) {
                            setVisibility(iv_person, View.VISIBLE);
                            PicUtil.setImage(getContext(), iv_person, uiAlbumInfo.getMembers().get(1).getIcon());
                            if (personCount == 2) {
                                setVisibility(iv_more, View.GONE);
                                setVisibility(rl_more_mask, View.GONE);
                            } else {
                                setVisibility(iv_more, View.VISIBLE);
                                PicUtil.setImage(getContext(), iv_more, uiAlbumInfo.getMembers().get(2).getIcon());
                                if (personCount == 3) {
                                    setVisibility(rl_more_mask, View.GONE);
                                } else {
                                    setVisibility(rl_more_mask, View.VISIBLE);
                                    tv_personCount.setText("" + personCount);
                                }
                            }
                        }
                    }
                } else {
                    // A null member list hides every avatar slot, the same as an empty one.
                    setVisibility(iv_admin, View.GONE);
                    setVisibility(iv_person, View.GONE);
                    setVisibility(iv_more, View.GONE);
                    setVisibility(rl_more_mask, View.GONE);
                }

                // A zero or negative count leaves tv_count empty from the reset above.
                if (uiAlbumInfo.getCount() > 0) {
                    tv_count.setText(uiAlbumInfo.getCount() + "");
                }
                setVisibility(rl_person, View.VISIBLE);
            } else {
                // An unfinished non-share album shows the fixed status text in the original
                // typeface. A finished one shows its count, or nothing when zero, in bold.
                String count = "";
                if(!uiAlbumInfo.isFinish()){
                    count = "识别中";
                    tv_count.setTypeface(defaultTypeFace);
                }else {
                    if (uiAlbumInfo.getCount() > 0) {
                        count = uiAlbumInfo.getCount() + "";
                    }
                    setBoldTypeface(tv_count);
                }
                tv_count.setText(count);
                if (uiAlbumInfo.getType() == UiAlbumInfo.Type.PERSON) {
                    setVisibility(iv_face, View.VISIBLE);
                    // The same file id as the last request means the face is already loaded or
                    // loading, so the bind ends here. This return also skips the iv_add and member
                    // listener setup further down.
                    if (uiAlbumInfo.getImageFileId() != null && imagePath != null
                            && imagePath.equals(uiAlbumInfo.getImageFileId())) {
                        // 已经赋值过
                        logDebug("setView:return");
                        return;
                    }

                    // The id is recorded before the request and captured as requestId. A later
                    // bind for another album changes imagePath, so this callback then discards its
                    // result.
                    imagePath = uiAlbumInfo.getImageFileId();
                    final String requestId = imagePath;
                    // The default drawable appears at once so the previous album's face does not
                    // linger while the new one loads.
                    iv_face.setImageResource(R.drawable.bg_default_photo);
                    AlbumDataManager.getInstance().getUiMediaInfo(uiAlbumInfo.getImageFileId(),
                        new AlbumDataManager.IGetMediaInfoCallback() {
                            @Override
                            public void onFinish(boolean isSuccess, UiMediaInfo mediaInfo) {
                                if (!TextUtils.equals(requestId, imagePath)) {
                                    return;
                                }
                                // On success the picture is drawn from the file path, cropped by
                                // the cut range. A failed load or missing info falls back to the
                                // default drawable.
                                if (isSuccess && mediaInfo != null) {
                                    PicUtil.setImage(getContext(), iv_face, mediaInfo.getFilePath(),
                                            mediaInfo.getCutRange(), R.drawable.bg_default_photo);
                                } else {
                                    PicUtil.setImage(getContext(), iv_face, null, R.drawable.bg_default_photo);
                                }
                            }
                        });
                }
            }

            // A tap sends message 19 with the album id.
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().obtainMessage(19, uiAlbumInfo.getId());
                }
            });

            // All four avatar slots, including the count badge, start the member management screen
            // for this album from a scheme built from its id.
            View.OnClickListener onMemberClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().startActivity(SchemeUtil.getAlbumMemberManageScheme(uiAlbumInfo.getId()));
                }
            };
            iv_admin.setOnClickListener(onMemberClick);
            iv_person.setOnClickListener(onMemberClick);
            iv_more.setOnClickListener(onMemberClick);
            rl_more_mask.setOnClickListener(onMemberClick);
        } else {
            logDebug("setView:data = null");
        }
    }

    /**
     * Fits the name within getPx(200) pixels. If the full text is wider, characters are dropped
     * from the end one at a time, each time measuring the shortened text plus the ellipsis, until
     * it fits or the name is empty. For example, with a limit of 200 and a name measuring 230,
     * cutting continues until name plus ellipsis measures 200 or less.
     */
    private void adjustNameText(String name){
        int maxLength = getPx(200);
        float length = tv_name.getPaint().measureText(name);
        if(length > maxLength){
            do{
                name = name.substring(0,name.length()-1);
                length = tv_name.getPaint().measureText(name+"...");
            }while(name.length()!=0&&length>maxLength);
            tv_name.setText(name+"...");
        }else {
            tv_name.setText(name);
        }
    }

    /**
     * Editing state comes from whichever of the two fragment types owns the view; any other
     * fragment counts as not editing. While editing, all three texts turn colorC and the mask that
     * blocks member taps is shown.
     */
    private void setDisableView() {
        boolean isEdit = false;
        if(getFragment() instanceof AlbumFragment){
            if(((AlbumFragment) getFragment()).isEditing()){
                isEdit = true;
            }
        }else if(getFragment() instanceof AlbumShareDetailFragment){
            if(((AlbumShareDetailFragment) getFragment()).isEditing()){
                isEdit = true;
            }
        }

        if(isEdit){
            tv_name.setTextColor(getContext().getResources().getColor(R.color.colorC));
            tv_count.setTextColor(getContext().getResources().getColor(R.color.colorC));
            tv_note.setTextColor(getContext().getResources().getColor(R.color.colorC));
            view_person_mask.setVisibility(View.VISIBLE);
        }else {
            tv_name.setTextColor(getContext().getResources().getColor(R.color.colorText3));
            tv_count.setTextColor(getContext().getResources().getColor(R.color.colorText3));
            tv_note.setTextColor(getContext().getResources().getColor(R.color.colorText9));
            view_person_mask.setVisibility(View.GONE);
        }
    }

    /**
     * Attaching sends message 8 with false and detaching sends it with true, so the fragment is
     * told each time the header enters or leaves the attached views.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        getFragment().obtainMessage(8,false);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        getFragment().obtainMessage(8,true);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_share_header;
    }

    @Override
    protected String tag() {
        return "AlbumHeaderItemView";
    }
}
