package com.alroto.jcb.jcbpart.modal;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A product's review summary: average rating, number of customers who rated, and the reviews.
 */
public class Summary {
    @Getter
    @Setter
    private float averageRating;
    private int ratingCount;
    @Getter
    @Setter
    private List<Surcharge> reviews;

    public int getRatingCount() { return ratingCount; }

    public void setTotalCustomers(int totalCustomers) { ratingCount = totalCustomers; }
}
