package com.alroto.jcb.jcbpart.modal;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The signed-in user, or the user an order belongs to.
 */
@Setter
public class UserProfile implements Serializable {
    @Getter
    private int userId;
    @Getter
    private int role;
    @Getter
    private String firstName, lastName, company, address, city, state, pincode, landmark, mobile,
            email, roleName, authToken, gstNo, fullName;
    private String dob, address2, address3;
}
