/*
 * Holds one play-history record and two small sync helpers. RC carries a record's ids, names,
 * times, image URLs and flags, and getID picks which id identifies it according to keyType. It can
 * be copied field by field or sent across a Parcel. The nested AddedRCToSync and DeletedRCToSync
 * hold a tvId plus a few values for entries being added or deleted. A new RC field must go into
 * writeToParcel and the Parcel constructor at the same position, and into the copy constructor.
 */
package org.velreren.video.module.playrecord.exbean;

import android.os.Parcel;
import android.os.Parcelable;

public class RC implements BaseData, Parcelable {

    /**
     * String fields start as empty strings rather than null, but a Parcel that carried a null
     * string restores null.
     */
    public String tvId = "", tvYear = "", sourceName = "", videoOrder = "";
    public String videoId = "", videoName = "";
    public String albumId = "", albumName = "";
    public String userId = "";
    public String nextVideoUrl = "";
    public String nextTvid = "";
    /**
     * _img字段 含义未指定物理位置，临时使用
     */
    public String _img = "";
    public String _sc = "";

    public String tvfcs = "";

    /**
     * These start at -1 except com, which starts at 1, the same starting value as com in
     * DeletedRCToSync.
     */
    public int _pc = -1, t_pc = -1, _pc_next = -1, com = 1;

    public int allSet;
    public int isSeries;
    public int is3D;
    public int isVR;
    public int playcontrol;
    public String pps_url = "", img220124 = "", img180236 = "", videoImageUrl = "";

    /**
     * id:tvid 或者 fallsId,提供数据是给列表
     * videoOrder: playOrder
     */
    public String id = "";
    public long videoPlayTime;
    public long videoDuration;
    public long addtime;
    public int terminalId;
    public int channelId;

    /**
     * Selects which id getID returns; any value other than the three constants below is treated
     * like KEY_TYPE_ALBUM_ID.
     */
    public int keyType;
    public static final int KEY_TYPE_ALBUM_ID = 0;
    public static final int KEY_TYPE_TV_ID = 1;
    public static final int KEY_TYPE_SOURCE_ID = 2;

    public String ctype = "";
    public String payMarkUrl = "";
    /**
     * Private, with a getter and setter, but still carried by the Parcel and by the copy
     * constructor.
     */
    private boolean toDelete = false;
    /**
     * videoType and syncAdd start at -1, the same starting value used for _pc and t_pc.
     */
    public int videoType = -1;
    public String sourceId = "";
    public String feedId = "";
    public int syncAdd = -1;
    public String subjectId = "";

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    @Override
    public String getID() {
        // For example keyType 1 returns tvId, while keyType 7 falls to the default and returns
        // albumId. String.valueOf turns a null field into the text "null", so the result is never
        // null.
        switch (this.keyType) {
            case KEY_TYPE_ALBUM_ID:
                return String.valueOf(this.albumId);
            case KEY_TYPE_TV_ID:
                return String.valueOf(this.tvId);
            case KEY_TYPE_SOURCE_ID:
                return String.valueOf(this.sourceId);
            default:
                return String.valueOf(this.albumId);
        }
    }

    @Override
    public String toString() {
        // Builds a log string from most fields; isVR, toDelete, videoType, sourceId, feedId,
        // syncAdd and payMarkUrl are not included, so two records differing only in those print
        // the same.
        final StringBuilder sb = new StringBuilder("RC{");
        sb.append("_img='").append(_img).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", tvId='").append(tvId).append('\'');
        sb.append(", tvYear='").append(tvYear).append('\'');
        sb.append(", sourceName='").append(sourceName).append('\'');
        sb.append(", videoOrder='").append(videoOrder).append('\'');
        sb.append(", videoId='").append(videoId).append('\'');
        sb.append(", videoName='").append(videoName).append('\'');
        sb.append(", videoPlayTime=").append(videoPlayTime);
        sb.append(", videoDuration=").append(videoDuration);
        sb.append(", albumId='").append(albumId).append('\'');
        sb.append(", albumName='").append(albumName).append('\'');
        sb.append(", addtime=").append(addtime);
        sb.append(", terminalId=").append(terminalId);
        sb.append(", channelId=").append(channelId);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", nextVideoUrl='").append(nextVideoUrl).append('\'');
        sb.append(", allSet=").append(allSet);
        sb.append(", nextTvid='").append(nextTvid).append('\'');
        sb.append(", isSeries=").append(isSeries);
        sb.append(", is3D=").append(is3D);
        sb.append(", _sc='").append(_sc).append('\'');
        sb.append(", tvfcs='").append(tvfcs).append('\'');
        sb.append(", _pc=").append(_pc);
        sb.append(", t_pc=").append(t_pc);
        sb.append(", _pc_next=").append(_pc_next);
        sb.append(", com=").append(com);
        sb.append(", pps_url='").append(pps_url).append('\'');
        sb.append(", img220124='").append(img220124).append('\'');
        sb.append(", img180236='").append(img180236).append('\'');
        sb.append(", videoImageUrl='").append(videoImageUrl).append('\'');
        sb.append(", keyType=").append(keyType);
        sb.append(", ctype='").append(ctype).append('\'');
        // 逛逛
        sb.append(", subjectId='").append(subjectId).append('\'');
        // 倍速
        sb.append(", playcontrol ='").append(playcontrol).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public RC() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel stores no field
     * names; reading one value out of place shifts every later read.
     */
    protected RC(Parcel in) {
        this.id = in.readString();
        this.tvId = in.readString();
        this.tvYear = in.readString();
        this.sourceName = in.readString();
        this.videoOrder = in.readString();
        this.videoId = in.readString();
        this.videoName = in.readString();
        this.videoPlayTime = in.readLong();
        this.videoDuration = in.readLong();
        this.albumId = in.readString();
        this.albumName = in.readString();
        this.addtime = in.readLong();
        this.terminalId = in.readInt();
        this.channelId = in.readInt();
        this.userId = in.readString();
        this.nextVideoUrl = in.readString();
        this.allSet = in.readInt();
        this.nextTvid = in.readString();
        this.isSeries = in.readInt();
        this.is3D = in.readInt();
        this.isVR = in.readInt();
        this._img = in.readString();
        this._sc = in.readString();
        this.tvfcs = in.readString();
        this._pc = in.readInt();
        this.t_pc = in.readInt();
        this._pc_next = in.readInt();
        this.com = in.readInt();
        this.pps_url = in.readString();
        this.img220124 = in.readString();
        this.img180236 = in.readString();
        this.videoImageUrl = in.readString();
        this.keyType = in.readInt();
        this.ctype = in.readString();
        // toDelete travels as a single byte, and any non-zero byte reads back as true.
        this.toDelete = in.readByte() != 0;
        this.videoType = in.readInt();
        this.sourceId = in.readString();
        this.feedId = in.readString();
        this.syncAdd = in.readInt();
        this.payMarkUrl = in.readString();
        // 逛逛
        this.subjectId = in.readString();
        // 倍速
        this.playcontrol = in.readInt();
    }

    /**
     * Copies every field one assignment at a time, including the private toDelete. Strings are
     * shared references, and because Java Strings are immutable, a later change to the source's
     * field only replaces its reference and does not affect this copy.
     */
    public RC(RC copy) {
        id = copy.id;
        tvId = copy.tvId;
        tvYear = copy.tvYear;
        sourceName = copy.sourceName;
        videoOrder = copy.videoOrder;
        videoId = copy.videoId;
        videoName = copy.videoName;
        videoPlayTime = copy.videoPlayTime;
        videoDuration = copy.videoDuration;
        albumId = copy.albumId;
        albumName = copy.albumName;
        addtime = copy.addtime;
        terminalId = copy.terminalId;
        channelId = copy.channelId;
        userId = copy.userId;
        nextVideoUrl = copy.nextVideoUrl;
        allSet = copy.allSet;
        nextTvid = copy.nextTvid;
        isSeries = copy.isSeries;
        is3D = copy.is3D;
        isVR = copy.isVR;
        _img = copy._img;
        _sc = copy._sc;
        tvfcs = copy.tvfcs;
        _pc = copy._pc;
        t_pc = copy.t_pc;
        _pc_next = copy._pc_next;
        com = copy.com;
        pps_url = copy.pps_url;
        img220124 = copy.img220124;
        img180236 = copy.img180236;
        videoImageUrl = copy.videoImageUrl;
        keyType = copy.keyType;
        ctype = copy.ctype;
        toDelete = copy.toDelete;
        videoType = copy.videoType;
        sourceId = copy.sourceId;
        feedId = copy.feedId;
        syncAdd = copy.syncAdd;
        payMarkUrl = copy.payMarkUrl;
        subjectId = copy.subjectId;
        playcontrol = copy.playcontrol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format and must mirror the Parcel constructor field for field;
        // describeContents returns 0 because no file descriptors are written.
        dest.writeString(this.id);
        dest.writeString(this.tvId);
        dest.writeString(this.tvYear);
        dest.writeString(this.sourceName);
        dest.writeString(this.videoOrder);
        dest.writeString(this.videoId);
        dest.writeString(this.videoName);
        dest.writeLong(this.videoPlayTime);
        dest.writeLong(this.videoDuration);
        dest.writeString(this.albumId);
        dest.writeString(this.albumName);
        dest.writeLong(this.addtime);
        dest.writeInt(this.terminalId);
        dest.writeInt(this.channelId);
        dest.writeString(this.userId);
        dest.writeString(this.nextVideoUrl);
        dest.writeInt(this.allSet);
        dest.writeString(this.nextTvid);
        dest.writeInt(this.isSeries);
        dest.writeInt(this.is3D);
        dest.writeInt(this.isVR);
        dest.writeString(this._img);
        dest.writeString(this._sc);
        dest.writeString(this.tvfcs);
        dest.writeInt(this._pc);
        dest.writeInt(this.t_pc);
        dest.writeInt(this._pc_next);
        dest.writeInt(this.com);
        dest.writeString(this.pps_url);
        dest.writeString(this.img220124);
        dest.writeString(this.img180236);
        dest.writeString(this.videoImageUrl);
        dest.writeInt(this.keyType);
        dest.writeString(this.ctype);
        // toDelete is stored as byte 1 or 0, matching the readByte() != 0 check on the reading
        // side.
        dest.writeByte(this.toDelete ? (byte) 1 : (byte) 0);
        dest.writeInt(this.videoType);
        dest.writeString(this.sourceId);
        dest.writeString(this.feedId);
        dest.writeInt(this.syncAdd);
        dest.writeString(this.payMarkUrl);
        // 逛逛
        dest.writeString(this.subjectId);
        // 倍速
        dest.writeInt(this.playcontrol);
    }

    /**
     * Lets readParcelable and createTypedArrayList, as used by PlayRecordExBean, rebuild RC
     * instances through the Parcel constructor.
     */
    public static final Creator<RC> CREATOR = new Creator<RC>() {
        @Override
        public RC createFromParcel(Parcel source) {
            return new RC(source);
        }

        @Override
        public RC[] newArray(int size) {
            return new RC[size];
        }
    };

    /**
     * Minimal record for an added history entry. getID returns tvId as is, so unlike RC.getID it
     * can return null, because tvId has no default.
     */
    public static class AddedRCToSync implements BaseData {
        public String tvId;
        public long videoPlayTime;
        public long addtime;
        public int terminalId;
        public String ext;
        public int type;

        @Override
        public String toString() {
            return "AddedRCToSync{" +
                    "terminalId=" + terminalId +
                    ", tvId=" + tvId +
                    ", videoPlayTime=" + videoPlayTime +
                    ", addtime=" + addtime +
                    ", ext=" + ext +
                    ", type=" + type +
                    '}';
        }

        @Override
        public String getID() {
            return this.tvId;
        }
    }

    /**
     * Minimal record for a deleted entry, with com and type both starting at 1; it does not
     * implement BaseData, and its toString leaves out type.
     */
    public static class DeletedRCToSync {
        public String tvId;
        public int com = 1;

        public int type = 1;

        @Override
        public String toString() {
            return "DeletedRCToSync{" +
                    "tvId=" + tvId +
                    ", com=" + com +
                    '}';
        }

    }

}
