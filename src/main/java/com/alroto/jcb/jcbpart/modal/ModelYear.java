package com.alroto.jcb.jcbpart.modal;

/**
 * A user type: its name (model) and id (year).
 */
public class ModelYear {
    private String model;
    private int year;

    public String getModel() { return model; }

    public void setUserType(String userType) { model = userType; }

    public int getYear() { return year; }

    public void setUserTypeId(int userTypeId) { year = userTypeId; }
}
