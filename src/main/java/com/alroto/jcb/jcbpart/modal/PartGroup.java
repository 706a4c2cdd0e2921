/*
 * Order record that moves between screens by parcelling: writeToParcel flattens it and CREATOR
 * rebuilds it through the private Parcel constructor, with the user sent as a Serializable and the
 * parts through writeList. The public no-argument constructor leaves every field empty for setters
 * to fill.
 */
package com.alroto.jcb.jcbpart.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An order row: order number, date, status, the user it belongs to and its parts. Parcelable so
 * that screens can hand it over in a Bundle.
 */
public class PartGroup implements Parcelable {
    private int partId;
    private String orderNo;
    private String orderDate;
    private String orderStatus;
    private UserProfile user;
    private List<Part> parts;

    public PartGroup() {
    }

    private PartGroup(Parcel in) {
        // Reads must follow writeToParcel's exact order and types (int, three strings,
        // serializable, list); moving a field on only one side shifts every later read.
        partId = in.readInt();
        orderNo = in.readString();
        orderDate = in.readString();
        orderStatus = in.readString();
        user = (UserProfile) in.readSerializable();
        // A fresh list is made so readList has a target to fill, so the parts come back in a new
        // ArrayList.
        parts = new ArrayList<>();
        in.readList(parts, Part.class.getClassLoader());
    }

    public void setPartId(int partId) { this.partId = partId; }

    public String getOrderNo() { return orderNo; }

    // The order number as the number the ShowOrder request takes
    public int getOrderId() { return Integer.parseInt(orderNo); }

    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }

    public String getOrderDate() { return orderDate; }

    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }

    public String getOrderStatus() { return orderStatus; }

    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }

    public UserProfile getUser() { return user; }

    public void setUser(UserProfile user) { this.user = user; }

    public List<Part> getParts() { return parts; }

    public void setParts(List<Part> parts) { this.parts = parts; }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(partId);
        dest.writeString(orderNo);
        dest.writeString(orderDate);
        dest.writeString(orderStatus);
        dest.writeSerializable(user);
        dest.writeList(parts);
    }

    /**
     * Android looks up this static field by name to unparcel the class, and newArray sizes arrays
     * of it.
     */
    public static final Creator<PartGroup> CREATOR = new Creator<PartGroup>() {
        @Override
        public PartGroup createFromParcel(Parcel in) {
            return new PartGroup(in);
        }

        @Override
        public PartGroup[] newArray(int size) {
            return new PartGroup[size];
        }
    };
}
