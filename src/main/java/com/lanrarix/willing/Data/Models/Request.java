/*
 * Models a help request and moves it between components as a Parcelable. The parcel constructor
 * and writeToParcel must keep the same order for all sixteen fields, from id through images. The
 * nested category, location and city go through their own Parcelable code, the urgency type and
 * the dates through Java serialization, and the two lists as string lists. The getters and setters
 * hand out the stored references without copies, so changing a returned list or date changes this
 * request.
 */
package com.lanrarix.willing.Data.Models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrarix.willing.Data.Models.Enums.UrgencyType;

import java.util.Date;
import java.util.List;

/**
 * A help request. It travels between activities as a Parcelable intent extra, so every field is
 * written to the parcel, including the nested category, city and location.
 */
public class Request implements Parcelable {
    private int id;
    private int userId;
    // Already localised status text (open, close or unknown).
    private String status;
    private Category category;
    private String description;
    /**
     * android.location.Location is itself Parcelable, so it can be written with writeParcelable. A
     * null location is written and read back as null.
     */
    private Location location;
    private City city;
    private UrgencyType urgencyType;
    // Kilometres, or -1 when unknown.
    private double distance;
    /**
     * Both dates are written with writeSerializable, and a null date comes back as null.
     */
    private Date createDate;
    private Date expireDate;
    private String posterName;
    private String telephone;
    // Meters.
    private int radius;
    // URLs of images already on the server.
    private List<String> attachments;
    // Base64 JPEG of newly picked images.
    private List<String> images;

    public Request() {
    }

    protected Request(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        status = in.readString();
        // readParcelable needs the class loader of the nested type to find Category.CREATOR,
        // because the default loader may not see app classes.
        category = in.readParcelable(Category.class.getClassLoader());
        description = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
        // The cast relies on writeToParcel having written a UrgencyType at this position. If the
        // order ever differs, the cast fails with ClassCastException.
        urgencyType = (UrgencyType) in.readSerializable();
        distance = in.readDouble();
        createDate = (Date) in.readSerializable();
        expireDate = (Date) in.readSerializable();
        posterName = in.readString();
        telephone = in.readString();
        radius = in.readInt();
        // createStringArrayList returns null when a null list was written. A request sent without
        // attachments or images therefore arrives with null lists, not empty ones.
        attachments = in.createStringArrayList();
        images = in.createStringArrayList();
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeString(status);
        // The same flags are passed on, so the nested parcelables write under the same context as
        // this request.
        dest.writeParcelable(category, flags);
        dest.writeString(description);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(city, flags);
        dest.writeSerializable(urgencyType);
        dest.writeDouble(distance);
        dest.writeSerializable(createDate);
        dest.writeSerializable(expireDate);
        dest.writeString(posterName);
        dest.writeString(telephone);
        dest.writeInt(radius);
        // The images list can hold whole base64 images. An intent carrying this parcel is bound by
        // the platform's binder transaction size limit.
        dest.writeStringList(attachments);
        dest.writeStringList(images);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public UrgencyType getUrgencyType() {
        return urgencyType;
    }

    public void setUrgencyType(UrgencyType urgencyType) {
        this.urgencyType = urgencyType;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
