package com.alroto.jcb.jcbpart.modal;

/**
 * A testimonial: heading (location), text (date), the customer's name (time) and city and state
 * (phone, contact name), a thumbnail, a video link (reference) and its type (status: 1 video,
 * 2 image).
 */
public class Booking {
    private String location;
    private int id;
    private String reference;
    private String imageUrl;
    private String date;
    private int status;
    private String time;
    private String mobileNo;
    private String address;
    private String contactName;
    private String phone;
    private String pincode;

    public String getLocation() { return location; }

    public void setHeading(String heading) { location = heading; }

    public void setId(int id) { this.id = id; }

    public String getReference() { return reference; }

    public void setLink(String link) { reference = link; }

    public String getImageUrl() { return imageUrl; }

    public void setThumbnail(String thumbnail) { imageUrl = thumbnail; }

    public String getDate() { return date; }

    public void setDescription(String description) { date = description; }

    public int getStatus() { return status; }

    public void setType(int type) { status = type; }

    public String getTime() { return time; }

    public void setName(String name) { time = name; }

    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }

    public void setAddress(String address) { this.address = address; }

    public String getContactName() { return contactName; }

    public void setState(String state) { contactName = state; }

    public String getPhone() { return phone; }

    public void setCity(String city) { phone = city; }

    public void setPincode(String pincode) { this.pincode = pincode; }
}
