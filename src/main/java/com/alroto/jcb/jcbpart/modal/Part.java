package com.alroto.jcb.jcbpart.modal;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A spare part.
 * Two parts are equal when they have the same part id, which the cart's HashSet relies on.
 * Serializable so that parts travel inside a parcelled PartGroup.
 */
@Getter
@Setter
public class Part implements Serializable {
    private int partId;
    private String partName;
    // The part number text
    private String partNo;
    private String partDesc;
    private String machineType;
    private String partGroup;
    private String oldMrp;
    private String offerPrice;
    private String imageName;
    private int quantity;
    // The id of the user the part was loaded for
    private int userId;
    // The long description
    private String description;
    private String[] features;
    private String inventoryStatus;
    // The machines the part fits
    private String[] machines;
    // Ticked in a product list
    private boolean selected;
    // The user's rating of the part
    private Surcharge review;

    @Override
    public boolean equals(Object other) {
        return other instanceof Part && ((Part) other).partId == partId;
    }

    @Override
    public int hashCode() {
        return partId;
    }
}
