/*
 * Adapts a list of BaseRvItemInfo entries to RecyclerView by building one item view per row
 * through reflection and passing binding and lifecycle events on to it. onCreateViewHolder looks
 * up the view class registered for the row's view type in RvViewManager, constructs it with either
 * the context or the fragment, and uses the holder that the view exposes. onBindViewHolder gives
 * each view its entry, its position and the list size, and records the view by position so
 * getItemView can find it later. Attach, detach and recycle callbacks reach the holder's view as
 * onAttached, onDetached and onRelease.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.viewholder.BaseRvViewHolder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class BaseRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "BaseRvAdapter";

    /**
     * Null when the adapter is built with the Context constructor; onCreateViewHolder uses this to
     * choose which item view constructor to call.
     */
    protected BaseFragment fragment;
    protected Context context;
    /**
     * Kept by reference, not copied, and read on every count, type and bind call, so changes made
     * through the caller's list show up here once the adapter is notified.
     */
    protected ArrayList<BaseRvItemInfo> infos;

    /**
     * Maps each bound position to the view last bound there. The weak references let recycled or
     * detached views be collected while their entries stay in the map.
     */
    private HashMap<Integer, WeakReference<BaseRvItemView>> views = new HashMap<>();

    public BaseRvAdapter(Context context, ArrayList<BaseRvItemInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    public BaseRvAdapter(BaseFragment fragment, ArrayList<BaseRvItemInfo> infos) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.infos = infos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QiyiLog.d(TAG,"onCreateViewHolder:viewType = "+viewType);
        RecyclerView.ViewHolder viewHolder = null;
        // If no class is registered for the type, the holder stays null and only an error is
        // logged. If construction fails, an exception carrying the cause is thrown.
        Class viewClass = RvViewManager.getInstance().getViewClass(viewType);
        if (viewClass != null) {
            try {
                BaseRvItemView view;
                // Without a fragment the view class must declare a (Context, ViewGroup)
                // constructor, and with one a (BaseRvFragment, ViewGroup) constructor. In the
                // second case the fragment must be a BaseRvFragment at runtime, or newInstance
                // throws.
                if (fragment == null) {
                    Constructor<BaseRvItemView> constructor = viewClass.getDeclaredConstructor(Context.class, ViewGroup.class);
                    constructor.setAccessible(true);
                    view = constructor.newInstance(context, parent);
                } else {
                    Constructor<BaseRvItemView> constructor = viewClass.getDeclaredConstructor(BaseRvFragment.class, ViewGroup.class);
                    constructor.setAccessible(true);
                    view = constructor.newInstance(fragment, parent);
                }

                // The item view supplies its own holder; a null holder falls through to the log
                // check below.
                viewHolder = view.getViewHolder();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("Cannot create item view for viewType " + viewType, e);
            }
        }
        if (viewHolder == null) {
            QiyiLog.e(TAG, "viewHolder = null");
        }
        // The cast requires the view's holder to be a BaseRvViewHolder; the bind and lifecycle
        // methods below cast the same way.
        return (BaseRvViewHolder) viewHolder;
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QiyiLog.d(TAG, "onBindViewHolder:position = " + position);
        if (holder == null) {
            QiyiLog.e(TAG, "onBindViewHolder holder==null");
            return;
        }
        if (infos == null) {
            QiyiLog.e(TAG, "onBindViewHolder infos==null");
            return;
        }
        BaseRvViewHolder baseRvViewHolder = ((BaseRvViewHolder) holder);
        // Position is used directly as an index into infos, so the list must not have shrunk since
        // RecyclerView last read getItemCount.
        BaseRvItemInfo info = infos.get(position);
        BaseRvItemView baseView = baseRvViewHolder.getBaseView();

        baseView.updateView(infos.size(), position, info);
        baseView.setTag(position);
        // Overwrites any earlier entry for this position. Entries are not removed on recycle, so
        // the map keeps one entry for each position ever bound, and a reference only empties when
        // its view is collected.
        views.put(position,new WeakReference<>(baseView));

        QiyiLog.d(TAG, "onBindViewHolder:viewName = " + baseView.getClass().getSimpleName());
    }

    /**
     * Returns the view most recently bound to the position, or null if none was bound there or it
     * has been collected. Example: after positions 0 to 4 are bound, getItemView(2) returns that
     * view while it is still reachable, and getItemView(9) returns null.
     */
    public BaseRvItemView getItemView(int position){
        if (!views.containsKey(position)){
            return null;
        }
        WeakReference<BaseRvItemView> weakReference = views.get(position);

        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        }
        return null;

    }

    @Override
    public int getItemCount() {
        return infos != null ? infos.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for positions past the end or when there is no list; for example, with three
        // entries, position 3 gives -1.
        return infos != null && infos.size() > position ? infos.get(position).getViewType() : -1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder == null) return;
        QiyiLog.d(TAG, "onViewAttachedToWindow:holder.getItemViewType = " + holder.getItemViewType());
        BaseRvViewHolder baseRvViewHolder = ((BaseRvViewHolder) holder);
        baseRvViewHolder.getBaseView().onAttached();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        QiyiLog.d(TAG, "onAttachedToRecyclerView（）");
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        QiyiLog.d(TAG, "onDetachedFromRecyclerView（）");
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder == null) return;
        QiyiLog.d(TAG, "onViewDetachedFromWindow:holder.getItemViewType = " + holder.getItemViewType());
        BaseRvViewHolder baseRvViewHolder = ((BaseRvViewHolder) holder);
        baseRvViewHolder.getBaseView().onDetached();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder == null) return;
        QiyiLog.d(TAG, "onViewRecycled:holder.getItemViewType = " + holder.getItemViewType());
        BaseRvViewHolder baseRvViewHolder = ((BaseRvViewHolder) holder);
        baseRvViewHolder.getBaseView().onRelease();
    }

    /**
     * 判断该位置的item是否悬浮
     *
     * @param itemPosition item的位置
     * @return 该位置的item是否悬浮
     */
    public boolean isFloatingPosition(int itemPosition) {
        // Positions at or past the end, or a missing list, count as not floating.
        if (infos != null && itemPosition < infos.size()) {
            return infos.get(itemPosition).isFloating();
        }
        return false;
    }
}
