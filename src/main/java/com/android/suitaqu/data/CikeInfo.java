/*
 * Holds one home-page post: the scenic spot it belongs to, like and comment counts, a photo URL, a
 * message, a real name, a time and a liked flag. parseApi fills it from API JSON. As a Parcelable
 * it can be passed between Android components, and writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package com.android.suitaqu.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * 首页 -- 热门 -- 小编推荐 -- 详细信息
 */
public class CikeInfo extends Data<CikeInfo> implements Parcelable{
    public long id;
    public long jingquId;
    public String jingquName;
    public int zanCount;
    public int commonCount;
    public String photoUrl;
    public String msg;
    public String realName;
    public long genTime;
    public boolean hasZan;

    @Override
    protected CikeInfo parseApi(@NonNull JSONObject json) {
        CikeInfo cikeinfo = new CikeInfo();
        cikeinfo.id = json.optLong("id");
        // The spot's id and name come from the "scenic_id" and "scenic_name" keys; a missing id
        // becomes 0.
        cikeinfo.jingquId = json.optLong("scenic_id");
        cikeinfo.jingquName = json.optString("scenic_name");
        cikeinfo.zanCount = json.optInt("zan_count");
        cikeinfo.commonCount = json.optInt("comment_count");
        cikeinfo.photoUrl = json.optString("photo_url");
        cikeinfo.msg = json.optString("msg");
        cikeinfo.realName = json.optString("real_name");
        cikeinfo.genTime = json.optLong("gem_time");
        // hasZan is true only when has_zan is exactly 1, so 0, 2 or a missing key all give false.
        cikeinfo.hasZan = json.optInt("has_zan") == 1;
        return cikeinfo;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public String toString() {
        return "CikeInfo{" +
                "id=" + id +
                ", jingquId=" + jingquId +
                ", jingquName='" + jingquName + '\'' +
                ", zanCount=" + zanCount +
                ", commonCount=" + commonCount +
                ", photoUrl='" + photoUrl + '\'' +
                ", msg='" + msg + '\'' +
                ", realName='" + realName + '\'' +
                ", genTime=" + genTime +
                ", hasZan=" + hasZan +
                '}';
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a field here without the same change there shifts every later
     * value. The boolean goes out as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.jingquId);
        dest.writeString(this.jingquName);
        dest.writeInt(this.zanCount);
        dest.writeInt(this.commonCount);
        dest.writeString(this.photoUrl);
        dest.writeString(this.msg);
        dest.writeString(this.realName);
        dest.writeLong(this.genTime);
        dest.writeByte(this.hasZan ? (byte) 1 : (byte) 0);
    }

    /**
     * Data's static block creates the registered prototype through this public no-argument
     * constructor, and parseApi uses it for each new instance.
     */
    public CikeInfo() {
    }

    /**
     * Reads in exactly the write order of writeToParcel; the flag byte reads as true for any
     * nonzero value.
     */
    protected CikeInfo(Parcel in) {
        this.id = in.readLong();
        this.jingquId = in.readLong();
        this.jingquName = in.readString();
        this.zanCount = in.readInt();
        this.commonCount = in.readInt();
        this.photoUrl = in.readString();
        this.msg = in.readString();
        this.realName = in.readString();
        this.genTime = in.readLong();
        this.hasZan = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild CikeInfo objects, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<CikeInfo> CREATOR = new Parcelable.Creator<CikeInfo>() {
        @Override
        public CikeInfo createFromParcel(Parcel source) {
            return new CikeInfo(source);
        }

        @Override
        public CikeInfo[] newArray(int size) {
            return new CikeInfo[size];
        }
    };
}
