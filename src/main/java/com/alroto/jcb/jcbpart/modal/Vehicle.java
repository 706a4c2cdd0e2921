/*
 * Mutable holder of a numeric code, name and image address; setId and setImage write code and
 * imageUrl, which getCode and getImageUrl return.
 */
package com.alroto.jcb.jcbpart.modal;

/**
 * A category or sub-category: its id, name and image.
 */
public class Vehicle {
    private int code;
    private String name;
    private String imageUrl;

    public int getCode() { return code; }

    public void setId(int id) { code = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getImageUrl() { return imageUrl; }

    public void setImage(String image) { imageUrl = image; }
}
