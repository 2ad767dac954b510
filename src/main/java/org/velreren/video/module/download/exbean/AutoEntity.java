/*
 * Holds per-album state: an id, open and reserve flags, a set of episode strings, a name, two date
 * strings and a set of _SD entries. It moves this state between three forms: Android Parcels, JSON
 * strings through toJson and fromJson, and copies through the copy constructor. The Parcel
 * constructor must read fields in the order writeToParcel writes them. Equality matches on albumId
 * or on a shared non-empty mVariName, which is why hashCode is constant.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;

public class AutoEntity implements Parcelable {

    public static final String TAG = "AutoEntity";

    public static final Parcelable.Creator<AutoEntity> CREATOR
            = new Parcelable.Creator<AutoEntity>() {

        @Override
        public AutoEntity createFromParcel(Parcel source) {
            return new AutoEntity(source);
        }

        @Override
        public AutoEntity[] newArray(int size) {
            return new AutoEntity[size];
        }
    };

    public String albumId = "";
    public boolean isOpen = false;
    /** 针对综艺的节目是否有预约 **/
    public boolean hasReserve = false;

    public String mSuccessDate = "";
    public Set<String> lastEpisode = new HashSet<String>();
    public String mVariName = "";

    public String mUpdateTime = "1970-01-01";
    public Set<_SD> reserves = new HashSet<_SD>();


    public AutoEntity() {

    }


    /**
     * Reads fields in the same order writeToParcel writes them. A null list read back becomes an
     * empty set, so both sets are non-null after unparceling.
     */
    protected AutoEntity(Parcel in) {
        albumId = in.readString();
        isOpen = in.readByte() != 0;
        hasReserve = in.readByte() != 0;
        ArrayList<String> episodes = in.readArrayList(String.class.getClassLoader());
        lastEpisode = episodes == null ? new HashSet<String>() : new HashSet<String>(episodes);
        mSuccessDate = in.readString();
        mVariName = in.readString();
        mUpdateTime = in.readString();
        ArrayList<_SD> mList = in.readArrayList(_SD.class.getClassLoader());
        reserves = mList == null ? new HashSet<_SD>() : new HashSet<_SD>(mList);
    }

    public AutoEntity(String aid) {
        this.albumId = aid;
    }

    public AutoEntity(String aid, String variName) {
        this.albumId = aid;
        this.mVariName = variName;
    }

    /**
     * A null source leaves all defaults. The two sets are copied into new HashSets, so adding to
     * or removing from one entity's sets does not touch the other, though the _SD elements
     * themselves are shared.
     */
    public AutoEntity(AutoEntity copy){
        if(copy == null){
            return;
        }
        albumId = copy.albumId;
        isOpen = copy.isOpen;
        hasReserve = copy.hasReserve;

        mSuccessDate = copy.mSuccessDate;
        lastEpisode = new HashSet<String>(copy.lastEpisode);
        mVariName = copy.mVariName;
        mUpdateTime = copy.mUpdateTime;
        reserves = new HashSet<_SD>(copy.reserves);
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("albumId", albumId);
            object.put("isOpen", isOpen);
            object.put("hasReserve", hasReserve);
            object.put("lastEpisode", lastEpisode);
            object.put("mSuccessDate", mSuccessDate);
            object.put("mVariName", mVariName);
            object.put("mUpdateTime", mUpdateTime);
            // reserves is stored as the text of a JSON array and not as a nested array, so
            // fromJson reads it with optString and parses it again.
            object.put("reserves", reservesToJson());
            return object.toString();
        } catch (Exception e) {
        }
        // Any exception yields an empty string and never partial JSON.
        return "";
    }

    /**
     * Returns null for null or empty input and for any parse failure. Missing keys fall back to
     * the optString and optBoolean defaults, "" and false.
     */
    public static AutoEntity fromJson(String str) {
        if(TextUtils.isEmpty(str)){
            DebugLog.log(TAG, "from Json use a empty str!");
            return null;
        }
        try {
            AutoEntity entity = new AutoEntity();
            JSONObject object = new JSONObject(str);
            entity.albumId = object.optString("albumId");
            entity.isOpen = object.optBoolean("isOpen");
            entity.hasReserve = object.optBoolean("hasReserve");
            entity.mSuccessDate = object.optString("mSuccessDate");
            entity.mVariName = object.optString("mVariName");
            entity.mUpdateTime = object.optString("mUpdateTime");
            String lastEpStr = object.optString("lastEpisode");
            // Expects lastEpisode as bracketed text such as "[a, b]". The brackets are stripped
            // and each comma-separated part is trimmed, giving "a" and "b". "[]", an absent key
            // ("") or anything of length 2 or less leaves the set empty.
            if(lastEpStr != null && lastEpStr.length() > 2){
                lastEpStr = lastEpStr.substring(1,lastEpStr.length()-1);
                if(!TextUtils.isEmpty(lastEpStr)){
                    String[] arrays = lastEpStr.split(",");
                    for(int i=0;i<arrays.length;i++){
                        entity.lastEpisode.add(arrays[i].trim());
                    }
                }
            }
            // Missing or unparsable reserves text is logged inside jsonToReverse and leaves
            // reserves empty, without failing the rest of the parse.
            jsonToReverse(object.optString("reserves"), entity.reserves);
            return entity;
        } catch (Exception e) {
            DebugLog.log(TAG, "from Json Exception:",e.getMessage());
            return null;
        }
    }

    /**
     * Writes each _SD as an object with seven fields. Elements come in HashSet iteration order, so
     * the array order is unspecified.
     */
    private String reservesToJson() {
        try {
            JSONArray array = new JSONArray();
            for (_SD sd : reserves) {
                JSONObject object = new JSONObject();
                object.put("aid", sd.aid);
                object.put("imgurl", sd.imgurl);
                object.put("order", sd.order);
                object.put("title", sd.title);
                object.put("tvid", sd.tvid);
                object.put("variety_last_id", sd.variety_last_id);
                object.put("reserveType", sd.reserveType);
                array.put(object);
            }
            return array.toString();
        } catch (JSONException e) {
            ExceptionUtils.printStackTrace(e);
        }
        return "";
    }

    /**
     * Adds to the given set and does not replace it. An unparsable string throws in the JSONArray
     * constructor before anything is added, so the set is left unchanged.
     */
    private static void jsonToReverse(String str, Set<_SD> list) {
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                _SD sd = new _SD();
                sd.aid = object.optString("aid");
                sd.imgurl = object.optString("imgurl");
                sd.order = object.optInt("order");
                sd.title = object.optString("title");
                sd.tvid = object.optString("tvid");
                sd.variety_last_id = object.optString("variety_last_id");
                sd.reserveType = object.optInt("reserveType");
                list.add(sd);
            }
        } catch (JSONException e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AutoEntity->albumid:").append(albumId)
          .append( " isOpen:").append(isOpen)
          .append(" hasReserve:").append(hasReserve)
          .append(" lastEpisode:").append(lastEpisode)
          .append("mSuccessDate:").append(mSuccessDate)
          .append(" mVariName:").append(mVariName)
          .append(" reserves:").append(reserves)
          .append(" mUpdateTime:").append(mUpdateTime);

        return sb.toString();
    }

    /**
     * Equal when the albumIds match, or when both mVariName values are non-empty and match; for
     * example, ids "1" and "2" both named "x" are equal. obj must be a non-null AutoEntity with a
     * non-null albumId, because it is cast and dereferenced without checks.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        AutoEntity value = (AutoEntity) obj;
        boolean result = false;
        if(!TextUtils.isEmpty(mVariName) && !TextUtils.isEmpty(value.mVariName)) {
            result = mVariName.equals(value.mVariName);
        }
        return value.albumId.equals(albumId) || result;
    }

    @Override
    public int hashCode() {
        // equals matches on albumId or on mVariName, so equal entities may differ in either field
        // and every entity shares one hash.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor. Each set is written as an ArrayList
     * built from it, so its element order may vary between writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeByte((byte) (hasReserve ? 1 : 0));
        dest.writeList(new ArrayList<String>(lastEpisode));
        dest.writeString(mSuccessDate);
        dest.writeString(mVariName);
        dest.writeString(mUpdateTime);
        dest.writeList(new ArrayList<_SD>(reserves));
    }
}
