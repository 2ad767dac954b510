/*
 * Holds the fixed settings of one recording template: where its frames come from (uri), how many
 * frames it has, which frame range counts as recorded, an optional region (rect) and the text and
 * style to draw. The full constructor takes every value from the caller, while the two-argument
 * one fills defaults that skip no frames.
 */
package com.iqiyi.lemon.ui.gifrecord.template;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

public final class TemplateItem {
    public enum TemplateType {
        Normal,
        BlackWhite,
        Color,
    }

    private static final int DEFAULT_FPS = 24;
    public final Uri uri;
    public final String originImagePath;

    // 以下需要UI来填写
    public final int totalFrame;
    public final TemplateType templateType;
    public final int fontSize;
    public final int fontColor;
    public final String text;
    // fps,总帧数，从第几帧到第几帧跳过，实际录制的时间
    public final int fps;
    public final int skipStartIndex;
    public final int skipEndIndex;

    public final Rect rect;

    public TemplateItem(Uri uri, int totalFrame, int skipStartIndex, int skipEndIndex, String originImagePath, Rect rect, TemplateType templateType, int fontColor, int fontSize, String text) {
        this.fps = DEFAULT_FPS;
        this.uri = uri;
        this.totalFrame = totalFrame;
        this.skipStartIndex = skipStartIndex;
        this.skipEndIndex = skipEndIndex;
        this.originImagePath = originImagePath;
        this.rect = rect;
        this.templateType = templateType;
        this.fontColor = fontColor;
        this.fontSize = fontSize;
        // A null text is stored as an empty string, so readers never need a null check.
        this.text = text == null ? "" : text;
    }

    /**
     * Clamps the skip range into 0..totalFrame-1, counts the frames inclusively and divides by 24
     * with integer truncation. For example, totalFrame 100 with skip indices 10 and 57 gives 48
     * frames and 2 seconds; the default MIN/MAX indices give 0..99, so 100/24 = 4.
     */
    public int getTotalRecordTime() {
        int start = skipStartIndex >= 0 ? skipStartIndex : 0;
        int end = skipEndIndex < totalFrame ? skipEndIndex : totalFrame - 1;
        return (end - start + 1) / DEFAULT_FPS;
    }

    /**
     * Skip indices of Integer.MIN_VALUE and MAX_VALUE mean no frame falls outside the range, and a
     * null rect means the whole bitmap is used.
     */
    public TemplateItem(Uri uri, int totalFrame) {
        this.fps = DEFAULT_FPS;
        this.uri = uri;
        this.totalFrame = totalFrame;
        this.skipStartIndex = Integer.MIN_VALUE;
        this.skipEndIndex = Integer.MAX_VALUE;
        this.originImagePath = "";
        this.rect = null;
        this.templateType = TemplateType.Normal;
        this.fontSize = 60;
        this.fontColor = Color.WHITE;
        this.text = "";
    }

}
