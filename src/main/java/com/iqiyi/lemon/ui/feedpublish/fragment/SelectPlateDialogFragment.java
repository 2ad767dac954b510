/*
 * Shows a bottom dialog listing the plates the user has joined and reports the tapped plate's id
 * as a Maybe. showAfterAuth first runs the user-info check and opens the dialog only when that
 * info is complete, while show creates the dialog and returns its subject right away. The plate
 * list loads on the io scheduler and is shown on the main thread. Tapping a row dismisses the
 * dialog and emits the id, and any other dismissal completes the Maybe empty in onDestroy.
 */
package com.iqiyi.lemon.ui.feedpublish.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseDialogFragment;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.statistics.StatisticUtil;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feedpublish.model.PlateItemInfo;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.MaybeSubject;

import java.util.List;

public class SelectPlateDialogFragment extends BaseDialogFragment {
    /**
     * The plate-list request, kept so onDestroy can cancel it if the dialog closes while it is
     * still loading.
     */
    private Disposable disposable;
    private RecyclerView recyclerView;

    /**
     * One subject per dialog. A plate tap signals it with the chosen plate id; destroying the
     * dialog without a pick completes it empty.
     */
    private MaybeSubject<Long> maybeSubject = MaybeSubject.create();


    /**
     * Results reporting incomplete user info are filtered out, leaving the Maybe empty.
     * flatMapMaybe opens the dialog for a complete result, and firstElement keeps only the first
     * plate id that comes back.
     */
    public static Maybe<Long> showAfterAuth(final BaseFragment fragment){
        return InfoAuthManager.getInstance().checkUserInfo(fragment,500)
                .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public boolean test(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                       return result.isUserInfoComplete;
                    }
                })
                .flatMapMaybe(new Function<InfoAuthManager.CheckUserInfoResult, MaybeSource<Long>>() {
                    @Override
                    public MaybeSource<Long> apply(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                        return show(fragment.getFragmentManager());
                    }
                }).firstElement();
    }

    /**
     * Returns at once without waiting for a pick; the caller gets the id later by subscribing to
     * the returned subject.
     */
    public static Maybe<Long> show(FragmentManager fm) {
        SelectPlateDialogFragment df = new SelectPlateDialogFragment();
        df.show(fm, "");
        return df.maybeSubject;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pins the dialog to the bottom edge at full width, with height set by its content.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        //埋点
        StatisticService.getInstance().OnBlockShow(StatisticUtil.getCe(),"","choicealbum");
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        // MaybeSubject ignores signals after its first terminal one, so an id already emitted by a
        // tap stands, and a dialog closed without a pick completes empty here.
        maybeSubject.onComplete();
        super.onDestroy();
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 获取已经加入的饭堂
        LemonApi.getInstance().getJoinedPlates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PlateItemInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(List<PlateItemInfo> info) {
                        // An empty list only shows a toast; the list gets no adapter, so it stays
                        // blank.
                        if (info.size() > 0) {
                            initData(info);
                        } else {
                            UiToast.makeText(getContext(), "没有已加入的饭堂").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure is logged and toasted; the subject stays open until onDestroy
                        // completes it.
                        QiyiLog.w(TAG, "onError", e);
                        UiToast.makeText(getContext(), "获取失败").show();
                    }
                });
    }

    private void initData(final List<PlateItemInfo> plates) {
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            class MyViewHolder extends RecyclerView.ViewHolder {
                final ImageView icon;
                final TextView name;
                final TextView description;
                MyViewHolder(View itemView) {
                    super(itemView);
                    icon = itemView.findViewById(R.id.iv_icon);
                    name = itemView.findViewById(R.id.name);
                    description = itemView.findViewById(R.id.description);
                }

                void setData(final PlateItemInfo data) {
                    name.setText(data.name);
                    description.setText(data.description);
                    Glide.with(SelectPlateDialogFragment.this).load(data.icon).into(icon);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // onSuccess already terminates the subject, so the onComplete after it
                            // has no effect.
                            dismiss();
                            maybeSubject.onSuccess(data.id);
                            maybeSubject.onComplete();

                            StatisticService.getInstance().OnRseatClickAlbum(StatisticUtil.getCe(),"feededitor","choicealbum","enterchoiced", String.valueOf(data.id));
                        }
                    });
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflating against the parent with attach set to false applies the row's layout
                // params without adding it twice.
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_select_publish, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MyViewHolder h = (MyViewHolder) holder;
                h.setData(plates.get(position));
            }

            @Override
            public int getItemCount() {
                return plates.size();
            }
        });
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_select_publish;
    }

    @Override
    protected String tag() {
        return "SelectPlateDialogFragment";
    }
}
