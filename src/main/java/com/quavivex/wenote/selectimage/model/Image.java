package com.quavivex.wenote.selectimage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片
 * A picked image travels back in the "EXTRA_RESULT" Intent extra as a Parcelable.
 */
public class Image implements Parcelable {
    private int id;
    private String name;
    private String path;
    private String thumbPath;
    /**
     * What to show when there is no path, such as the drawable id of the "add" placeholder.
     * Parcelled with writeValue, so it must be a value type (Integer, String, ...).
     */
    private Object object;

    public Image() {
    }

    protected Image(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        thumbPath = in.readString();
        object = in.readValue(Image.class.getClassLoader());
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeValue(object);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
