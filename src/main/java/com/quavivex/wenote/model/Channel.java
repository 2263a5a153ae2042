/*
 * A channel: a title, a level, a subject, a province and a city, together with its BaseModel id.
 * It is written to and read from a Parcel field by field, and isCorrect accepts only a positive
 * id.
 */
package com.quavivex.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elranex.library.base.BaseModel;

/**
 * 频道
 * Travels in Intent extras as a Parcelable (the selected channels, the channel page's result).
 */
public class Channel extends BaseModel implements Parcelable {
    private static final long serialVersionUID = 1L;

    private String title;
    private int level;
    private int subject;
    private String province;
    private String city;

    public Channel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: long id, title, level,
     * subject, province, city. If either order changes without the other, later fields read the
     * wrong values.
     */
    protected Channel(Parcel in) {
        // Of BaseModel's fields, only id is carried. created_at and updated_at do not travel
        // through the Parcel.
        id = in.readLong();
        title = in.readString();
        level = in.readInt();
        subject = in.readInt();
        province = in.readString();
        city = in.readString();
    }

    /**
     * The Parcelable machinery uses this static field to rebuild Channel objects and arrays from a
     * Parcel.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the class must be written here and read back in the Parcel
        // constructor at the same position.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(level);
        dest.writeInt(subject);
        dest.writeString(province);
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
