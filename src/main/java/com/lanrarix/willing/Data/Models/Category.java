/*
 * Models a request category and carries it between components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: id, key, title,
 * iconID, selected. The boolean travels as one byte, 1 for true and 0 for false. Android rebuilds
 * instances through CREATOR, and Request nests a Category through it.
 */
package com.lanrarix.willing.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrarix.willing.Data.Models.Enums.CategoryType;

/**
 * A request category. The id equals the CategoryType ordinal and iconID is a drawable resource
 * id; selected marks the category as chosen in the notification settings.
 */
public class Category implements Parcelable {
    private int id;
    /**
     * Written with writeSerializable, so CategoryType must stay Serializable. A null key
     * round-trips as null.
     */
    private CategoryType key;
    private String title;
    private int iconID;
    private boolean selected;

    public Category() {
    }

    /**
     * Any new field must be read here at the same position it is written in writeToParcel.
     * Otherwise every later field is misread.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        key = (CategoryType) in.readSerializable();
        title = in.readString();
        iconID = in.readInt();
        // Any non-zero byte reads back as true.
        selected = in.readByte() != 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeSerializable(key);
        dest.writeString(title);
        dest.writeInt(iconID);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CategoryType getKey() {
        return key;
    }

    public void setKey(CategoryType key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
