/*
 * Supplies server GIF templates to a RecyclerView and moves each row through not-downloaded,
 * downloading and downloaded states. The constructor asks GifTemplateService for the list
 * asynchronously, appends the results, then reapplies the initial selection once the fragment's
 * list has processed the change. Binding styles a row from selectedTemplateId and installs a click
 * action that starts a download or selects the template. It also loads the thumbnail, then the
 * preview, through callbacks checked against boundTemplates. A scroll listener pauses row GIFs
 * while the list moves, and selection changes are pushed back to GifRecordFragment as template
 * item and id.
 */
package com.iqiyi.lemon.ui.gifrecord.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.giftemplate.GifTemplate;
import com.iqiyi.lemon.service.giftemplate.GifTemplateService;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.giftemplate.SimpleGifTemplateDownloadListener;
import com.iqiyi.lemon.service.netstate.NetstateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class ServerTemplateAdapter extends RecyclerView.Adapter {

    /**
     * Set only while the adapter is attached; binding skips centering when it is null.
     */
    private RecyclerView recyclerView;

    private final GifRecordFragment gifRecordFragment;

    /**
     * True while the list is not idle; rows bound during a scroll start with their GIF paused.
     */
    private boolean isScrolling = false;

    private final List<GifTemplate> datas;

    /**
     * Holder to the template it was last bound to. Async image callbacks compare against this, so
     * a result for a template the holder no longer shows is dropped. Weak keys let discarded
     * holders be collected.
     */
    private final Map<RecyclerView.ViewHolder, GifTemplate> boundTemplates = new WeakHashMap<>();

    /**
     * Rows read this only at bind time, so changing it needs notifyItemChanged on both the old and
     * the new row to update the highlight.
     */
    private int selectedTemplateId;

    public ServerTemplateAdapter(GifRecordFragment gifRecordFragment, int selectedTemplateId) {
        this.gifRecordFragment = gifRecordFragment;
        this.datas = new ArrayList<>();
        this.selectedTemplateId = selectedTemplateId;

        // The list starts empty, so getItemCount is 0 until this callback appends the service's
        // results.
        GifTemplateService.getInstance().getTemplates(new ResultCallback<List<GifTemplate>>() {
            @Override
            public void onResult(List<GifTemplate> datas) {
                ServerTemplateAdapter.this.datas.addAll(datas);
                notifyDataSetChanged();
                // Posted so the lookup and scroll run after the list has handled
                // notifyDataSetChanged; it passes the constructor's argument, not the field.
                gifRecordFragment.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        setSelectedTemplateId(selectedTemplateId);
                    }
                });
            }
        }, true);
    }

    /**
     * Stores the id, then on the first match pushes that template's item and id to the fragment
     * and scrolls to it. An id not in datas is still stored but nothing is pushed. No row is
     * rebound here.
     */
    public void setSelectedTemplateId(int selectedTemplateId) {
        this.selectedTemplateId = selectedTemplateId;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == selectedTemplateId) {
                gifRecordFragment.setTemplateItem(datas.get(i).getTemplateItem());
                gifRecordFragment.setTemplateId(selectedTemplateId);
                gifRecordFragment.recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Dragging and settling both count as scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                setGifPlayPause(recyclerView, !isScrolling);
            }

            // Only visible children are changed; rows bound later read isScrolling in
            // onBindViewHolder instead.
            private void setGifPlayPause(RecyclerView recyclerView, boolean isPlay) {
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RecyclerView.ViewHolder viewHolder =
                            recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (viewHolder instanceof TemplateViewHolder) {
                        ((TemplateViewHolder) viewHolder).setGifPlayPause(isPlay);
                    }
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so later binds and posted centering runnables leave the detached list alone.
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(gifRecordFragment.getContext()).
                inflate(R.layout.item_camera_gif_template, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GifTemplate gifTemplate = datas.get(position);
        final int color = 0xFF666666;
        final int colorSelected = 0xFF06EFD6;
        final boolean selected = gifTemplate.getId() == selectedTemplateId;
        final TemplateViewHolder vh = (TemplateViewHolder) holder;
        // Drops the animation listeners of a previous bind, so an old row's repeat handler cannot
        // swap the animation of the row now shown.
        vh.lottieView.removeAllAnimatorListeners();
        // Recorded before the image callbacks below are added, because each of them checks this
        // entry.
        boundTemplates.put(vh, gifTemplate);
        vh.textView.setText(gifTemplate.getName());
        vh.textView.setTextColor(selected ? colorSelected : color);
        vh.textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        vh.indicator.setVisibility(selected ? View.VISIBLE : View.GONE);

        GifTemplate.DownloadStatus downloadStatus = gifTemplate.getDownloadStatus();
        // Not downloaded: shows the download icon and only the thumbnail, and a click starts the
        // download.
        if (downloadStatus == GifTemplate.DownloadStatus.NotDownload) {
            vh.lottieView.setVisibility(View.VISIBLE);
            vh.lottieView.setImageResource(R.drawable.btn_download);
            gifTemplate.addThumbnailUriCallback(new ResultCallback<Uri>() {
                @Override
                public void onResult(Uri data) {
                    if (boundTemplates.get(vh) == gifTemplate) {
                        vh.setImageURI(data);
                    }
                }
            });
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity) v.getContext();
                    // The download steps run inside the runnable handed to
                    // checkNetCanDownloadUpload, while the load statistic below is sent on every
                    // click.
                    NetstateService.checkNetCanDownloadUpload(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Both outcomes rebind the bound position so the row shows the new
                            // state.
                            gifTemplate.addDownloadListener(new SimpleGifTemplateDownloadListener() {
                                @Override
                                public void onSuccess(GifTemplate gifTemplate, Uri uri) {
                                    // The row at this position refreshes, whichever holder now
                                    // shows it. The rebind then picks up the new download
                                    // status.
                                    notifyItemChanged(position);
                                }

                                @Override
                                public void onError(GifTemplate gifTemplate) {
                                    notifyItemChanged(position);
                                }
                            });
                            gifTemplate.startDownload();
                            vh.lottieView.setVisibility(View.VISIBLE);
                            // The first download animation plays once; its repeat handler below
                            // switches to the second one.
                            vh.lottieView.setAnimation(R.raw.gif_template_download1);
                            vh.lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                    // Switches only if the holder still shows this position.
                                    // Removing the listeners first means the switch happens once.
                                    if (vh.getAdapterPosition() == position) {
                                        vh.lottieView.removeAllAnimatorListeners();
                                        vh.lottieView.setAnimation(R.raw.gif_template_download2);
                                        vh.lottieView.setProgress(0);
                                        vh.lottieView.playAnimation();
                                    }
                                }
                            });
                            vh.lottieView.setProgress(0);
                            vh.lottieView.playAnimation();
                        }
                    });
                    gifRecordFragment.sendGifLoadStatistic(gifTemplate.getId());
                }
            });
        } else if (downloadStatus == GifTemplate.DownloadStatus.Downloading) {
            vh.lottieView.setVisibility(View.VISIBLE);
            vh.lottieView.setAnimation(R.raw.gif_template_download2);
            vh.lottieView.setProgress(0);
            vh.lottieView.playAnimation();
            gifTemplate.addThumbnailUriCallback(new ResultCallback<Uri>() {
                @Override
                public void onResult(Uri data) {
                    if (boundTemplates.get(vh) == gifTemplate) {
                        vh.setImageURI(data);
                    }
                    // The preview is requested only after the thumbnail arrives, so the thumbnail
                    // shows first and is then replaced.
                    gifTemplate.addPreviewUriCallback(new ResultCallback<Uri>() {
                        @Override
                        public void onResult(Uri data) {
                            if (boundTemplates.get(vh) == gifTemplate) {
                                vh.setImageURI(data);
                            }
                        }
                    });
                }
            });
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (downloadStatus == GifTemplate.DownloadStatus.Downloaded) {
            // Downloaded: the overlay icon is hidden and a click selects the template.
            vh.lottieView.setVisibility(View.GONE);
            gifTemplate.addThumbnailUriCallback(new ResultCallback<Uri>() {
                @Override
                public void onResult(Uri data) {
                    if (boundTemplates.get(vh) == gifTemplate) {
                        vh.setImageURI(data);
                    }
                    gifTemplate.addPreviewUriCallback(new ResultCallback<Uri>() {
                        @Override
                        public void onResult(Uri data) {
                            if (boundTemplates.get(vh) == gifTemplate) {
                                vh.setImageURI(data);
                            }
                        }
                    });
                }
            });
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected was captured at bind time. Clicking the row already selected does
                    // nothing, and the rebinds below refresh the captured value.
                    if (!selected) {
                        // This must run before selectedTemplateId changes because it searches by
                        // the current id. For example, moving the selection from row 2 to row 5
                        // refreshes row 2 and then row 5.
                        int lastSelectedPosition = getLastSelectedPosition();
                        if (lastSelectedPosition >= 0) {
                            notifyItemChanged(lastSelectedPosition);
                        }
                        selectedTemplateId = gifTemplate.getId();
                        gifRecordFragment.setTemplateItem(gifTemplate.getTemplateItem());
                        gifRecordFragment.setTemplateId(gifTemplate.getId());
                        notifyItemChanged(position);
                        gifRecordFragment.sendGifApplyStatistic(gifTemplate.getId());
                    }
                }
            });
        }

        // Brings the new image's playback in line with the current scroll state.
        vh.setGifPlayPause(!isScrolling);

        // Centers the selected row with offset = half the list width minus half the item width.
        // For example, a list 1080 px wide and an item 200 px wide give 540 - 100 = 440 px from
        // the start. The list must use a LinearLayoutManager.
        if (selected && recyclerView != null) {
            int recyclerViewCenter = recyclerView.getWidth() / 2;
            int itemViewCenter = vh.itemView.getWidth() / 2;
            // Either width is 0 before the first layout, so centering is posted to run afterward.
            if (recyclerViewCenter > 0 && itemViewCenter > 0) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, recyclerViewCenter - itemViewCenter);
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Detach may have cleared the field before the post ran.
                        if (recyclerView == null) {
                            return;
                        }
                        int recyclerViewCenter = recyclerView.getWidth() / 2;
                        int itemViewCenter = vh.itemView.getWidth() / 2;
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, recyclerViewCenter - itemViewCenter);
                    }
                });
            }
        }

        // Sent on every bind, so the same row logs again each time it is rebound.
        gifRecordFragment.sendTemplateShowStatistic(gifTemplate.getId());
    }

    /**
     * Index of selectedTemplateId in datas, or -1 when it is absent, for example before the list
     * loads.
     */
    private int getLastSelectedPosition() {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == selectedTemplateId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Zero until the service delivers templates.
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }
}
