/*
 * Lists templates with URLs and MD5 values for template, preview and thumbnail, plus text
 * settings. TemplateBean turns raw strings into usable values: backStatus into two mode checks,
 * fontColor into an opaque ARGB int and docRegional into a Rect. Two templates are equal when id
 * and updateTime match.
 */
package com.iqiyi.lemon.service.data.bean;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplatesBean extends BaseBean {
    public String code;
    public List<TemplateBean> data;
    public String msg;

    public static class TemplateBean extends BaseBean {
        public String backStatus;
        public String defaultDoc;
        public String description;
        public String docRegional;
        public String docStatus;
        public int fontSize;
        public String fontColor;
        public int frameCount;
        public int id;
        public String name;
        public String previewMd5;
        public String previewUrl;
        public String templateMd5;
        public String templateUrl;
        public String thumbnailMd5;
        public String thumbnailUrl;
        public String updateTime;

        /**
         * Created with each bean, so it is not null unless replaced; its defaults span the whole
         * int range.
         */
        public TemplateBound templateBound = new TemplateBound();

        public boolean isColor(){
            return "COLOR_STATIC".equals(backStatus);
        }

        public boolean isBlackWhite(){
            return "BW_STATIC".equals(backStatus);
        }

        public static class TemplateBound{
            public int start = Integer.MIN_VALUE;
            public int end = Integer.MAX_VALUE;
        }

        /**
         * Parses hex and forces full alpha: "FF8800" becomes 0xFFFF8800, and "7F112233" becomes
         * 0xFF112233. A null or non-hex value, or eight digits above 7FFFFFFF, throws inside
         * parseInt and returns Color.WHITE.
         */
        public int getFontColor(){
            int baseColor;
            try {
                baseColor = Integer.parseInt(fontColor,16);
            } catch (Exception e) {
                return Color.WHITE;
            }
            //0xRRGGBB
            //0xffRRGGBB
            return 0xFF000000 | baseColor;
        }

        /**
         * Compiled once and shared by all instances; the whole string must match.
         */
        static Pattern pattern = Pattern.compile("A(\\d+)\\.(\\d+),B(\\d+)\\.(\\d+)");

        /**
         * Maps the four numbers to left, top, right and bottom, so "A10.20,B300.400" gives
         * Rect(10, 20, 300, 400). It returns null on no match, a null docRegional or a number too
         * big for int.
         */
        public Rect getRect(){
            try {
                Matcher matcher = pattern.matcher(docRegional);
                if (matcher.matches()) {
                    int left = Integer.parseInt(matcher.group(1));
                    int top = Integer.parseInt(matcher.group(2));
                    int right = Integer.parseInt(matcher.group(3));
                    int bottom = Integer.parseInt(matcher.group(4));
                    return new Rect(left,top,right,bottom);
                } else {
                    return null;
                }
            } catch (Exception e){
                return null;
            }
        }

        /**
         * Compares only id and updateTime; TextUtils.equals treats two null updateTimes as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof TemplateBean) {
                TemplateBean tem = (TemplateBean) o;
                return tem.id == this.id && TextUtils.equals(tem.updateTime, this.updateTime);
            }
            return false;
        }
    }
}
