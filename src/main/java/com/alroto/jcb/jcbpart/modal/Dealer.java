package com.alroto.jcb.jcbpart.modal;

import lombok.Getter;
import lombok.Setter;

/**
 * A cart line of the order summary, in the slots ResponseParser.parseCartDetails names: part id
 * (name), part name (phone), part description (email), quantity (rank), unit price (latitude),
 * subtotal (longitude), discount fields (street, town, minOrder, maxOrder, postcode), inventory
 * status (region), shipping cost (discount) and gross total (tax).
 */
@Setter
public class Dealer {
    @Getter
    private String name, phone, email, region;
    @Getter
    private int rank;
    @Getter
    private double longitude, minOrder;
    private double latitude, maxOrder, discount, tax;
    private String street, town, postcode;
}
