/*
 * Holds a photo record: a message, a scenic name, full and thumbnail URLs and a time. parseApi
 * fills it from API JSON. As a Parcelable it can be passed between Android components, and its
 * write and read methods must keep the same field order.
 */
package com.android.suitaqu.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONObject;

public class MyImage extends Data<MyImage> implements Parcelable{
    public String msg;
    public String scenicName;
    public String photoUrl;
    public String thumbUrl;
    public long genTime;

    @Override
    protected MyImage parseApi(@NonNull JSONObject json) {
        MyImage myImage = new MyImage();
        myImage.msg = json.optString("msg");
        myImage.scenicName = json.optString("scenic_name");
        myImage.photoUrl = json.optString("photo_url");
        myImage.thumbUrl = json.optString("thumb_url");
        myImage.genTime = json.optLong("gen_time");
        return myImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four strings and then the time in the order the Parcel constructor reads them.
     * The two must change together, or later fields are read with the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeString(this.scenicName);
        dest.writeString(this.photoUrl);
        dest.writeString(this.thumbUrl);
        dest.writeLong(this.genTime);
    }

    /**
     * Data's static block creates the registered prototype through this constructor, and parseApi
     * creates each parsed instance with it.
     */
    public MyImage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected MyImage(Parcel in) {
        this.msg = in.readString();
        this.scenicName = in.readString();
        this.photoUrl = in.readString();
        this.thumbUrl = in.readString();
        this.genTime = in.readLong();
    }

    /**
     * Android finds this static CREATOR to rebuild MyImage objects, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<MyImage> CREATOR = new Parcelable.Creator<MyImage>() {
        @Override
        public MyImage createFromParcel(Parcel source) {
            return new MyImage(source);
        }

        @Override
        public MyImage[] newArray(int size) {
            return new MyImage[size];
        }
    };
}
