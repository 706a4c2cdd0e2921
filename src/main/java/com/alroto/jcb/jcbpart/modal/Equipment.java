/*
 * Mutable record of one dealer's contact and pricing fields, each set and read on its own with no
 * validation; numbers start at 0 and strings at null.
 */
package com.alroto.jcb.jcbpart.modal;

/**
 * A dealer: id, name, address, PIN code, e-mail, mobile, discount percentage, shipping charge
 * and scheme code.
 */
public class Equipment {
    private int dealerId;
    private String name;
    private String address;
    /**
     * Kept as text, so a leading zero is preserved.
     */
    private String pincode;
    private String email;
    private String mobileNo;
    /**
     * Stored as given; nothing here bounds it or fixes whether 5 means five percent or a factor,
     * so callers decide how to apply it.
     */
    private float percentDiscount;
    /**
     * A plain amount with no currency or rounding applied here.
     */
    private float shippingCharge;
    private String schemeCode;
    /**
     * State and image name can be set, but this class gives no getter for them.
     */
    private String state;
    private String imageName;

    public int getDealerId() { return dealerId; }

    public void setDealerId(int dealerId) { this.dealerId = dealerId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getPincode() { return pincode; }

    public void setPincode(String pincode) { this.pincode = pincode; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getMobileNo() { return mobileNo; }

    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }

    public float getPercentDiscount() { return percentDiscount; }

    public void setPercentDiscount(float percentDiscount) { this.percentDiscount = percentDiscount; }

    public float getShippingCharge() { return shippingCharge; }

    public void setShippingCharge(float shippingCharge) { this.shippingCharge = shippingCharge; }

    public String getSchemeCode() { return schemeCode; }

    public void setSchemeCode(String schemeCode) { this.schemeCode = schemeCode; }

    public void setState(String state) { this.state = state; }

    public void setImageName(String imageName) { this.imageName = imageName; }
}
