package com.alroto.jcb.jcbpart.modal;

/**
 * A state: its name (text) and id.
 */
public class Marker {
    private String text;
    private int id;

    public String getText() { return text; }

    public void setState(String state) { text = state; }

    public void setId(int id) { this.id = id; }
}
