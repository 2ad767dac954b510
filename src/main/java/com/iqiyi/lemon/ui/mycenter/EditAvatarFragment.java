/*
 * Avatar cropping, in two parts. ensureAvatarPath turns a stream of image paths into a stream of
 * cropped-avatar paths: it launches the edit-avatar scheme for each path and reads back the
 * activity result. The screen itself loads image_path into a CropImageView. On OK it crops and
 * downsizes the image on an IO thread, saves it as a PNG in the temp directory, and returns its
 * path under KEY_AVATAR_PATH before finishing; cancel just finishes.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.businessprocess.ActivityResult;
import com.iqiyi.lemon.common.businessprocess.BusinessHelper;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.ui.mycenter.widget.CropImageView;
import com.iqiyi.lemon.utils.ImageUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class EditAvatarFragment extends BaseFragment {
    /**
     * Request code shared by the launch and by the result filter in ensureAvatarPath.
     */
    static final int REQ_AVATAR = 10;

    /**
     * Extra key written by onSuccess and read back by ensureAvatarPath; both sides must use it.
     */
    static final String KEY_AVATAR_PATH = "avatar_path";

    private CropImageView cropImageView;
    private Disposable disposable;
    private String imagePath;

    /**
     * upstream is subscribed as soon as apply runs, not when the returned stream is subscribed,
     * and that subscription is never disposed; each path it emits starts the editor. The returned
     * stream emits the cropped path from every result that isResultOk accepts for REQ_AVATAR.
     */
    public static ObservableTransformer<String, String> ensureAvatarPath(final Fragment fragment) {
        return new ObservableTransformer<String, String>() {
            @SuppressLint("CheckResult")
            @Override
            public ObservableSource<String> apply(Observable<String> upstream) {
                upstream.subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String imagePath) throws Exception {
                        Intent intent = SchemeUtil.getIntent(fragment.getContext(), SchemeUtil.getEditAvatarScheme(imagePath));
                        BusinessHelper.startActivityForResult(fragment, intent, REQ_AVATAR);
                    }
                });
                return BusinessHelper.getActivityResultObservable(fragment)
                        .filter(new Predicate<ActivityResult>() {
                            @Override
                            public boolean test(ActivityResult result) throws Exception {
                                return result.isResultOk(REQ_AVATAR);
                            }
                        })
                        .map(new Function<ActivityResult, String>() {
                            @Override
                            public String apply(ActivityResult result) throws Exception {
                                return result.data.getStringExtra(KEY_AVATAR_PATH);
                            }
                        });
            }
        };
    }

    /**
     * Disposing stops a pending crop from reaching onSuccess, which calls getActivity(), after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (disposable != null) disposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon(getActivity());
        imagePath = getSchemeParams("image_path");
        cropImageView = (CropImageView) rootView.findViewById(R.id.cropImageView);
        // Glide delivers the loaded drawable to this target, which hands it straight to the crop
        // view.
        Glide.with(this).load(imagePath).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                cropImageView.setImageDrawable(resource);
            }
        });

        rootView.findViewById(R.id.edit_avatar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        rootView.findViewById(R.id.edit_avatar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAvatar();
            }
        });
    }

    /**
     * The path and crop rect are read on the calling thread when the Pair is built, before the
     * work moves to the IO scheduler.
     */
    private void finishWithAvatar() {
        Single.just(new Pair<>(imagePath, cropImageView.getCroppedRect()))
                .map(new Function<Pair<String, RectF>, String>() {
                    @Override
                    public String apply(Pair<String, RectF> param) throws Exception {
                        Bitmap bmp = BitmapFactory.decodeFile(param.first);

                        // The rect is treated as fractions of the image: left and top scale by
                        // width and height, and the side uses the width for both dimensions,
                        // giving a square. For a 1000x800 image and a rect at left 0.1, top 0.2,
                        // width 0.5, the crop starts at (100, 160) with side 500.
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        float left = param.second.left;
                        float top = param.second.top;
                        int s = (int)(param.second.width() * w);

                        Bitmap cropped = Bitmap.createBitmap(bmp, (int)(left * w), (int)(top * h), s, s);
                        // Only the width is tested, since the crop is square; a side of 500
                        // becomes a 360x360 scaled copy, and the unscaled crop is recycled at
                        // once.
                        if (cropped.getWidth() > 360) {
                            Bitmap scaled = Bitmap.createScaledBitmap(cropped, 360, 360, true);
                            cropped.recycle();
                            cropped = scaled;
                        }

                        // The millisecond timestamp gives each save a new file name.
                        File croppedFile = new File(LemonApplication.getInstance().getTempDirPath(), "avatar" + System.currentTimeMillis() + ".png");
                        ImageUtil.saveBitmapAsPNG(cropped, croppedFile);
                        // Both bitmaps are recycled only after the PNG is written, since saving
                        // reads cropped.
                        bmp.recycle();
                        cropped.recycle();
                        return croppedFile.getAbsolutePath();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(String path) {
                        QiyiLog.d(TAG, "onSuccess " + path);
                        Intent intent = new Intent();
                        intent.putExtra(KEY_AVATAR_PATH, path);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finishActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        QiyiLog.w(TAG, e);
                    }
                });
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_edit_avatar;
    }

    @Override
    protected String tag() {
        return "EditAvatarFragment";
    }
}
