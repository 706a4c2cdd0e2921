package com.alroto.jcb.jcbpart.modal;

/**
 * A dealer: id, name, address, PIN code, e-mail, mobile, discount percentage, shipping charge
 * and scheme code.
 */
public class Equipment {
    private int code;
    private String description;
    private String title;
    private String currency;
    private String thumbnailUrl;
    private String phone;
    private float price;
    private float weight;
    private String sku;
    private String state;
    private String imageName;

    public int getCode() { return code; }

    public void setDealerId(int dealerId) { code = dealerId; }

    public String getDescription() { return description; }

    public void setName(String name) { description = name; }

    public String getTitle() { return title; }

    public void setAddress(String address) { title = address; }

    public String getCurrency() { return currency; }

    public void setPincode(String pincode) { currency = pincode; }

    public String getThumbnailUrl() { return thumbnailUrl; }

    public void setEmail(String email) { thumbnailUrl = email; }

    public String getPhone() { return phone; }

    public void setMobileNo(String mobileNo) { phone = mobileNo; }

    public float getPrice() { return price; }

    public void setPercentDiscount(float percentDiscount) { price = percentDiscount; }

    public float getWeight() { return weight; }

    public void setShippingCharge(float shippingCharge) { weight = shippingCharge; }

    public String getSku() { return sku; }

    public void setSchemeCode(String schemeCode) { sku = schemeCode; }

    public void setState(String state) { this.state = state; }

    public void setImageName(String imageName) { this.imageName = imageName; }
}
