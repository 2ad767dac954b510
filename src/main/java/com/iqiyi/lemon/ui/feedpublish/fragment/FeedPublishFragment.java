/*
 * Runs the feed-post editor: a title and a body field with length limits and live counters, plus a
 * media area that shows either one video cover or a grid of selected images with an add tile. The
 * draft lives in the FeedPublishManager singleton. The saved draft is restored when the view is
 * set up, the media list is re-read from the manager on every resume, and title, body and media
 * are written back there on publish or when keeping the draft, or cleared on exit. Publishing
 * first runs the text through an antispam check, and only a true result calls the manager's
 * publish and closes the screen. Deletions made in the media detail screen arrive as EventBus
 * events that remove the file by index and sync the manager.
 */
package com.iqiyi.lemon.ui.feedpublish.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.browsepage.manager.GenericBrowsePageDataManager;
import com.iqiyi.lemon.ui.feedpublish.FeedPublishManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.RxUi;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.velreren.baselib.utils.ui.KeyboardUtils;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedPublishFragment extends BaseFragment {
    private View btnBack;
    private TextView btnPublish;
    private EditText etInput;
    private EditText etTitle;
    private TextView txtTitle;
    private TextView txtInput;
    private RecyclerView rvImages;
    private Group videoGroup;
    private ImageView ivVideoCover;
    /**
     * True when the launch scheme has no "from_type" parameter; after a successful publish it
     * decides whether the album feed tab is opened before this screen closes.
     */
    private boolean fromHome;

    /**
     * Both limits are enforced by getLengthFilter and shown by the counters as "length/limit".
     */
    private static final int MAX_LENGTH_TITLE = 30;
    private static final int MAX_LENGTH_CONTENT = 1000;

    /**
     * Local copy of the manager's selected media that backs both the image grid adapter and the
     * video view. initData and onResume refill it, and onMediaDeleted edits it.
     */
    private final List<MediaFile> mediaFiles = new ArrayList<>();

    /**
     * Collects the publish-click and draft-restore subscriptions so onDestroy can dispose them
     * together.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it onMediaDeleted would never receive
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (!disposable.isDisposed()) disposable.dispose();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaDeleted(Events.BrowseDeleteEvent event) {
        // Events whose index is outside the current list are ignored; with 3 files, an event for
        // index 3 changes nothing.
        if (event.index >= 0 && event.index < mediaFiles.size()) {
            mediaFiles.remove(event.index);
            // Writes the edited list back to the manager, because onResume reloads from the
            // manager and would otherwise bring the removed file back.
            FeedPublishManager.getInstance().setSelectedMediaFiles(mediaFiles);
            if (rvImages.getAdapter() != null) rvImages.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        btnBack = view.findViewById(R.id.feed_publish_btn_back);
        btnPublish = view.findViewById(R.id.feed_publish_btn_publish);
        etInput = view.findViewById(R.id.feed_publish_input);
        etTitle = view.findViewById(R.id.feed_publish_input_title);
        txtTitle = view.findViewById(R.id.feed_publish_txt_title);
        txtInput = view.findViewById(R.id.feed_publish_txt_input);
        rvImages = view.findViewById(R.id.feed_publish_images);
        videoGroup = view.findViewById(R.id.feed_publish_video_group);
        ivVideoCover = view.findViewById(R.id.feed_publish_video_cover);

        fromHome = getSchemeParams("from_type") == null;

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askExit();
            }
        });

        // throttleFirst drops taps within 500 ms of the last accepted one. switchMapSingle
        // abandons a pending check when a newer tap arrives, so only the latest text's result
        // reaches onNext.
        RxUi.clicks(btnPublish).throttleFirst(500, TimeUnit.MILLISECONDS)
                .switchMapSingle(new Function<Object, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(Object o) throws Exception {
                        // Title and body are joined with " , " so a single antispam call covers
                        // both fields.
                        String antispamStr = etTitle.getText().toString() + " , " + etInput.getText().toString();
                        return LemonApi.getInstance().antispam(antispamStr);
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // The album id is read up front and used for the album feed tab scheme
                            // when the screen was opened from home.
                            long albumId = FeedPublishManager.getInstance().getSelectedAlbumId();
                            FeedPublishManager.getInstance().setTitle(etTitle.getText().toString());
                            FeedPublishManager.getInstance().setDescription(etInput.getText().toString());
                            FeedPublishManager.getInstance().publish();
                            StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), "", "send");
                            if (fromHome) {
                                startActivity(SchemeUtil.getAlbumFeedTabScheme(albumId, true));
                            }
                            finishActivity();
                            // Posted after the activity is asked to finish, the same order that
                            // exit uses.
                            EventBus.getDefault().post(new Events.CancelFeedPublishEvent());
                        } else {
                            UiToast.makeText(getContext(), R.string.feed_reply_tips_check_failed).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed check is only logged; the user sees no toast.
                        QiyiLog.w(TAG, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing implies focus, so the counter is shown. The publish button is refreshed
                // because only the title controls it.
                updateTxtTitle(true);
                updatePublishButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Body text does not affect the publish button, so only the counter is refreshed.
                updateTxtContent(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus blanks the counter; gaining focus shows it again if the title is
                // not empty.
                updateTxtTitle(hasFocus);
            }
        });

        etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateTxtContent(hasFocus);
            }
        });

        // Each field gets its own toast-raising length filter.
        etTitle.setFilters(getLengthFilter(MAX_LENGTH_TITLE));
        etInput.setFilters(getLengthFilter(MAX_LENGTH_CONTENT));

        // Both completion and error lead to initData, so the screen fills from whatever the
        // manager holds, even if restoring fails.
        FeedPublishManager.getInstance().restoreFeed().subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onComplete() {
                initData();
            }

            @Override
            public void onError(Throwable e) {
                initData();
            }
        });

        // Sets the button state for the still-empty fields; initData repeats this once the
        // restored text is in place.
        updatePublishButtonState();
    }

    /**
     * Wraps LengthFilter. The parent returns null when the edit fits unchanged and a shortened or
     * empty sequence when it had to cut, and any non-null result raises the max-length toast. For
     * example, pasting 5 characters into a 28-character title keeps 2 and shows the toast.
     */
    private InputFilter[] getLengthFilter(int max) {
        return new InputFilter[]{
                new InputFilter.LengthFilter(max) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        CharSequence fsc = super.filter(source, start, end, dest, dstart, dend);
                        if (fsc != null) {
                            UiToast.makeText(getContext(), R.string.feed_reply_tips_max_length).show();
                        }
                        return fsc;
                    }
                }
        };
    }


    /**
     * Copies the manager's media and restores both texts, which fires the text watchers. It uses
     * the video view only for exactly one file that is a video; every other case, including no
     * media, gets the grid.
     */
    private void initData() {
        List<MediaFile> medias = FeedPublishManager.getInstance().getSelectedMediaFiles();
        mediaFiles.clear();
        mediaFiles.addAll(medias);
        etTitle.setText(FeedPublishManager.getInstance().getTitle());
        etInput.setText(FeedPublishManager.getInstance().getDescription());
        if (medias.size() == 1 && medias.get(0).isVideo()) {
            initVideoView();
        } else {
            initImagesView();
        }

        updatePublishButtonState();
    }

    private void askExit() {
        // True only when there is no media and both text fields are empty. In that case the user
        // leaves without a prompt.
        boolean isAnyContentEmpty = mediaFiles.size() == 0
                && TextUtils.isEmpty(etTitle.getText())
                && TextUtils.isEmpty(etInput.getText());

        // 如果内容全为空，直接退出
        if (isAnyContentEmpty) {
            exit();
        } else {
            // 如果内容不为空，提醒是否保留草稿
            new UiAlertDialog.Builder(getContext())
                    .setTitle("是否保留本次编辑？")
                    .setPositiveButton("不保留", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The discard path clears the manager first and then saves, so the
                            // stored draft becomes empty.
                            FeedPublishManager.getInstance().setTitle("");
                            FeedPublishManager.getInstance().setDescription("");
                            FeedPublishManager.getInstance().setSelectedMediaFiles(null);
                            FeedPublishManager.getInstance().saveCurrentFeed().subscribe();
                            dialog.dismiss();
                            exit();
                        }
                    })
                    .setNegativeButton("保留", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The keep path copies the current text into the manager before
                            // saving. Media is already there because every change is synced.
                            FeedPublishManager.getInstance().setTitle(etTitle.getText().toString());
                            FeedPublishManager.getInstance().setDescription(etInput.getText().toString());
                            FeedPublishManager.getInstance().saveCurrentFeed().subscribe();
                            dialog.dismiss();
                            exit();
                        }
                    }).create().show();
        }
    }

    /**
     * Finishes the screen and clears the manager's in-memory draft without saving it, which is why
     * both dialog paths call saveCurrentFeed before exit.
     */
    private void exit() {
        finishActivity();
        FeedPublishManager.getInstance().setTitle("");
        FeedPublishManager.getInstance().setDescription("");
        FeedPublishManager.getInstance().setSelectedMediaFiles(null);
        EventBus.getDefault().post(new Events.CancelFeedPublishEvent());
    }

    private void updateTxtTitle(boolean hasFocus) {
        int length = etTitle.length();

        // A counter appears only for a focused, non-empty field; 12 characters in a focused title
        // show "12/30".
        if (length == 0 || !hasFocus) {
            txtTitle.setText("");
        } else {
            txtTitle.setText(length + "/" + MAX_LENGTH_TITLE);
        }
    }

    private void updateTxtContent(boolean hasFocus) {
        int length = etInput.length();

        if (length == 0 || !hasFocus) {
            txtInput.setText("");
        } else {
            txtInput.setText(length + "/" + MAX_LENGTH_CONTENT);
        }

    }

    /**
     * The publish button is clickable only when the title is not empty, and its text color changes
     * with that state.
     */
    private void updatePublishButtonState() {
        boolean hasTitle = !TextUtils.isEmpty(etTitle.getText().toString());
        btnPublish.setClickable(hasTitle);
        btnPublish.setTextColor(hasTitle ? 0xffff6600 : 0xffcccccc);
    }

    /**
     * Later calls only show the grid and refresh the existing adapter. The early return keeps the
     * layout manager, spacing decoration and adapter from being set up a second time.
     */
    private void initImagesView() {
        videoGroup.setVisibility(View.INVISIBLE);
        rvImages.setVisibility(View.VISIBLE);
        if (rvImages.getAdapter() != null) {
            rvImages.getAdapter().notifyDataSetChanged();
            return;
        }
        rvImages.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvImages.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 2.5 dp on every side of each cell, so neighbouring cells are 5 dp apart.
            private final int space = DensityUtil.dip2px(getContext(), 2.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(space, space, space, space);
            }
        });
        rvImages.setAdapter(new RecyclerView.Adapter() {
            class MyViewHolder extends RecyclerView.ViewHolder {
                final ImageView imageView;
                final TextView textView;

                MyViewHolder(View itemView) {
                    super(itemView);
                    imageView = itemView.findViewById(R.id.iv_media);
                    textView = itemView.findViewById(R.id.txt);
                    View switchSelect = itemView.findViewById(R.id.switch_select);

                    switchSelect.setVisibility(View.GONE);
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_select_system_media, null);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, final int position) {
                MyViewHolder holder = (MyViewHolder) rawHolder;

                // The last position is always the add tile, and every earlier position maps to
                // mediaFiles; with 2 files, positions 0 and 1 show media and position 2 shows the
                // add tile.
                if (position < getItemCount() - 1) {
                    final MediaFile file = mediaFiles.get(position);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    Glide.with(getContext())
                            .load(file.getFilePath())
                            .into(holder.imageView);

                    if (file.isGif()) {
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.textView.setText("动图");
                    } else {
                        holder.textView.setVisibility(View.INVISIBLE);
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands the whole list to the browse manager and opens the detail
                            // screen at the tapped index. A deletion there comes back as a
                            // BrowseDeleteEvent carrying that index.
                            GenericBrowsePageDataManager.getInstance().setPublishMediaFileList(mediaFiles);
                            startActivity(SchemeUtil.getFeedPublishDeleteMediaDetailScheme(position));
                        }
                    });
                } else {
                    holder.textView.setVisibility(View.INVISIBLE);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.imageView.setImageResource(R.drawable.icon_image_add);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens system media selection; the new selection is read from the
                            // manager in onResume.
                            startActivity(SchemeUtil.getSelectSystemMediaScheme(true));
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // One extra item for the add tile, so an empty list still shows that tile.
                return mediaFiles.size() + 1;
            }
        });
    }

    private void initVideoView() {
        // Callers invoke this only when the list holds exactly one video, so index 0 exists.
        MediaFile file = mediaFiles.get(0);

        videoGroup.setVisibility(View.VISIBLE);
        rvImages.setVisibility(View.INVISIBLE);
        ivVideoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericBrowsePageDataManager.getInstance().setPublishMediaFileList(mediaFiles);
                startActivity(SchemeUtil.getFeedPublishDeleteMediaDetailScheme(0));
            }
        });

        Glide.with(this)
                .load(file.getFilePath())
                .into(ivVideoCover);

    }

    /**
     * Stores the target album in the manager before launching, because the publish path reads it
     * from there; only fromHome travels in the scheme.
     */
    public static void show(BaseActivity activity, long albumId, boolean fromHome) {
        FeedPublishManager.getInstance().setSelectedAlbumId(albumId);
        activity.startActivity(SchemeUtil.getFeedPublishScheme(fromHome));
    }

    @Override
    public void onResume() {
        super.onResume();

        // rvImages is null until initView has run, and the guard skips the refresh in that case.
        if (rvImages != null) {
            List<MediaFile> selectedMediaFiles = FeedPublishManager.getInstance().getSelectedMediaFiles();
            mediaFiles.clear();
            mediaFiles.addAll(selectedMediaFiles);

            // Repeats initData's video-or-grid choice from the manager's current list, which picks
            // up changes made in media selection or deletion.
            if (mediaFiles.size() == 1 && mediaFiles.get(0).isVideo()) {
                initVideoView();
            } else {
                videoGroup.setVisibility(View.INVISIBLE);
                rvImages.setVisibility(View.VISIBLE);

                if (rvImages.getAdapter() != null) {
                    rvImages.getAdapter().notifyDataSetChanged();
                } else {
                    initImagesView();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before the screen leaves the foreground.
        KeyboardUtils.hideSoftInput(etInput);
        super.onPause();
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_feed_publish;
    }

    @Override
    protected String tag() {
        return "FeedPublishFragment";
    }

    @Override
    protected String getStatisticPage() {
        return "feededitor";
    }
}
