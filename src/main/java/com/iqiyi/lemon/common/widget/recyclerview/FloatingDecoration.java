/*
 * Draws a sticky section header over a RecyclerView whose adapter is a BaseRvAdapter. Each
 * onDrawOver searches back from the first visible child for the nearest floating position, creates
 * and binds a fresh holder for it, and measures it when needed. It then draws the header at the
 * top, pushed up when the next floating item approaches. The drawn area and position are stored on
 * each pass and exposed to callers through IFloatingDecoration.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iqiyi.lemon.common.QiyiLog;

public class FloatingDecoration extends RecyclerView.ItemDecoration implements IFloatingDecoration {

    /**
     * Header area in the parent's coordinates; null when the last pass drew no header.
     */
    private Rect mFloatingRect = null;
    /**
     * -1 until the first pass, and whenever no floating position lies at or above the first
     * visible child.
     */
    private int mFloatingPosition = -1;


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Returning here leaves both stored fields as they were on the previous pass.
        if (!(parent.getAdapter() instanceof BaseRvAdapter) || parent.getChildCount() <= 0) {
            return;
        }

        BaseRvAdapter adapter = (BaseRvAdapter) parent.getAdapter();
        // If the first child has no adapter position, getChildAdapterPosition returns -1 and the
        // backward search finds nothing.
        int firstAdapterPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        int floatingPosition = getFloatingViewPosition(firstAdapterPosition, adapter);
        mFloatingPosition = floatingPosition;

        logDebug("onDrawOver:firstAdapterPosition = " + firstAdapterPosition + ",floatingPosition = " + floatingPosition);
        if (floatingPosition != -1) {
            // A new holder is created on every draw rather than taken from the RecyclerView's
            // pool; it is never attached, only drawn onto the canvas.
            RecyclerView.ViewHolder sectionViewHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(floatingPosition));
            adapter.onBindViewHolder(sectionViewHolder, floatingPosition);
            View floatingView = sectionViewHolder.itemView;
            ensureFloatingViewLayout(floatingView, parent);


            // For each visible floating item whose top lies strictly between 0 and the header
            // height, the offset becomes top minus height. With a 100 px header and a section at
            // top 40, the offset is -60, so the header's bottom meets that section. The last
            // matching child wins.
            int sectionPinOffset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (adapter.isFloatingPosition(parent.getChildAdapterPosition(parent.getChildAt(i)))) {

                    int sectionTop = parent.getChildAt(i).getTop();
                    int nextSectionHeight = floatingView.getHeight();
                    if (sectionTop < nextSectionHeight && sectionTop > 0) {
                        sectionPinOffset = sectionTop - nextSectionHeight;
                    }
                }
            }
            logDebug("onDrawOver: sectionPinOffset  = " + sectionPinOffset);
            int save = c.save();

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) floatingView.getLayoutParams();
            if (layoutParams != null) {
                // Shifts right by the left margin and up by the pin offset, since the header view
                // itself was laid out at 0,0.
                c.translate(layoutParams.leftMargin, sectionPinOffset);
            } else {
                throw new NullPointerException(tag());
            }

            // Clips to the header height in the translated coordinates, so nothing below its
            // bottom is painted.
            c.clipRect(0, 0, parent.getWidth(), floatingView.getMeasuredHeight());

            logDebug("onDrawOver: parent.getWidth()  = " + parent.getWidth() + ",floatingView.getMeasuredHeight() =" + floatingView.getMeasuredHeight());
            // A solid background is set on every draw so the rows beneath do not show through.
            floatingView.setBackgroundColor(Color.parseColor("#ffffff"));
            floatingView.draw(c);
            c.restoreToCount(save);

            if (mFloatingRect == null) {
                mFloatingRect = new Rect();
            }
            // Height is reduced by the offset, so in the example above the rect is 40 px tall, the
            // part still visible.
            mFloatingRect.set(0, 0, parent.getWidth(), floatingView.getMeasuredHeight() + sectionPinOffset);
        }else{
            mFloatingRect = null;
        }
    }

    /**
     * Searches backward, including the start position; a start of -1 skips the loop.
     */
    private int getFloatingViewPosition(int firstAdapterPosition, BaseRvAdapter adapter) {
        for (int adapterPosition = firstAdapterPosition; adapterPosition >= 0; adapterPosition--) {
            if (adapter.isFloatingPosition(adapterPosition)) {
                return adapterPosition;
            }
        }
        return -1;
    }

    private int getNextFloatingViewPosition(int currentPosition, BaseRvAdapter adapter) {
        for (int adapterPosition = currentPosition; adapterPosition < adapter.getItemCount(); adapterPosition++) {
            if (adapter.isFloatingPosition(adapterPosition)) {
                return adapterPosition;
            }
        }
        return -1;
    }

    private void ensureFloatingViewLayout(View sectionView, RecyclerView parent) {
        if (sectionView.isLayoutRequested()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) sectionView.getLayoutParams();
            if (layoutParams == null) {
                logDebug("ensurePinnedHeaderViewLayout:layoutParams = null");
                throw new NullPointerException(tag());
            }


            // Exact width is the parent's measured width minus both horizontal margins, e.g. 1080
            // - 16 - 16 = 1048.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth() - layoutParams.leftMargin - layoutParams.rightMargin, View.MeasureSpec.EXACTLY);
            int heightSpec;

            // A positive fixed height is used exactly; other values, such as the wrap or match
            // constants, let the view measure its own height.
            if (layoutParams.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            sectionView.measure(widthSpec, heightSpec);
            sectionView.layout(0, 0, sectionView.getMeasuredWidth(), sectionView.getMeasuredHeight());
        }
    }


    /**
     * No offsets are added: the header overlays rows instead of reserving space above them.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    }



    @Override
    public Rect getFloatingRect() {
        return mFloatingRect;
    }

    @Override
    public int getFloatingPosition() {
        return mFloatingPosition;
    }

    private void logDebug(String msg) {
        QiyiLog.d(tag(), msg);
    }

    private String tag() {
        return "FloatingDecoration";
    }


}
