/*
 * Pools the views shown on media detail pages, keeping one pool per view type. Construction
 * registers a view class for each type, then pre-builds two instances per type through reflection
 * and stores them as soft references in per-type deques. getView takes the first pooled view, or
 * builds a new one when the pool is empty or the reference was cleared. recycleView strips
 * listeners and puts the view back at the end. A separate per-type map from page position to view
 * lets callers find the view currently bound to a position.
 */
package com.iqiyi.lemon.ui.browsepage.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.iqiyi.lemon.ui.localalbum.view.MediaDetailImageView;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailReviewView;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailSlideHintView;
import com.iqiyi.lemon.ui.localalbum.view.SimpleVideoView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class MediaDetailViewManager {
    private static MediaDetailViewManager instance = null;

    private Context context = null;
    private HashMap<Integer, MediaDetailViewInfo> viewInfoMap;
    /**
     * Indexed by view type constant. Each deque holds soft references, so the garbage collector
     * may clear pooled views under memory pressure.
     */
    private List<LinkedBlockingDeque<SoftReference<View>>> viewCacheList;
    /**
     * Indexed by view type; each map ties a page position to the view currently bound there.
     */
    protected List<Map<Integer, View>> viewMapList;

    private final static int VIEW_CACHE_LENGTH = 2;

    /**
     * Each call builds a fresh manager with its own pools and maps, so views are not shared
     * between managers.
     */
    public static MediaDetailViewManager createMediaDetailViewManager(Context context) {
        return new MediaDetailViewManager(context);
    }

    /**
     * Order matters: view classes must be registered before the cache is filled, because
     * createView looks them up. Without registration, every pre-built entry would be null.
     */
    private MediaDetailViewManager(Context context) {
        this.context = context;
        registerViews();
        initViewCache();
        initViewMapList();
    }

    /**
     * The type constants double as list indices: image 0, video 1, review 2 and slide hint 3, with
     * VIEW_COUNT 4 sizing the pools and maps. NONE marks an unrecognised view.
     */
    public class MediaDetailViewType {
        public static final int VIEW_IMAGE = 0x0000;
        public static final int VIEW_VIDEO = VIEW_IMAGE + 0x0001;
        public static final int VIEW_REVIEW = VIEW_VIDEO + 0x0001;
        public static final int VIEW_SLIDE_HINT = VIEW_REVIEW + 0x0001;
        public static final int VIEW_COUNT = VIEW_SLIDE_HINT + 0x0001;

        public static final int NONE = -1;
    }

    private void registerViews() {
        viewInfoMap = new HashMap<>();

        MediaDetailViewInfo imageViewInfo = new MediaDetailViewInfo(MediaDetailImageView.class);
        viewInfoMap.put(MediaDetailViewType.VIEW_IMAGE, imageViewInfo);

        MediaDetailViewInfo videoViewInfo = new MediaDetailViewInfo(SimpleVideoView.class);
        viewInfoMap.put(MediaDetailViewType.VIEW_VIDEO, videoViewInfo);

        MediaDetailViewInfo reViewInfo = new MediaDetailViewInfo(MediaDetailReviewView.class);
        viewInfoMap.put(MediaDetailViewType.VIEW_REVIEW, reViewInfo);

        MediaDetailViewInfo slideHintViewInfo = new MediaDetailViewInfo(MediaDetailSlideHintView.class);
        viewInfoMap.put(MediaDetailViewType.VIEW_SLIDE_HINT, slideHintViewInfo);
    }

    /**
     * With four types and a cache length of two, construction builds eight views up front.
     */
    private void initViewCache() {
        viewCacheList = new ArrayList<LinkedBlockingDeque<SoftReference<View>>>();
        for(int i = 0; i < MediaDetailViewType.VIEW_COUNT; i++){
            LinkedBlockingDeque viewCache = new LinkedBlockingDeque<SoftReference<View>>();
            viewCacheList.add(viewCache);
        }

        for(int i = 0; i < MediaDetailViewType.VIEW_COUNT; i++){
            LinkedBlockingDeque<SoftReference<View>> viewCache = viewCacheList.get(i);
            for (int j = 0; j < VIEW_CACHE_LENGTH; j++) {
                View view = createView(context, i);
                SoftReference<View> softView = new SoftReference<View>(view);
                viewCache.addLast(softView);
            }
        }
    }

    /**
     * The registered class needs a constructor taking only a Context. Any failure, including an
     * unregistered type whose class is null, is caught and printed, and null is returned.
     */
    private View createView(Context context, int viewType) {
        View view = null;
        Class clazz = getViewClass(viewType);

        try {
            Constructor c = clazz.getDeclaredConstructor(Context.class);
            c.setAccessible(true);
            view = (View) c.newInstance(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    public class MediaDetailViewInfo {
        private Class viewClass;

        public MediaDetailViewInfo(Class viewClass) {
            setViewClass(viewClass);
        }

        public Class getViewClass() {
            return viewClass;
        }

        public void setViewClass(Class viewClass) {
            this.viewClass = viewClass;
        }
    }

    public Class getViewClass(int viewType) {
        Class viewClass = null;
        if (viewInfoMap != null && viewInfoMap.containsKey(viewType)) {
            MediaDetailViewInfo viewInfo = viewInfoMap.get(viewType);
            viewClass = viewInfo.getViewClass();
        }
        return viewClass;
    }

    /**
     * viewType must be between 0 and VIEW_COUNT - 1, or the list lookup throws. The result can
     * still be null if reflective construction fails.
     */
    public View getView(int viewType) {
        LinkedBlockingDeque<SoftReference<View>> viewCache = viewCacheList.get(viewType);
        View view = null;
        SoftReference<View> softView = viewCache.pollFirst();
        if (softView != null) {
            view = softView.get();
        }

        if (view == null) {
            view = createView(context, viewType);
        }

        return view;
    }

    /**
     * Clears the type-specific listeners so a reused view does not fire callbacks set by its
     * previous user. The view must be one of the four registered kinds, since a NONE type would
     * index the list at -1 and throw. Recycled views are appended with no size limit, so a pool
     * can grow beyond its initial two.
     */
    public void recycleView(View view) {
        if (view != null) {
            int viewType = getViewType(view);
            LinkedBlockingDeque<SoftReference<View>> viewCache = viewCacheList.get(viewType);
            if(viewType == MediaDetailViewType.VIEW_IMAGE){
                MediaDetailImageView imageView = (MediaDetailImageView) view;
                imageView.setOnUIVisibleListener(null);
                imageView.setGestureDownLoosenListener(null);
            } else if (viewType == MediaDetailViewType.VIEW_VIDEO) {
                SimpleVideoView videoView = (SimpleVideoView) view;
                videoView.setOnUIVisibleListener(null);
            } else if (viewType == MediaDetailViewType.VIEW_REVIEW) {
                MediaDetailReviewView reViewView = (MediaDetailReviewView) view;
                reViewView.setOnClickListener(null);
            } else if (viewType == MediaDetailViewType.VIEW_SLIDE_HINT) {
                MediaDetailSlideHintView slideHintView = (MediaDetailSlideHintView)view;
                slideHintView.setOnClickListener(null);
            }
            SoftReference<View> softView = new SoftReference<View>(view);
            viewCache.addLast(softView);
        }
    }

    private void initViewMapList() {
        viewMapList = new ArrayList<Map<Integer, View>>();
        for(int i = 0; i < MediaDetailViewType.VIEW_COUNT; i++){
            Map<Integer, View> viewMap = new HashMap<Integer, View>();
            viewMapList.add(viewMap);
        }
    }

    /**
     * Moves a view to a new position by searching the type's map for that exact view instance,
     * removing its old key, then storing it under the given position. For example, a view mapped
     * at 3 and updated to 5 leaves only key 5, and any other view already at 5 is replaced.
     */
    public void updateViewMap(int viewType, int position, View view) {
        Map<Integer, View> viewMap = viewMapList.get(viewType);
        Integer oldPosition = new Integer(-1);
        for (Map.Entry<Integer,View> entry : viewMap.entrySet()) {
            if(entry.getValue() == view){
                oldPosition = entry.getKey();
                break;
            }
        }
        // The Integer is unboxed for this comparison, so the -1 sentinel means the view was not
        // found in the map.
        if(oldPosition != -1)
            viewMap.remove(oldPosition);
        viewMap.put(position, view);
    }

    /**
     * Returns null when no view is bound at that position.
     */
    public View getViewFromViewMap(int viewType, int position) {
        return viewMapList.get(viewType).get(position);
    }

    /**
     * The checks run in order and the first match wins, so any ImageView instance, not only a
     * MediaDetailImageView, is classified as an image. Every other unmatched view gets NONE.
     */
    public int getViewType(View view) {
        int viewType = MediaDetailViewType.NONE;
        if (view instanceof ImageView) {
            viewType = MediaDetailViewType.VIEW_IMAGE;
        } else if (view instanceof SimpleVideoView) {
            viewType = MediaDetailViewType.VIEW_VIDEO;
        } else if (view instanceof MediaDetailReviewView) {
            viewType = MediaDetailViewType.VIEW_REVIEW;
        } else if (view instanceof MediaDetailSlideHintView) {
            viewType = MediaDetailViewType.VIEW_SLIDE_HINT;
        }
        return viewType;
    }
}
