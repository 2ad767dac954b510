/*
 * Draws one choice in a list of album types. setView copies the name, description and icon from
 * the bound AlbumTypeInfo, and a tap on the row reports the row's adapter position to the fragment
 * as REQUEST_CODE_ITEM_CLICK. The fields and onViewClick are protected, so subclasses can reuse
 * the binding and change what a tap does.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.AlbumTypeInfo;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

public class AlbumTypeSelectItemView extends BaseRvItemView {
    protected TextView albumTypeDesc;
    protected TextView albumTypeName;
    protected ImageView albumCreateIcon;
    public AlbumTypeSelectItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }
    public AlbumTypeSelectItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View convertView) {
        albumTypeDesc = (TextView)convertView.findViewById(R.id.tv_album_type_desc);
        albumTypeName = (TextView)convertView.findViewById(R.id.tv_album_name);
        albumCreateIcon = (ImageView)convertView.findViewById(R.id.iv_album_type_icon);
        RoundImageView roundImageView = (RoundImageView)convertView.findViewById(R.id.iv_album_type_icon_bg);
        // This radius comes from UiUtil.dip2px with the application instance rather than getPx. It
        // gives 10 dp to the third corner value only.
        roundImageView.setRadius(0,0,UiUtil.dip2px(LemonApplication.getInstance(),10),0);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onViewClick so that a subclass override changes the tap behaviour.
                onViewClick();
            }
        });
    }

    @Override
    protected void setView() {
        // There is no null check here, so the bound info must be non-null and hold an
        // AlbumTypeInfo.
        AlbumTypeInfo info = getAlbumTypeInfo();
        albumTypeDesc.setText(info.getAlbumTypeDesc());
        albumTypeName.setText(info.getAlbumTypeName());
        // A non-empty icon URL wins and is loaded with 0 as the placeholder. Without a URL, type 1
        // and type 0 get bundled drawables. Any other type leaves the ImageView as it was.
        if(!StringUtil.isEmpty(info.getAlbumTypeIcon())){
            PicUtil.setImage(getContext(),albumCreateIcon,info.getAlbumTypeIcon(),0);
        }else if(info.getAlbumType() == 1){
            albumCreateIcon.setImageResource(R.drawable.album_type_select_class);
        }else if(info.getAlbumType() == 0){
            albumCreateIcon.setImageResource(R.drawable.album_type_select_group);
        }
    }

    protected void onViewClick(){
        // The position is boxed as an Integer so the fragment can map the message back to a list
        // entry.
        getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK,Integer.valueOf(getPosition()));
    }

    private AlbumTypeInfo getAlbumTypeInfo(){
        return (AlbumTypeInfo)getInfo().getData();
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_create_album_type_select;
    }

    @Override
    protected String tag() {
        return "AlbumTypeSelectItemView";
    }
}
