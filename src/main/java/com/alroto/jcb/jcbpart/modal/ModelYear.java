/*
 * Mutable pair of a name and a numeric id, set and read with no checks; the id reads 0 until set.
 */
package com.alroto.jcb.jcbpart.modal;

/**
 * A user type: its name and id.
 */
public class ModelYear {
    private String userType;
    private int userTypeId;

    public String getUserType() { return userType; }

    public void setUserType(String userType) { this.userType = userType; }

    public int getUserTypeId() { return userTypeId; }

    public void setUserTypeId(int userTypeId) { this.userTypeId = userTypeId; }
}
