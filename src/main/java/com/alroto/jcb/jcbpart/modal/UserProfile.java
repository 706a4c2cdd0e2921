package com.alroto.jcb.jcbpart.modal;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The signed-in user, or the user an order belongs to. The id, the full name, the mobile number
 * and the GST number are also read under the other names the screens use.
 */
@Setter
public class UserProfile implements Serializable {
    @Getter
    private int userId;
    @Getter
    private int role;
    @Getter
    private String firstName, lastName, company, address, city, state, pincode, landmark, mobile,
            email, roleName, authToken, gstNo;
    private String fullName, dob, address2, address3;

    public int getId() { return userId; }

    public int getCode() { return userId; }

    public String getName() { return fullName; }

    public String getUserName() { return fullName; }

    public String getMobileNumber() { return mobile; }

    public String getGstNumber() { return gstNo; }
}
