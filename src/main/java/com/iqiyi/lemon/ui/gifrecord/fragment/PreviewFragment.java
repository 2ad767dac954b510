/*
 * Shows a recorded GIF with a text overlay and lets the user save it, share it, go home or redo
 * the recording. initView reads the GIF path and the overlay's size, color and text from the
 * fragment's URI, loads the GIF, and passes its width to the overlay view. Saving and sharing both
 * call generateNewGifWithText, which draws the overlay view's drawing cache onto every decoded
 * frame and encodes a new GIF. Saving writes into the generated-GIF directory and notifies the
 * media scanner, while sharing writes into the temp directory and opens the share dialog. Both
 * advance the shared nameIndex, so each export gets a new file name.
 */
package com.iqiyi.lemon.ui.gifrecord.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.giflib.GifEncoder;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.gifrecord.view.GifTextView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.velreren.share.ShareModule;
import com.velreren.share.toast.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.velreren.share.bean.ShareParams;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PreviewFragment extends BaseFragment {

    /**
     * Suffix counter for output names, shared by save and share. It is post-incremented, so with a
     * source named clip.gif the first export is clip1.gif and the next is clip2.gif.
     */
    private int nameIndex = 1;

    /**
     * Source GIF from the URI's path parameter. Every export re-reads this file, so text is never
     * burned in twice.
     */
    private String originGifPath;

    /**
     * Path of the latest successful export; share reuses it only when the source file no longer
     * exists.
     */
    private String gifPath;

    private GifImageView gifImageView;

    private GifTextView gifTextView;

    private View btnSave;

    private View iconSave;

    private View view;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // The fragment's URI must carry a path parameter, because the image load below builds a
        // File from it.
        originGifPath = getUri().getQueryParameter("path");
        this.view = view;
        gifTextView = (GifTextView) view.findViewById(R.id.giftextview);
        gifTextView.setCe(getStatisticCe());
        try {
            // Both numbers are parsed before any setter runs, so if either is missing or not
            // decimal the overlay keeps all of its defaults, including its text.
            int fontSize = Integer.parseInt(getSchemeParams("fontSize"));
            // Parsed as a signed decimal int, so an ARGB color with the alpha high bit set arrives
            // as a negative number.
            int fontColor = Integer.parseInt(getSchemeParams("fontColor"));
            gifTextView.setTextSize(fontSize);
            gifTextView.setTextColor(fontColor);
            gifTextView.setText(getUri().getQueryParameter("text"));
        } catch (Exception e) {
            QiyiLog.w(TAG, e);
        }
        gifImageView = (GifImageView) view.findViewById(R.id.imageView);
        gifImageView.setImageURI(Uri.fromFile(new File(originGifPath)));
        Drawable drawable = gifImageView.getDrawable();
        Context context = getContext();
        // Rounding and the width hand-off only happen when the fragment is attached and the
        // decoder produced a GifDrawable.
        if (context != null && drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).setCornerRadius(DensityUtil.dip2px(context, 10));
            int gifWidth = drawable.getIntrinsicWidth();
            gifTextView.setRealWidth(gifWidth);
        }
        view.findViewById(R.id.preview_btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SchemeUtil.getHomePageScheme());
                finishActivity();
            }
        });
        btnSave = view.findViewById(R.id.preview_btn_save);
        iconSave = view.findViewById(R.id.preview_icon_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks for a toast on success; a failed export shows its toast either way.
                saveGif(true);
                StatisticService.getInstance().OnRseatClick(getStatisticCe(),
                        getStatisticPage(), "bottomfunction", "gifsave");
            }
        });
        view.findViewById(R.id.preview_btn_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
                StatisticService.getInstance().OnRseatClick(getStatisticCe(),
                        getStatisticPage(), "bottomfunction", "gifremade");
            }
        });
        // One listener serves the four share buttons and maps each view id to a platform key and a
        // statistic seat.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.preview_btn_weixin:
                        share("wechat");
                        sendShareStatistic("gifsharewchat");
                        break;
                    case R.id.preview_btn_weixin_pyq:
                        share("wechat_pyq");
                        sendShareStatistic("gifsharecircle");
                        break;
                    case R.id.preview_btn_weibo:
                        share("sina");
                        sendShareStatistic("gifshareweibo");
                        break;
                    case R.id.preview_btn_qq:
                        share("qq");
                        sendShareStatistic("gifshareqq");
                        break;
                }
            }
        };

        view.findViewById(R.id.preview_btn_weixin).setOnClickListener(onClickListener);
        view.findViewById(R.id.preview_btn_weixin_pyq).setOnClickListener(onClickListener);
        view.findViewById(R.id.preview_btn_weibo).setOnClickListener(onClickListener);
        view.findViewById(R.id.preview_btn_qq).setOnClickListener(onClickListener);
    }

    /**
     * Share clicks are logged under the share_sns block, while save and redo are logged under
     * bottomfunction.
     */
    private void sendShareStatistic(String rseat) {
        StatisticService.getInstance()
                .OnRseatClick(getStatisticCe(), getStatisticPage(),
                        "share_sns", rseat);
    }

    @Override
    protected String getStatisticPage() {
        return "gifend";
    }

    /**
     * Exports a copy with the current overlay into the temp directory, then opens the share dialog
     * with it. If the export fails it returns without sharing. If the source file is gone it falls
     * back to the previous export, and it returns when there is none.
     */
    private void share(String platform) {
        File gifFile = new File(originGifPath);
        if (gifFile.exists()) {
            // String.replace changes every ".gif" in the name; a name without ".gif" stays
            // unchanged and would overwrite the same target each time.
            String genFileName = gifFile.getName().replace(".gif", "" + (nameIndex++) + ".gif");
            gifFile = new File(LemonApplication.getInstance().getTempDirPath(), genFileName);
            if (!generateNewGifWithText(originGifPath, gifFile.getAbsolutePath())) {
                QiyiLog.e(TAG, "generate gif failed");
                return;
            }
            gifPath = gifFile.getAbsolutePath();
        }

        if (TextUtils.isEmpty(gifPath)) {
            QiyiLog.e(TAG, "gifPath empty");
            return;
        }
        // wechat_pyq gets shareType image, and every other platform gets gif.
        boolean isWxPyq = "wechat_pyq".equals(platform);
        ShareParams.Builder builder = new ShareParams.Builder()
                .title("分享的标题")
                .description("分享的内容")
                .url(gifPath)
                .imgUrl(gifPath)
                .shareType(isWxPyq ? "image" : "gif")
                .platfrom(platform);

        ShareParams shareParams = builder.build();
        ShareModule.showDialog(LemonApplication.getInstance(), shareParams);
    }

    /**
     * Exports into the generated-GIF directory, broadcasts a scan request for the new file, and
     * starts an incremental MediaScannerService run. When the source file is missing it does
     * nothing and shows no toast.
     */
    private void saveGif(boolean showTips) {
        File gifFile = new File(originGifPath);
        if (gifFile.exists()) {
            String genFileName = gifFile.getName().replace(".gif", "" + (nameIndex++) + ".gif");
            gifFile = new File(LemonApplication.getInstance().getGeneratedGifDirPath(), genFileName);
            if (generateNewGifWithText(originGifPath, gifFile.getAbsolutePath())) {
                gifPath = gifFile.getAbsolutePath();
                //notify media store
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(gifFile));
                getContext().sendBroadcast(intent);

                MediaScannerService.getInstance().startIncremental();
                if (showTips)
                    ToastUtils.defaultToast("已保存至本地");
            } else {
                ToastUtils.defaultToast("保存失败");
            }
        }
    }

    /**
     * Returns true only if every frame was encoded and end() succeeded. A single ARGB_8888 canvas
     * the size of the GIF is reused: each decoded frame is drawn at 0,0, and the overlay bitmap is
     * then stretched over the full rect on top. The encoder gets frame 0's duration as its only
     * delay.
     */
    private boolean generateNewGifWithText(String gifPath, String targetPath) {
        // The border is hidden before the cache is captured so it does not appear in the export;
        // finally restores it on every exit.
        gifTextView.setTextBorderVisible(false);
        gifTextView.buildDrawingCache();
        Bitmap bitmap = gifTextView.getDrawingCache();
        GifDrawable gifDrawable = null;
        GifEncoder gifEncoder = null;
        try {
            gifDrawable = new GifDrawable(gifPath);
            int width = gifDrawable.getIntrinsicWidth();
            int height = gifDrawable.getIntrinsicHeight();
            gifEncoder = new GifEncoder(targetPath, width, height,
                    gifDrawable.getFrameDuration(0));
            Rect rect = new Rect(0, 0, width, height);
            Bitmap gifBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(gifBitmap);
            // Order matters: frame first, overlay second, so the text always sits above the image.
            for (int i = 0; i < gifDrawable.getNumberOfFrames(); i++) {
                Bitmap tmpBitmap = gifDrawable.seekToFrameAndGet(i);
                canvas.drawBitmap(tmpBitmap, 0, 0, null);
                canvas.drawBitmap(bitmap, null, rect, null);
                gifEncoder.writeFrameARGBBitmap(gifBitmap);
            }
            gifEncoder.end();
            // Setting this to null after a normal end tells finally not to end it again. After an
            // IOException it is still set, so finally ends it and only logs any error.
            gifEncoder = null;
        } catch (IOException e) {
            QiyiLog.e(TAG, e);
            return false;
        } finally {
            gifTextView.setTextBorderVisible(true);
            if (gifDrawable != null) {
                gifDrawable.recycle();
            }
            if (gifEncoder != null) {
                try {
                    gifEncoder.end();
                } catch (Exception e) {
                    QiyiLog.w(TAG, e);
                }
            }
        }
        return true;
    }

    @Override
    protected String tag() {
        return "PreviewFragment";
    }
}
