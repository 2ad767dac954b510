/*
 * Holds one template row's name, rounded image, download animation and selection indicator, and
 * lets the adapter set the image and pause or resume it. The views are looked up once in the
 * constructor, and the image gets an 8 dp corner radius.
 */
package com.iqiyi.lemon.ui.gifrecord.fragment;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.utils.DensityUtil;

import pl.droidsonroids.gif.GifDrawable;

class TemplateViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public RoundImageView imageView;
    public LottieAnimationView lottieView;
    public View indicator;

    public TemplateViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv);
        imageView = itemView.findViewById(R.id.iv);
        indicator = itemView.findViewById(R.id.v_indicator);
        lottieView = itemView.findViewById(R.id.btn_download);

        // Converts 8 dp into pixels for this device's density.
        float radius = DensityUtil.dip2px(itemView.getContext(), 8);
        imageView.setRadius(radius);
    }


    /**
     * Acts only when the image holds a GifDrawable, so a still image or an empty view is left
     * alone. The adapter calls it on bind and when scrolling starts or stops.
     */
    public void setGifPlayPause(boolean isPlay) {
        if (imageView != null && imageView.getDrawable() instanceof GifDrawable) {
            if (isPlay) {
                ((GifDrawable) imageView.getDrawable()).start();
            } else {
                ((GifDrawable) imageView.getDrawable()).pause();
            }
        }
    }

    public void setImageURI(Uri uri) {
        imageView.setImageURI(uri);
    }
}
