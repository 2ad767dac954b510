/*
 * Holds the look of the account login page as one object: background, title bar, logo, nickname,
 * login area, change-account and forgot-password entries, and the list of other login ways. Values
 * are gathered on the nested Builder through chained calls. build() then copies them into a new
 * instance through the private constructor. The built object is handed to the shared controller,
 * and the page helpers read it from there. A field that was never set keeps its Java default
 * (null, false or 0), and the helpers treat a null drawable or a 0 size or margin as "leave the
 * view as laid out". Only the logo width, the logo height and the other-ways bottom margin can
 * still be changed after building.
 */
package org.velreren.android.video.ui.account.pageconfig;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class PsdkPageConfigure {
    public static final String TAG = "PsdkPageController--->";
    //页面背景的Drawable
    private Drawable bgDrawable;

    //标题栏背景Drawable
    private Drawable titleBarBgDrawable;
    //标题栏返回按钮的Drawable
    private Drawable titleBarLeftBackDrawable;
    //标题栏返回按钮的Drawable是否隐藏
    private boolean isTitleBarLeftBackHidden;
    //标题文字
    private String titleBarText;
    //标题文字颜色
    private Color titleBarTextColor;
    //标题文字是否隐藏
    private boolean isTitleBarTextHidden;
    //标题右边按钮显示文字
    private String titleBarRightText;
    //标题栏是否有一个Margin
    private int titleBarMarginTop;

    //头像Drawable
    private Drawable logoDrawable;
    //头像Drawable的View的宽度，px
    private int logoWitdh;
    //头像Drawable的View的高度，px
    private int logoHeight;
    //头像Drawable是否隐藏
    private boolean isLogoDrawableHidden;
    //头像是否有一个Margin
    private int logoMarginTop;

    //昵称文字
    private String nickNameText;
    //昵称文字样式
    private int nickNameType;
    //昵称文字是否隐藏
    private boolean isNickNameHidden;
    //昵称是否有一个Margin
    private int nickNameMarginTop;

    //登录的TextView是否有一个Margin
    private int loginMarginTop;
    //"理解登录/验证码登录"是否有一个Margin
    private int loginSubMarginTop;

    //更换账号文字
    private String changeAccoutText;
    //更换账号文字是否隐藏
    private boolean isChangeAccoutHidden;

    //忘记密码文字
    private String forgetPwdText;
    //忘记密码文字是否隐藏
    private boolean isForgetPwdHidden;

    //其它登录方式文字
    private String otherWayText;
    //其它登录方式是否隐藏文字
    private String isHiddenOtherWayText;
    //其它登录方式图标下面的线是否隐藏
    private boolean isHiddenOtherWayLine;
    //其它登录方式列表是否有一个Margin
    private int otherWayMarginTop;
    //其它登录方式列表是否有一个Margin
    private int otherWayMarginBottom;

    /**
     * Copies every Builder field one by one, so a builder that is changed or reused after build()
     * does not affect this object. A field added to both classes must also be copied here, or it
     * stays at its default. Drawable and Color fields are references, so this object and the
     * builder share the same instances.
     */
    private PsdkPageConfigure(Builder builder) {
        bgDrawable = builder.bgDrawable;

        titleBarBgDrawable = builder.titleBarBgDrawable;
        titleBarLeftBackDrawable = builder.titleBarLeftBackDrawable;
        isTitleBarLeftBackHidden = builder.isTitleBarLeftBackHidden;
        titleBarText = builder.titleBarText;
        titleBarTextColor = builder.titleBarTextColor;
        isTitleBarTextHidden = builder.isTitleBarTextHidden;
        titleBarRightText = builder.titleBarRightText;
        titleBarMarginTop = builder.titleBarMarginTop;

        logoDrawable = builder.logoDrawable;
        logoWitdh = builder.logoWitdh;
        logoHeight = builder.logoHeight;
        isLogoDrawableHidden = builder.isLogoDrawableHidden;
        logoMarginTop = builder.logoMarginTop;

        nickNameText = builder.nickNameText;
        nickNameType = builder.nickNameType;
        isNickNameHidden = builder.isNickNameHidden;
        nickNameMarginTop = builder.nickNameMarginTop;

        loginMarginTop = builder.loginMarginTop;
        loginSubMarginTop = builder.loginSubMarginTop;

        changeAccoutText = builder.changeAccoutText;
        isChangeAccoutHidden = builder.isChangeAccoutHidden;

        forgetPwdText = builder.forgetPwdText;
        isForgetPwdHidden = builder.isForgetPwdHidden;

        otherWayText = builder.otherWayText;
        isHiddenOtherWayText = builder.isHiddenOtherWayText;
        isHiddenOtherWayLine = builder.isHiddenOtherWayLine;
        otherWayMarginTop = builder.otherWayMarginTop;
        otherWayMarginBottom = builder.otherWayMarginBottom;
    }

    /**
     * Getters return the stored values as they are, so an unset drawable or text comes back null.
     * The page helpers check for null before applying a drawable.
     */
    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public Drawable getTitleBarBgDrawable() {
        return titleBarBgDrawable;
    }

    public Drawable getTitleBarLeftBackDrawable() {
        return titleBarLeftBackDrawable;
    }

    public boolean isTitleBarLeftBackHidden() {
        return isTitleBarLeftBackHidden;
    }

    public String getTitleBarText() {
        return titleBarText;
    }

    public Color getTitleBarTextColor() {
        return titleBarTextColor;
    }

    public boolean isTitleBarTextHidden() {
        return isTitleBarTextHidden;
    }

    public String getTitleBarRightText() {
        return titleBarRightText;
    }

    public int getTitleBarMarginTop() {
        return titleBarMarginTop;
    }

    public Drawable getLogoDrawable() {
        return logoDrawable;
    }

    /**
     * Width in px. A value of 0 means unset, and buildImageForLogo then keeps the view's own
     * width.
     */
    public int getLogoWitdh() {
        return logoWitdh;
    }

    /**
     * Changes the built object in place. Because the controller hands out one shared instance,
     * every later call of buildImageForLogo sees the new value, but a logo already sized keeps its
     * old width until that helper runs again.
     */
    public void setLogoWitdh(int logoWitdh) {
        this.logoWitdh = logoWitdh;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    /**
     * A value of 0 here makes buildImageForLogo leave the view's height as laid out.
     */
    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    public boolean isLogoDrawableHidden() {
        return isLogoDrawableHidden;
    }

    public int getLogoMarginTop() {
        return logoMarginTop;
    }

    public String getNickNameText() {
        return nickNameText;
    }

    public int getNickNameType() {
        return nickNameType;
    }

    public boolean isNickNameHidden() {
        return isNickNameHidden;
    }

    public int getNickNameMarginTop() {
        return nickNameMarginTop;
    }

    /**
     * Read by buildMarginForLoginArea, which replaces the view's top margin only when this is
     * nonzero. Asking for exactly 0 px therefore cannot clear a margin set in the layout.
     */
    public int getLoginMarginTop() {
        return loginMarginTop;
    }

    public int getLoginSubMarginTop() {
        return loginSubMarginTop;
    }

    public String getChangeAccoutText() {
        return changeAccoutText;
    }

    public boolean isChangeAccoutHidden() {
        return isChangeAccoutHidden;
    }

    public String getForgetPwdText() {
        return forgetPwdText;
    }

    public boolean isForgetPwdHidden() {
        return isForgetPwdHidden;
    }

    public String getOtherWayText() {
        return otherWayText;
    }

    public String getIsHiddenOtherWayText() {
        return isHiddenOtherWayText;
    }

    public boolean isHiddenOtherWayLine() {
        return isHiddenOtherWayLine;
    }

    /**
     * The top and bottom margins of the other-ways list are applied separately by
     * buildMarginForOtherWay. For example, top 24 and bottom 0 sets only the top margin to 24 px
     * and keeps the layout's bottom margin.
     */
    public int getOtherWayMarginTop() {
        return otherWayMarginTop;
    }

    public int getOtherWayMarginBottom() {
        return otherWayMarginBottom;
    }

    /**
     * Like the logo size setters, this changes the shared instance, so the next
     * buildMarginForOtherWay call uses the new bottom margin.
     */
    public void setOtherWayMarginBottom(int otherWayMarginBottom) {
        this.otherWayMarginBottom = otherWayMarginBottom;
    }

    private PsdkPageConfigure() {
    }

    /**
     * Collects page settings through chained calls. Each method stores its argument and returns
     * this, without any checking. Null texts or drawables, negative sizes and repeated calls are
     * all accepted, and the last call for a field wins. One Builder can build several
     * configurations, each a separate copy of its state at that moment.
     */
    public static final class Builder {
        /**
         * Mirrors the outer fields one to one, with the same names and defaults. The outer class's
         * field comments say what each one means.
         */
        private Drawable bgDrawable;
        private Drawable titleBarBgDrawable;
        private Drawable titleBarLeftBackDrawable;
        private boolean isTitleBarLeftBackHidden;
        private String titleBarText;
        private Color titleBarTextColor;
        private boolean isTitleBarTextHidden;
        private String titleBarRightText;
        private int titleBarMarginTop;
        private Drawable logoDrawable;
        private int logoWitdh;
        private int logoHeight;
        private boolean isLogoDrawableHidden;
        private int logoMarginTop;
        private String nickNameText;
        private int nickNameType;
        private boolean isNickNameHidden;
        private int nickNameMarginTop;
        private int loginMarginTop;
        private int loginSubMarginTop;
        private String changeAccoutText;
        private boolean isChangeAccoutHidden;
        private String forgetPwdText;
        private boolean isForgetPwdHidden;
        private String otherWayText;
        private String isHiddenOtherWayText;
        private boolean isHiddenOtherWayLine;
        private int otherWayMarginTop;
        private int otherWayMarginBottom;

        /**
         * Starts with every field at its Java default: null drawables, texts and color, false
         * flags, and 0 sizes and margins. The page helpers read these as unset.
         */
        public Builder() {
        }


        public Builder bgDrawable(Drawable val) {
            bgDrawable = val;
            return this;
        }

        public Builder titleBarBgDrawable(Drawable val) {
            titleBarBgDrawable = val;
            return this;
        }

        public Builder titleBarLeftBackDrawable(Drawable val) {
            titleBarLeftBackDrawable = val;
            return this;
        }

        public Builder isTitleBarLeftBackHidden(boolean val) {
            isTitleBarLeftBackHidden = val;
            return this;
        }

        public Builder titleBarText(String val) {
            titleBarText = val;
            return this;
        }

        public Builder titleBarTextColor(Color val) {
            titleBarTextColor = val;
            return this;
        }

        public Builder isTitleBarTextHidden(boolean val) {
            isTitleBarTextHidden = val;
            return this;
        }

        public Builder titleBarRightText(String val) {
            titleBarRightText = val;
            return this;
        }

        public Builder titleBarMarginTop(int val) {
            titleBarMarginTop = val;
            return this;
        }

        public Builder logoDrawable(Drawable val) {
            logoDrawable = val;
            return this;
        }

        /**
         * Value in px, because the helper assigns it directly to the view's layout width. For
         * example, 120 gives a logo 120 px wide, while 0 keeps the layout's width.
         */
        public Builder logoWitdh(int val) {
            logoWitdh = val;
            return this;
        }

        public Builder logoHeight(int val) {
            logoHeight = val;
            return this;
        }

        public Builder isLogoDrawableHidden(boolean val) {
            isLogoDrawableHidden = val;
            return this;
        }

        public Builder logoMarginTop(int val) {
            logoMarginTop = val;
            return this;
        }

        public Builder nickNameText(String val) {
            nickNameText = val;
            return this;
        }

        /**
         * Stored as given, with no range check.
         */
        public Builder nickNameType(int val) {
            nickNameType = val;
            return this;
        }

        public Builder isNickNameHidden(boolean val) {
            isNickNameHidden = val;
            return this;
        }

        public Builder nickNameMarginTop(int val) {
            nickNameMarginTop = val;
            return this;
        }

        public Builder loginMarginTop(int val) {
            loginMarginTop = val;
            return this;
        }

        public Builder loginSubMarginTop(int val) {
            loginSubMarginTop = val;
            return this;
        }

        public Builder changeAccoutText(String val) {
            changeAccoutText = val;
            return this;
        }

        public Builder isChangeAccoutHidden(boolean val) {
            isChangeAccoutHidden = val;
            return this;
        }

        public Builder forgetPwdText(String val) {
            forgetPwdText = val;
            return this;
        }

        public Builder isForgetPwdHidden(boolean val) {
            isForgetPwdHidden = val;
            return this;
        }

        public Builder otherWayText(String val) {
            otherWayText = val;
            return this;
        }

        public Builder isHiddenOtherWayText(String val) {
            isHiddenOtherWayText = val;
            return this;
        }

        public Builder isHiddenOtherWayLine(boolean val) {
            isHiddenOtherWayLine = val;
            return this;
        }

        public Builder otherWayMarginTop(int val) {
            otherWayMarginTop = val;
            return this;
        }

        public Builder otherWayMarginBottom(int val) {
            otherWayMarginBottom = val;
            return this;
        }

        /**
         * Can be called at any point, even with nothing set. The resulting configuration makes the
         * helpers leave the page as laid out, except that the logo is still made visible and
         * scaled with CENTER_INSIDE.
         */
        public PsdkPageConfigure build() {
            return new PsdkPageConfigure(this);
        }
    }
}
