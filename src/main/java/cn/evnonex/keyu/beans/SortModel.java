/*
 * A plain holder of three strings that can travel in a Bundle or Intent as a Parcelable.
 * writeToParcel and CREATOR handle the fields in the same order, name, id, sortLetters, and must
 * stay in step if a field is added.
 */
package cn.evnonex.keyu.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of the city list: its name, weather area id and the letter it is grouped under.
 */
public class SortModel implements Parcelable {
    private String name;
    private String id;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 0, as the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(sortLetters);
    }

    /**
     * The static field through which Android rebuilds a SortModel from a parcel; it fills the
     * fields directly rather than through the setters.
     */
    public static final Creator<SortModel> CREATOR = new Creator<SortModel>() {
        @Override
        public SortModel createFromParcel(Parcel source) {
            SortModel model = new SortModel();
            model.name = source.readString();
            model.id = source.readString();
            model.sortLetters = source.readString();
            return model;
        }

        @Override
        public SortModel[] newArray(int size) {
            return new SortModel[size];
        }
    };
}
