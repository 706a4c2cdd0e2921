/*
 * Mutable record filled field by field through setters, with no checks or defaults beyond Java's:
 * strings stay null, and id and type stay 0 until set.
 */
package com.alroto.jcb.jcbpart.modal;

/**
 * A testimonial: heading, text (description), the customer's name, city and state, a thumbnail,
 * a video link and its type (1 video, 2 image).
 */
public class Booking {
    private String heading;
    /**
     * The id, mobile number, address and PIN code have setters but no getters in this class.
     */
    private int id;
    private String link;
    private String thumbnail;
    private String description;
    /**
     * Any int is accepted; nothing here limits it to the two codes the class comment names, so
     * readers must handle other values.
     */
    private int type;
    private String name;
    private String mobileNo;
    private String address;
    private String state;
    private String city;
    /**
     * PIN code and mobile number are kept as text, so leading zeros and any formatting survive
     * unchanged.
     */
    private String pincode;

    public String getHeading() { return heading; }

    public void setHeading(String heading) { this.heading = heading; }

    public void setId(int id) { this.id = id; }

    public String getLink() { return link; }

    public void setLink(String link) { this.link = link; }

    public String getThumbnail() { return thumbnail; }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }

    public void setAddress(String address) { this.address = address; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public void setPincode(String pincode) { this.pincode = pincode; }
}
