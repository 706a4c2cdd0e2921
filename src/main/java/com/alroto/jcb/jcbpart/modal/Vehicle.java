package com.alroto.jcb.jcbpart.modal;

/**
 * A category or sub-category: its id, name and image.
 */
public class Vehicle {
    private int code;
    private String model;
    private String imageUrl;

    public int getCode() { return code; }

    public void setId(int id) { code = id; }

    public String getModel() { return model; }

    public void setName(String name) { model = name; }

    public String getImageUrl() { return imageUrl; }

    public void setImage(String image) { imageUrl = image; }
}
