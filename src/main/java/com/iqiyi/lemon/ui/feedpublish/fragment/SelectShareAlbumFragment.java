/*
 * Lists the user's shared albums so one can be chosen as the target of a new feed post. Choosing
 * one stores its id in FeedPublishManager and opens the system media picker. An AlbumCreatedEvent
 * from the create-album flow takes the same path. Albums come from the server through
 * SharedAlbumDataManager and are then read from its cache. Albums without a cover image get a
 * second request that fills the image into the shared list item and refreshes that row. The
 * fragment stays registered on EventBus from onCreate to onDestroy, so the cancel and
 * album-created events reach it during that time.
 */
package com.iqiyi.lemon.ui.feedpublish.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.feedpublish.FeedPublishManager;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.SchemeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectShareAlbumFragment extends BaseFragment {
    private View btnNewAlbum;
    private View btnNewAlbum2;
    private View btnBack;
    private RecyclerView recyclerView;
    /**
     * groupExit holds the views for the non-empty album list and groupNone holds the empty state;
     * the code always sets one VISIBLE and the other GONE.
     */
    private Group groupExit;
    private Group groupNone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for the two @Subscribe handlers below. It is paired with
        // unregister in onDestroy, so the bus holds no reference to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(Events.CancelFeedPublishEvent event) {
        finishActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumCreated(Events.AlbumCreatedEvent event) {
        onAlbumSelected(event.albumId);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_select_share_album;
    }

    @Override
    protected String tag() {
        return "SelectShareAlbumFragment";
    }

    @Override
    protected String getStatisticPage() {
        return "choicealbum";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {

        btnNewAlbum = view.findViewById(R.id.select_share_album_btn_newalbum);
        btnNewAlbum2 = view.findViewById(R.id.select_share_album_btn_none_newalbum);
        btnBack = view.findViewById(R.id.select_share_album_btn_back);
        recyclerView = view.findViewById(R.id.select_share_album_rv);
        groupExit = view.findViewById(R.id.select_share_album_group_exist);
        groupNone = view.findViewById(R.id.select_share_album_group_none);
        // The list state is shown by default; the server callback switches to the empty state when
        // no albums come back.
        groupNone.setVisibility(View.GONE);
        groupExit.setVisibility(View.VISIBLE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // The header create button and the empty-state create button share this listener, so both
        // open the same scheme and record the same "creatalbum" click.
        View.OnClickListener createNewAlbumListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SchemeUtil.getAlbumCreateTypeSelectScheme(0));
                StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), "", "creatalbum");
            }
        };
        btnNewAlbum.setOnClickListener(createNewAlbumListener);
        btnNewAlbum2.setOnClickListener(createNewAlbumListener);

        // The callback ignores success and obj and reads the cache instead. If the request fails,
        // any albums already cached are still shown; a null or empty cache shows the empty state.
        SharedAlbumDataManager.getInstance().getAllAlbumsFromServer(this, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object obj) {
                // The request can finish after the activity is closing, and returning here avoids
                // touching views of a dead screen.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                List<UiAlbumInfo> albums = SharedAlbumDataManager.getInstance().getAllAlbumsFromCache();
                if (null != albums && albums.size() > 0) {
                    initAlbumList(albums);
                } else {
                    groupNone.setVisibility(View.VISIBLE);
                    groupExit.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * The per-album requests are started before the adapter is set, and their results are written
     * into the same UiAlbumInfo objects the adapter reads. A later notifyItemChanged therefore
     * redraws the row with the new image.
     */
    private void initAlbumList(final List<UiAlbumInfo> datas) {

        for (int i = 0; i < datas.size(); i++) {
            final UiAlbumInfo albumInfo = datas.get(i);
            // A null or empty image starts a fetch of that album alone. pos is captured so that,
            // for example, a result for the album at index 3 refreshes row 3 only.
            if (TextUtils.isEmpty(albumInfo.getImage())) {
                final int pos = i;
                SharedAlbumDataManager.getInstance().getAlbumByIdFromServer(this, albumInfo.getId(), new SharedAlbumDataManager.AlbumShareCallback() {
                    @Override
                    public void onFinish(boolean success, Object obj) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (success && obj instanceof UiAlbumInfo) {
                            UiAlbumInfo albumById = (UiAlbumInfo) obj;
                            // 更新图片地址
                            albumInfo.setImage(albumById.getImage());
                            recyclerView.getAdapter().notifyItemChanged(pos);
                        }
                    }
                });
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_select_share_album, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                UiAlbumInfo item = datas.get(position);
                MyViewHolder h = (MyViewHolder) holder;
                // When loading fails, Glide shows the default album drawable in place of the
                // cover.
                Glide.with(getContext()).load(item.getImage()).error(R.drawable.bg_default_album_photo).into(h.icon);
                h.name.setText(item.getName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is kept as a String and parsed here. An id that is not numeric
                        // makes Long.parseLong throw NumberFormatException.
                        String selectedAlbumId = datas.get(position).getId();
                        onAlbumSelected(Long.parseLong(selectedAlbumId));
                        StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), "", "selectalbum");
                    }
                });
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }

            class MyViewHolder extends RecyclerView.ViewHolder {
                final ImageView icon;
                final TextView name;

                public MyViewHolder(View itemView) {
                    super(itemView);
                    icon = itemView.findViewById(R.id.iv_icon);
                    name = itemView.findViewById(R.id.name);
                }
            }
        });
    }

    /**
     * Stores the chosen id in the FeedPublishManager singleton before launching the media picker
     * scheme, so the id is set by the time that screen starts.
     */
    private void onAlbumSelected(long albumId) {
        FeedPublishManager.getInstance().setSelectedAlbumId(albumId);
        startActivity(SchemeUtil.SELECT_SYSTEM_MEDIA_SCHEME);
    }
}
