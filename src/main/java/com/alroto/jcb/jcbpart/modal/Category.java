package com.alroto.jcb.jcbpart.modal;

/**
 * A banner: its id, its image address and a label.
 */
public class Category {
    private int id;
    private String imageUrl;
    private String label;

    public void setId(int id) { this.id = id; }

    public String getImageUrl() { return imageUrl; }

    public void setName(String name) { imageUrl = name; }

    public void setBanner(String banner) { imageUrl = banner; }

    public void setLabel(String label) { this.label = label; }
}
