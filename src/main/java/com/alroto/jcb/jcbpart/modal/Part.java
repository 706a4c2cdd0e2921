package com.alroto.jcb.jcbpart.modal;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A spare part. The fields carry the names the local tables read and write (see the DAOs); the
 * parser's setters and the screens' getters under other names are aliases of the same fields.
 * Two parts are equal when they have the same part id, which the cart's HashSet relies on.
 * Serializable so that parts travel inside a parcelled PartGroup.
 */
@Getter
@Setter
public class Part implements Serializable {
    private int code;
    // The part name
    private String partNumber;
    // The part number text
    private String description;
    private String manufacturer;
    // The machine type
    private String category;
    // The part group
    private String imageUrl;
    // The old price
    private String oemNumber;
    // The offer price
    private String barcode;
    // The image name
    private String name;
    // The quantity
    private int packSize;
    // The id of the user the part was loaded for
    private int stock;
    // The long description
    private String warranty;
    // The features
    private String[] images;
    // The inventory status
    private String notes;
    // The machines the part fits
    private String[] tags;
    // Ticked in a product list
    private boolean available;
    // The user's rating of the part
    private Surcharge surcharge;

    public int getId() { return code; }

    public int getPartId() { return code; }

    public void setPartId(int partId) { code = partId; }

    public void setPartNo(String partNo) { description = partNo; }

    public String getPartName() { return partNumber; }

    public String getMachineType() { return category; }

    public void setMachineType(String machineType) { category = machineType; }

    public String getGroupName() { return imageUrl; }

    public void setPartGroup(String partGroup) { imageUrl = partGroup; }

    public void setPartDesc(String partDesc) { manufacturer = partDesc; }

    public String getMrp() { return oemNumber; }

    public void setOldMrp(String oldMrp) { oemNumber = oldMrp; }

    public String getPrice() { return barcode; }

    public void setOfferPrice(String offerPrice) { barcode = offerPrice; }

    public String getImage() { return name; }

    public String getImageSource() { return name; }

    public void setImageName(String imageName) { name = imageName; }

    public void setFeatures(String[] features) { images = features; }

    public void setInventoryStatus(String inventoryStatus) { notes = inventoryStatus; }

    public void setMachines(String[] machines) { tags = machines; }

    public int getQuantity() { return packSize; }

    public void setQuantity(int quantity) { packSize = quantity; }

    public void setUserId(int userId) { stock = userId; }

    public void setReview(Surcharge review) { surcharge = review; }

    public boolean isSelected() { return available; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Part && ((Part) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
