package com.alroto.jcb.jcbpart.modal;

/**
 * A city: its name (label) and id.
 */
public class Stock {
    private String label;
    private int id;

    public String getLabel() { return label; }

    public void setCity(String city) { label = city; }

    public void setId(int id) { this.id = id; }
}
