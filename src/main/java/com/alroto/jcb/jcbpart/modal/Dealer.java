package com.alroto.jcb.jcbpart.modal;

import lombok.Getter;
import lombok.Setter;

/**
 * A cart line of the order summary, as ResponseParser.parseCartDetails reads it.
 */
@Setter
public class Dealer {
    @Getter
    private String partId, partName, partDesc, inventoryStatus;
    @Getter
    private int quantity;
    @Getter
    private double subTotal, discountValue;
    private double unitPrice, discountCapping, shippingCost, grossTotal;
    private String discountApplied, discountType, discountDescription;
}
