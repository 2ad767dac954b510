/*
 * Holds every value one share needs and carries it between components as a Parcelable. Callers
 * fill the main fields through Builder, which writes straight into a single instance, while the
 * channel fields and image bytes have their own setters. The Parcel constructor and writeToParcel
 * handle the same fields in one fixed order, so both must be changed together.
 */
package org.velreren.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What to share and where. shareType is "video", "webpage", "text", "image" or "gif"; an image's
 * file is imgUrl, a GIF's file is url. platfrom names one target ("wechat", "wechat_pyq", "qq",
 * "qqzone", "sina", "copylink") to share to at once without the panel; orderPlatfroms lists the
 * targets the panel offers, in order. The channel fields are filled by the target before sending.
 */
public class ShareParams implements Parcelable {

    /** result is "success", "cancel" or "failed". */
    public interface IOnShareResultListener {
        void onShareResult(String result, String platform);
    }

    public interface IOnDismissListener {
        void onDismiss();
    }

    public interface IOnShareItemClickListener {
        void onShareItemClick(String platform);
    }

    private String title;
    private String description;
    private String url;
    private String imgUrl;
    private String shareType;
    /**
     * Set only through Builder.platfrom; there is no setter on the instance.
     */
    private String platfrom;
    private String sinaDes;
    private List<String> orderPlatfroms;
    private String dialogTitle;
    private String logoUrl;
    private String qqTitle;
    private String qqDes;
    private String qqZoneTitle;
    private String qqZoneDes;
    private String weChatTitle;
    private String weChatPYQTitle;
    private String weChatDes;
    private String channel;
    private String channelTitle;
    private String channelDes;
    private String channelUrl;
    /**
     * Written with writeByteArray and read with createByteArray, so a null array comes back as
     * null after the round trip.
     */
    private byte[] imageDatas;

    /**
     * Private, so instances come only from Builder or from a Parcel.
     */
    private ShareParams() {
    }

    /**
     * A Parcel stores no field names. Fields are read in exactly the order writeToParcel writes
     * them, and adding, dropping or moving a field on one side only shifts every later value.
     */
    protected ShareParams(Parcel in) {
        title = in.readString();
        description = in.readString();
        url = in.readString();
        imgUrl = in.readString();
        shareType = in.readString();
        platfrom = in.readString();
        sinaDes = in.readString();
        // createStringArrayList returns null when a null list was written, so orderPlatfroms can
        // still be null after unparceling.
        orderPlatfroms = in.createStringArrayList();
        dialogTitle = in.readString();
        logoUrl = in.readString();
        qqTitle = in.readString();
        qqDes = in.readString();
        qqZoneTitle = in.readString();
        qqZoneDes = in.readString();
        weChatTitle = in.readString();
        weChatPYQTitle = in.readString();
        weChatDes = in.readString();
        channel = in.readString();
        channelTitle = in.readString();
        channelDes = in.readString();
        channelUrl = in.readString();
        imageDatas = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(shareType);
        dest.writeString(platfrom);
        dest.writeString(sinaDes);
        dest.writeStringList(orderPlatfroms);
        dest.writeString(dialogTitle);
        dest.writeString(logoUrl);
        dest.writeString(qqTitle);
        dest.writeString(qqDes);
        dest.writeString(qqZoneTitle);
        dest.writeString(qqZoneDes);
        dest.writeString(weChatTitle);
        dest.writeString(weChatPYQTitle);
        dest.writeString(weChatDes);
        dest.writeString(channel);
        dest.writeString(channelTitle);
        dest.writeString(channelDes);
        dest.writeString(channelUrl);
        dest.writeByteArray(imageDatas);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The framework uses CREATOR to rebuild single instances and arrays when reading this type
     * from a Parcel.
     */
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            return new ShareParams(in);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getPlatfrom() {
        return platfrom;
    }

    public String getSinaDes() {
        return sinaDes;
    }

    public List<String> getOrderPlatfroms() {
        return orderPlatfroms;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * In this class the qq, qqZone and weChat fields, along with dialogTitle, logoUrl and sinaDes
     * apart from its Builder method, get values only when read from a Parcel.
     */
    public String getQqTitle() {
        return qqTitle;
    }

    public String getQqDes() {
        return qqDes;
    }

    public String getQqZoneTitle() {
        return qqZoneTitle;
    }

    public String getQqZoneDes() {
        return qqZoneDes;
    }

    public String getWeChatTitle() {
        return weChatTitle;
    }

    public String getWeChatPYQTitle() {
        return weChatPYQTitle;
    }

    public String getWeChatDes() {
        return weChatDes;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getChannelDes() {
        return channelDes;
    }

    public void setChannelDes(String channelDes) {
        this.channelDes = channelDes;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    /**
     * Returns the held array itself, so changes the caller makes to it show up in this object.
     */
    public byte[] getImageDatas() {
        return imageDatas;
    }

    public void setImageDatas(byte[] imageDatas) {
        this.imageDatas = imageDatas;
    }

    @Override
    public String toString() {
        return "ShareParams{title=" + title + ", description=" + description + ", url=" + url + ", imgUrl=" + imgUrl
                + ", shareType=" + shareType + ", platfrom=" + platfrom + ", orderPlatfroms=" + orderPlatfroms
                + ", channel=" + channel + "}";
    }

    public static class Builder {
        /**
         * Every Builder method writes into this one instance, and build returns that same object.
         * Calling a Builder method after build therefore changes a ShareParams that has already
         * been handed out, and two calls to build give the same object.
         */
        private final ShareParams params = new ShareParams();

        public Builder title(String title) {
            params.title = title;
            return this;
        }

        public Builder description(String description) {
            params.description = description;
            return this;
        }

        public Builder url(String url) {
            params.url = url;
            return this;
        }

        public Builder imgUrl(String imgUrl) {
            params.imgUrl = imgUrl;
            return this;
        }

        public Builder shareType(String shareType) {
            params.shareType = shareType;
            return this;
        }

        public Builder platfrom(String platfrom) {
            params.platfrom = platfrom;
            return this;
        }

        public Builder sinaDes(String sinaDes) {
            params.sinaDes = sinaDes;
            return this;
        }

        public Builder orderPlatfroms(String... platfroms) {
            // Copies the varargs into a new ArrayList, so later changes to the caller's array do
            // not reach the list. Calling it with no arguments gives an empty list, while an
            // explicit null array makes Arrays.asList throw NullPointerException.
            params.orderPlatfroms = new ArrayList<>(Arrays.asList(platfroms));
            return this;
        }

        public ShareParams build() {
            return params;
        }
    }
}
