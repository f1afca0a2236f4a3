/*
 * Models a city by place id and name and passes it between components as a Parcelable. Both
 * strings are written and read in the same order, placeId first, and either may be null.
 */
package com.lanrarix.willing.Data.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city by its Google place id and name. Gson maps it by the field names, so the JSON form is
 * {"placeId":"..","name":".."}.
 */
public class City implements Parcelable {
    private String placeId;
    private String name;

    /**
     * The no-argument constructor lets the object be built empty and then filled through its
     * setters.
     */
    public City() {
    }

    /**
     * The reads must mirror writeToParcel. Both fields are strings, so swapping these two lines
     * would silently swap the id and the name.
     */
    protected City(Parcel in) {
        placeId = in.readString();
        name = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(name);
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
