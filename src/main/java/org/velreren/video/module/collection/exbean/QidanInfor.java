/*
 * Holds one collection entry's album, video, image, reminder and sync fields and moves it across
 * processes as a Parcelable. writeToParcel writes every instance field, including the nested
 * Reminder and the private delete and block flags. The Parcel constructor reads them back in one
 * fixed order, so the two lists must change together. getID joins subType and subkey into the
 * entry's key, and the nested DeletedCollectionToSync and AddedCollectionToSync records build keys
 * the same way. The other nested classes are plain holders for lists, item pairs and operation
 * results.
 */
package org.velreren.video.module.collection.exbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.velreren.video.module.playrecord.exbean.BaseData;

public class QidanInfor implements BaseData, Parcelable {
    /**
     * The field initializers apply only here. The Parcel constructor overwrites every field, so a
     * string the sender left null stays null after unparceling even though its initializer is
     * non-null.
     */
    public QidanInfor() {
    }

    public String albumId = "";

    public String tvId = "";

    public int channelId = -1;

    public long videoPlayTime = -1;

    public int videoOrder = -1;

    public String img = "";

    public String albumName = "";

    public String videoName = "";

    public int status = -1;

    public int _pc = -1;

    public int t_pc = -1;

    /**
     * Null unless set. It is parceled with writeParcelable, so a null reminder round-trips as
     * null.
     */
    public Reminder reminder = null;

    /**
     * 内容类型
     */
    public int subType = -1;

    public String subkey = "";
    
    /**
     * 是否活动专辑/视频
     */
    public int hasVipPromotion = 0;

    /**
     * 分集信息
     */
    public String itemIdStr = "";
    
    /**
     * 本地缓存字段，标识是否设置了追剧、预约
     */
    public int allSet = 0;
    
    /**
     * 预约标识
     */
    public boolean hasReminder = false;
    
    /**
     * 待看集数
     */
    public int updatedEpisodeCount = 0;

    public String img220_124;

    public String videoImageUrl;

    public long addtime;

    public String videoDuration;

    public String uploader;

    public String remind;

    public int ugc;

    public String tvFocus;

    public int isSeries;

    /**
     * 是否可以投屏的标志
     */
    public int mpd;

    public int current;

    /**
     * 是否是全景视频
     */
    public int panorama;

    /**
     * 0离线、1云端同步
     */
    public int type;
    
    /**
     * 视频集数
     */
    public int end;

    public int qxStatus;
    
    /**
     * 最近播放时间
     */
    public long updateTime;

    public int syncAdd;

    public int syncDelete;

    /**
     * 稿件标识id
     */
    public String feedId = "";

    /**
     * 专辑缩略标题
     */
    public String shortTitle;

    /**
     * 资费标签
     */
    public String payMarkUrl = "";

    public String vv;

    /**
     * 内容标签区域
     */
    public String ext = "";

    public int blockType;

    /**
     * 是否已经删除
     */
    private boolean isDelete = false;

    /**
     * The block begin and end markers are set only through their setters and, like isDelete, are
     * parceled.
     */
    private boolean isBlockBegin = false;

    private boolean isBlockEnd = false;

    /**
     * 内容归属的专题id
     */
    public String subjectId = "";

    /**
     * 播控状态: 0 露出 1 不露出
     */
    public int playcontrol;

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public void setBlockBegin(boolean flag) {
        this.isBlockBegin = flag;
    }

    public boolean isBlockBegin() {
        return this.isBlockBegin;
    }

    public void setBlockEnd(boolean flag) {
        this.isBlockEnd = flag;
    }

    public boolean isBlockEnd() {
        return this.isBlockEnd;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean hasDelete) {
        this.isDelete = hasDelete;
    }

    @Override
    public String getID() {
        // Example: subType 2 and subkey "a1" give "2_a1". A null subkey gives "2_null", because
        // string concatenation prints null.
        return subType + "_" + subkey;
    }

    /**
     * Pairs an entry list with a separate reminder list. Both start null until a caller fills
     * them.
     */
    public static class ListData {
        public List<QidanInfor> mList = null;

        public List<QidanInfor> mListReminder = null;
    }

    /**
     * The same pairing for a single entry and its reminder entry.
     */
    public static class QidanInforData {
        public QidanInfor mQidanInfor = null;

        public QidanInfor mQidanInforReminder = null;
    }

    /**
     * Result holder. operator starts at -1 and list starts null until a caller fills them.
     */
    public static class BackData {
        public int operator = -1;

        public String code = "";

        public String data = "";

        public List<QidanInfor> list = null;
    }

    public static enum QIDAN_TYPE {
        QIDAN_REMINDER,
        QIDAN_HAVESEE,
        QIDAN_HAVNTSEE
    }

    /**
     * Parcelable reminder payload carried inside QidanInfor. All eleven fields are written and
     * read in declaration order, so a new field must go into writeToParcel and into the Parcel
     * constructor at the same position.
     */
    public static class Reminder implements Parcelable {
        public Reminder() {
        }

        public String albumId = "";

        public String tvId = "";

        public int cid = -1;

        public String videoName = "";

        public long videoPlayTime = -1;

        public int videoOrder = -1;

        public String albumPic = "";

        public String remind_words = "";
        // 专辑副标题，或播主所上传视频介绍文字
        public String tvFocus = "";

        public String tvName = "";

        // 是否可以投屏的标志
        public int mpd = 0;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.albumId);
            dest.writeString(this.tvId);
            dest.writeInt(this.cid);
            dest.writeString(this.videoName);
            dest.writeLong(this.videoPlayTime);
            dest.writeInt(this.videoOrder);
            dest.writeString(this.albumPic);
            dest.writeString(this.remind_words);
            dest.writeString(this.tvFocus);
            dest.writeString(this.tvName);
            dest.writeInt(this.mpd);
        }

        /**
         * Each read must match the type and position of its write. Reading cid as a string, for
         * example, would shift every value after it.
         */
        protected Reminder(Parcel in) {
            this.albumId = in.readString();
            this.tvId = in.readString();
            this.cid = in.readInt();
            this.videoName = in.readString();
            this.videoPlayTime = in.readLong();
            this.videoOrder = in.readInt();
            this.albumPic = in.readString();
            this.remind_words = in.readString();
            this.tvFocus = in.readString();
            this.tvName = in.readString();
            this.mpd = in.readInt();
        }

        public static final Parcelable.Creator<Reminder> CREATOR =
                new Parcelable.Creator<Reminder>() {
                    @Override
                    public Reminder createFromParcel(Parcel source) {
                        return new Reminder(source);
                    }

                    @Override
                    public Reminder[] newArray(int size) {
                        return new Reminder[size];
                    }
                };
    }

    /**
     * Sync record for a removal. getID uses the same subType_subkey form as QidanInfor, so it
     * yields the same key as the entry it names.
     */
    public static class DeletedCollectionToSync implements BaseData {
        public int subType = -1;

        public String subkey = "";

        @Override
        public String toString() {
            return "DeletedCollectionToSync{" + "subType=" + subType + ", subkey=" + subkey + '}';
        }

        @Override
        public String getID() {
            return subType + "_" + subkey;
        }
    }

    /**
     * Sync record for an addition. It is keyed the same way and also carries addtime and
     * channelId.
     */
    public static class AddedCollectionToSync implements BaseData {
        public int subType = -1;

        public String subkey = "";

        public long addtime;
        
        public int channelId = -1;

        @Override
        public String toString() {
            return "AddedRCToSync{" + "subType=" + subType + ", subKey=" + subkey + ", addtime=" + addtime + ", channelId=" + channelId + '}';
        }

        @Override
        public String getID() {
            return subType + "_" + subkey;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the declaration order in places: vv sits between videoDuration
     * and uploader, and reminder follows isSeries. Only the matching read order in the Parcel
     * constructor matters.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumId);
        dest.writeString(this.tvId);
        dest.writeInt(this.channelId);
        dest.writeLong(this.videoPlayTime);
        dest.writeInt(this.videoOrder);
        dest.writeString(this.img);
        dest.writeString(this.albumName);
        dest.writeString(this.videoName);
        dest.writeInt(this.status);
        dest.writeInt(this._pc);
        dest.writeInt(this.t_pc);
        dest.writeString(this.img220_124);
        dest.writeString(this.videoImageUrl);
        dest.writeLong(this.addtime);
        dest.writeString(this.videoDuration);
        dest.writeString(this.vv);
        dest.writeString(this.uploader);
        dest.writeString(this.remind);
        dest.writeInt(this.ugc);
        dest.writeString(this.tvFocus);
        dest.writeInt(this.isSeries);
        // writeParcelable records the class name before the data, so the reader needs a class
        // loader that can find Reminder.
        dest.writeParcelable(this.reminder, flags);
        dest.writeInt(this.subType);
        dest.writeString(this.subkey);
        dest.writeInt(this.hasVipPromotion);
        dest.writeString(this.itemIdStr);
        dest.writeInt(this.allSet);
        // Booleans are written as one byte each, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.hasReminder ? (byte) 1 : (byte) 0);
        dest.writeInt(this.updatedEpisodeCount);
        dest.writeInt(this.mpd);
        dest.writeInt(this.current);
        dest.writeInt(this.panorama);
        dest.writeInt(this.type);
        dest.writeInt(this.end);
        dest.writeInt(this.qxStatus);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.syncAdd);
        dest.writeInt(this.syncDelete);
        dest.writeString(this.feedId);
        dest.writeString(this.shortTitle);
        dest.writeString(this.payMarkUrl);
        dest.writeString(this.ext);
        dest.writeInt(this.blockType);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBlockBegin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBlockEnd ? (byte) 1 : (byte) 0);
        dest.writeString(this.subjectId);
        dest.writeInt(this.playcontrol);
    }

	/**
	 * Every read mirrors writeToParcel in type and position. One skipped or reordered field would
	 * misread every field after it.
	 */
	protected QidanInfor(Parcel in) {
        this.albumId = in.readString();
        this.tvId = in.readString();
        this.channelId = in.readInt();
        this.videoPlayTime = in.readLong();
        this.videoOrder = in.readInt();
        this.img = in.readString();
        this.albumName = in.readString();
        this.videoName = in.readString();
        this.status = in.readInt();
        this._pc = in.readInt();
        this.t_pc = in.readInt();
        this.img220_124 = in.readString();
        this.videoImageUrl = in.readString();
        this.addtime = in.readLong();
        this.videoDuration = in.readString();
        this.vv = in.readString();
        this.uploader = in.readString();
        this.remind = in.readString();
        this.ugc = in.readInt();
        this.tvFocus = in.readString();
        this.isSeries = in.readInt();
        // Uses Reminder's class loader to resolve the class name written by writeParcelable. It
        // returns null when null was written.
        this.reminder = in.readParcelable(Reminder.class.getClassLoader());
        this.subType = in.readInt();
        this.subkey = in.readString();
        this.hasVipPromotion = in.readInt();
        this.itemIdStr = in.readString();
        this.allSet = in.readInt();
        this.hasReminder = in.readByte() != 0;
        this.updatedEpisodeCount = in.readInt();
        this.mpd = in.readInt();
        this.current = in.readInt();
        this.panorama = in.readInt();
        this.type = in.readInt();
        this.end = in.readInt();
        this.qxStatus = in.readInt();
        this.updateTime = in.readLong();
        this.syncAdd = in.readInt();
        this.syncDelete = in.readInt();
        this.feedId = in.readString();
        this.shortTitle = in.readString();
        this.payMarkUrl = in.readString();
        this.ext = in.readString();
        this.blockType = in.readInt();
        this.isDelete = in.readByte() != 0;
        this.isBlockBegin = in.readByte() != 0;
        this.isBlockEnd = in.readByte() != 0;
        this.subjectId = in.readString();
        this.playcontrol = in.readInt();
    }

	/**
	 * Rebuilds entries for readParcelable and for createTypedArrayList, which CollectionExBean
	 * uses for its list.
	 */
	public static final Parcelable.Creator<QidanInfor> CREATOR =
			new Parcelable.Creator<QidanInfor>() {
        @Override
        public QidanInfor createFromParcel(Parcel source) {
			return new QidanInfor(source);
        }

        @Override
        public QidanInfor[] newArray(int size) {
			return new QidanInfor[size];
        }
    };
}
