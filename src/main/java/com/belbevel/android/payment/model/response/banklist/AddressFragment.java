package com.belbevel.android.payment.model.response.banklist;

import java.io.Serializable;

/**
 * A bank entry of the bank lists. It holds no fields of its own.
 */
public class AddressFragment implements Serializable {

    private static final long serialVersionUID = 1L;
}
