package com.alroto.jcb.jcbpart.modal;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A spare part. The screens also read the id as getId or getPartId, the part group as
 * getGroupName, the old and offer prices as getMrp and getPrice, and the image name as getImage
 * or getImageSource.
 * Two parts are equal when they have the same part id, which the cart's HashSet relies on.
 * Serializable so that parts travel inside a parcelled PartGroup.
 */
@Getter
@Setter
public class Part implements Serializable {
    private int code;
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

    public int getId() { return code; }

    public int getPartId() { return code; }

    public void setPartId(int partId) { code = partId; }

    public String getGroupName() { return partGroup; }

    public String getMrp() { return oldMrp; }

    public String getPrice() { return offerPrice; }

    public String getImage() { return imageName; }

    public String getImageSource() { return imageName; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Part && ((Part) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
