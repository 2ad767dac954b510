/*
 * Adapter that shows a grid of MediaFile thumbnails and keeps an ordered selection of up to nine
 * positions in the inner SelectIndex. The constructor pre-selects entries whose paths match
 * FeedPublishManager's selected files. Tapping a tile either returns its path to the calling
 * SchemeActivity in single mode or hands lists to GenericBrowsePageDataManager and opens the media
 * detail page. When that page reports back, updateSelectedItem rebuilds the selection using
 * clickIndex, which was recorded on the way out. Count changes and chosen files are reported
 * through OnStatusChangedListener.
 */
package com.iqiyi.lemon.ui.feedpublish.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.ui.browsepage.manager.GenericBrowsePageDataManager;
import com.iqiyi.lemon.ui.feedpublish.FeedPublishManager;
import com.iqiyi.lemon.utils.SchemeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectSystemMediaAdapter extends RecyclerView.Adapter {

    /**
     * Selection state stores indexes into this list, so its order must stay fixed while selections
     * exist.
     */
    private final List<MediaFile> datas;
    private final SelectIndex selectIndex;
    //是否单独选择模式
    private final boolean sinaleMode;

    private final OnStatusChangedListener onStatusChangedListener;

    /**
     * Set by gotoMediaBrowsePage: -1 when the browse page was opened without tapping a tile,
     * otherwise the tapped position. updateSelectedItem reads it to decide how to interpret
     * incoming indexes.
     */
    private int clickIndex;

    public SelectSystemMediaAdapter(List<MediaFile> datas, boolean sinaleMode, OnStatusChangedListener onStatusChangedListener) {
        this.datas = datas;
        this.sinaleMode = sinaleMode;
        selectIndex = new SelectIndex();
        this.onStatusChangedListener = onStatusChangedListener;
        //匹配已经选好的
        for (MediaFile selectedFile : FeedPublishManager.getInstance().getSelectedMediaFiles()) {
            // Each previously selected file marks only the first entry with the same path. Matches
            // beyond nine are dropped because select returns false.
            for (int i = 0; i < datas.size(); i++) {
                MediaFile mediaFile = datas.get(i);
                if (TextUtils.equals(selectedFile.getFilePath(), mediaFile.getFilePath())){
                    // Per-item notifications are suppressed here; the single count report below
                    // covers the whole initial selection.
                    selectIndex.select(i,false);
                    break;
                }
            }
        }

        notifySelectCountChanged(selectIndex.count());
    }

    /**
     * 动态更新已经选择的媒体文件
     */
    public void updateSelectedItem(List<Integer> indexs){
        // An empty or null list leaves the current selection untouched.
        if (indexs == null || indexs.size()<=0){
            return;
        }
        // A valid clickIndex means the detail page was opened from a tile with the full list, so
        // incoming indexes are positions in datas.
        if (clickIndex >=0 && clickIndex<datas.size()){
            //点击进入详情才会进入这里
            MediaFile mediaFile = datas.get(clickIndex);
            //还需要判断是否是视频，是的话直接就返回上一个视频媒体文件
            if (mediaFile.isVideo() && selectIndex.count() <= 0){
                if (onStatusChangedListener!=null){
                    onStatusChangedListener.onMediaFileSelected(Arrays.asList(datas.get(clickIndex)));
                }
                return;
            }

            selectIndex.clear();
            for (Integer i : indexs) {
                selectIndex.select(i,false);
            }
            notifySelectCountChanged(indexs.size());
            notifyDataSetChanged();
            //通知上一个界面的也更新
            if (onStatusChangedListener!=null){
                onStatusChangedListener.onMediaFileSelected(getSelectedFiles());
            }
        }else {
            //传入的是已选列表中的位置，需映射回原来的位置
            int[] indexes = selectIndex.getIndexes();
            selectIndex.clear();

            for (Integer i : indexs) {
                if (i>=0 && i<indexes.length){
                    selectIndex.select(indexes[i],false);
                }

            }
            notifySelectCountChanged(indexs.size());
            notifyDataSetChanged();
            //通知上一个界面的也更新
            if (onStatusChangedListener!=null){
                onStatusChangedListener.onMediaFileSelected(getSelectedFiles());
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_system_media,null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        final MediaFile mediaFile = datas.get(position);
        // Glide loads the thumbnail straight from the file path.
        Glide.with(holder.itemView.getContext()).load(mediaFile.getFilePath()).into(myHolder.ivMedia);

        // Syncs the switch with the selection before the type-specific visibility below is
        // applied.
        myHolder.upateSwich(position);

        if (mediaFile.isGif()){
            myHolder.switchSelect.setVisibility(View.VISIBLE);
            myHolder.textView.setVisibility(View.VISIBLE);
            myHolder.textView.setText("动图");

            myHolder.itemView.setOnClickListener(null);

        }else if(mediaFile.isVideo()){
            myHolder.switchSelect.setVisibility(View.INVISIBLE);
            myHolder.textView.setVisibility(View.VISIBLE);
            // Duration is converted from a millisecond string by formatTime.
            myHolder.textView.setText(formatTime(mediaFile.getDuration()));

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectIndex.count()<=0 && onStatusChangedListener!=null){
                        onStatusChangedListener.onMediaFileSelected(Arrays.asList(mediaFile));
                    }
                }
            });
        }else {
            myHolder.switchSelect.setVisibility(View.VISIBLE);
            myHolder.textView.setVisibility(View.INVISIBLE);

            myHolder.itemView.setOnClickListener(null);
        }

        //处理单独选择模式
        if (sinaleMode){
            // In single mode the switch is removed from layout entirely, so tiles cannot be
            // multi-selected.
            myHolder.switchSelect.setVisibility(View.GONE);
        }

        //处理跳转页面
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Only a SchemeActivity host reacts to the tap; other contexts do nothing.
                if (context instanceof SchemeActivity){
                    SchemeActivity activity = (SchemeActivity) context;
                    //如果是单独选择模式，就直接返回去
                    if (sinaleMode){
                        Intent data = new Intent();
                        // The caller receives the tapped file's path under "hasSelect", and the
                        // activity closes with RESULT_OK.
                        data.putExtra("hasSelect",mediaFile.getFilePath());
                        activity.setResult(Activity.RESULT_OK,data);
                        activity.finish();

                        return;
                    }
                    //进入多选页面
                    gotoMediaBrowsePage(activity,position);
                }
            }
        });

    }
    /**
     * Entry point with no tapped tile; -1 makes the browse page start from the current selection.
     */
    public void gotoMediaBrowsePage(SchemeActivity activity){
        //进入多选页面
       gotoMediaBrowsePage(activity,-1);
    }

    private void gotoMediaBrowsePage(SchemeActivity activity,int clickPosition) {
        //进入多选页面
        List<MediaFile> selectedFiles = getSelectedFiles();

        // Goes to video-only mode only when nothing is selected, a tile was tapped, and that tile
        // is a video. For example, no selection and tapping video 5 gives true, while selection
        // [2] and tapping video 5 gives false.
        boolean toOnlyVideo = selectedFiles.size() == 0 && clickPosition >= 0 && datas.get(clickPosition).isVideo(); //进入纯视频选择页面
        boolean toMultipileMediaFile = !toOnlyVideo;//进入混合媒体选择页面

        // Stored so that updateSelectedItem can tell which mapping to use when results come back.
        clickIndex = clickPosition;//记录点哪一个

        if (toOnlyVideo){
            // selectedFiles is a fresh list from getSelectedFiles, so adding the video does not
            // change selectIndex. The browse list holds just that video, with nothing preselected.
            selectedFiles.add(datas.get(clickPosition));
            //进入只有视频的多选界面
            GenericBrowsePageDataManager.getInstance().setPublishMediaFileList(selectedFiles);
            GenericBrowsePageDataManager.getInstance().setSelectedPublishMediaFileList(new ArrayList<MediaFile>());

            activity.startActivity(SchemeUtil.getFeedPublishSelectMediaDetailScheme(0));
        }else if (toMultipileMediaFile){
            //进入混合媒体多选界面
            if (clickPosition<0){
                //直接点击下一步一定是只带着已经选的张
                GenericBrowsePageDataManager.getInstance().setPublishMediaFileList(selectedFiles);
            }else {
                //定位点击的图片
                GenericBrowsePageDataManager.getInstance().setPublishMediaFileList(datas);
            }

            GenericBrowsePageDataManager.getInstance().setSelectedPublishMediaFileList(selectedFiles);

            // With no tap, the page opens at 0 in the selected-only list. Otherwise clickPosition
            // indexes the full datas list passed above.
            activity.startActivity(SchemeUtil.getFeedPublishSelectMediaDetailScheme(clickPosition<0? 0:clickPosition));
        }
    }

    /**
     * Turns a millisecond string into mm:ss, or hh:mm:ss from one hour up. Leftover milliseconds
     * are truncated. For example, "3723000" gives 3723 s, which becomes 01:02:03, and "65000"
     * gives 01:05. A null or non-numeric value makes parseInt throw, and the method returns "".
     */
    private String formatTime(String times){
        try {
            int totalSeconds = Integer.parseInt(times)/ 1000;
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60 % 60;
            int hours = totalSeconds / 60 / 60;
            if (hours > 0) {
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format("%02d:%02d", minutes, seconds);
            }
        }catch (Exception e){
            return "";
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Files come back in selection order, not list order, because they follow SelectIndex's array.
     */
    public List<MediaFile> getSelectedFiles(){
        List<MediaFile> files = new ArrayList<>();
        for (int index : selectIndex.getIndexes()) {
            files.add(datas.get(index));
        }
        return files;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {


        public final ImageView ivMedia;
        public final Switch switchSelect;
        public final TextView textView;
        public final View mask;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivMedia = (ImageView) itemView.findViewById(R.id.iv_media);
            switchSelect = itemView.findViewById(R.id.switch_select);
            textView = itemView.findViewById(R.id.txt);
            mask = itemView.findViewById(R.id.mask);
            // The mask is shown on every tile regardless of selection.
            mask.setVisibility(View.VISIBLE);
        }

        /**
         * The listener is detached before setChecked so that restoring state on rebind does not
         * fire select or unselect. The label shows the 1-based selection order; for example, slot
         * 0 shows "1".
         */
        public void upateSwich(final int position){
            //处理显示
            switchSelect.setOnCheckedChangeListener(null);
            if (selectIndex.isSelect(position)){
                switchSelect.setChecked(true);
                switchSelect.setText(selectIndex.getIndex(position)+1+"");
            }else {
                switchSelect.setChecked(false);
                switchSelect.setText("");
            }
            switchSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        // When nine items are already selected, select rebinds this item, which
                        // unchecks the switch again, and a toast explains the limit.
                        if (!selectIndex.select(position)){
                            UiToast.makeText(buttonView.getContext(),R.string.select_media_cannot_choice_more).show();
                        }
                    }else {
                        // Removing an item renumbers the items after it; see unselect.
                        selectIndex.unselect(position);
                    }

                }
            });
        }
    }


    /**
     * Fixed array of selected positions packed from the front in selection order, with UNSELECT
     * filling the unused tail. count, getIndexes and unselect all depend on that packing.
     */
    class SelectIndex{
        private static final int UNSELECT = -1;
        /**
         * 最多选择9张
         */
        private static final int MAX_IMAGE_COUNT = 9;
        private final int[] indexes = new int[MAX_IMAGE_COUNT];

        SelectIndex(){
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = UNSELECT;
            }
        }

        /**
         * 将一个position放入到SelectIndex内维护
         * @return true 表示选择成功 false 表示选择失败
         */
        boolean select(int position){
            return select(position,true);
        }
        /**
         * Appends at slot count(). Even a refused select rebinds the item when notify is true, so
         * its switch reverts. Only a successful notified select reports count+1.
         */
        boolean select(int position,boolean notify){
            int count = count();
            if (count >= MAX_IMAGE_COUNT) {
                if (notify)notifyItemChanged(position);
                return false;
            }
            indexes[count] = position;
            if (notify){
                notifyItemChanged(position);
                notifySelectCountChanged(count+1);
            }
            return true;
        }

        void clear(){
            // No notifications are sent here; callers follow up with notifyDataSetChanged.
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = UNSELECT;
            }
        }

        /**
         * A position that is not present returns silently. Otherwise later entries shift left and
         * each moved item is rebound so its number updates. For example, [4,7,2] unselecting 7
         * rebinds 7 and 2 and leaves [4,2].
         */
        void unselect(int position){
            int size = count();
            int i = 0;
            for (; i < indexes.length; i++) {
                if (indexes[i] == position) {
                    break;
                }
            }
            if (i == indexes.length) {
                return;
            }

            for (; i < size - 1; i++) {
                notifyItemChanged(indexes[i]);
                indexes[i] = indexes[i + 1];
            }

            notifyItemChanged(indexes[i]);
            indexes[i] = UNSELECT;
            notifySelectCountChanged(count());
        }

        /**
         * 判断当前position是不是在被选择中
         */
        boolean isSelect(int position){
            // Linear scan over at most nine slots.
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == position){
                    return true;
                }
            }
            return false;
        }

        /**
         * 在SelectIndex中的位置
         * @return -1表示不存在的
         */
        int getIndex(int position){
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == position){
                    return i;
                }
            }
            return -1;
        }

        /**
         * 已选择的位置
         */
        int[] getIndexes() {
            int count = count();
            // Returns a copy of the used prefix, so callers cannot alter the internal array.
            int[] indexes = new int[count];
            System.arraycopy(this.indexes, 0, indexes, 0, count);
            return indexes;
        }
        /**
         * 一共放进来的位置数量
         */
        int count(){
            // The first UNSELECT slot equals the number selected, because entries stay packed; a
            // full array returns 9.
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == UNSELECT){
                    return i;
                }
            }
            return indexes.length;
        }
    }

    /**
     * The host receives count changes and the final list of chosen files through this interface.
     */
    public interface OnStatusChangedListener{
        void onSelectedCountChanged(int newCount);
        void onMediaFileSelected(List<MediaFile> mediaFiles);
    }
    /**
     * Safe to call without a listener; the report is simply skipped.
     */
    private void notifySelectCountChanged(int newCount){
        if (onStatusChangedListener!=null){
            onStatusChangedListener.onSelectedCountChanged(newCount);
        }
    }
}
