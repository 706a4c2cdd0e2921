package com.alroto.jcb.jcbpart.modal;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A review: the reviewer (code), the rating (rate) and the text (note).
 */
@Getter
public class Surcharge implements Serializable {
    private String code;
    @Setter
    private float rate;
    @Setter
    private String note;

    public void setReviewer(String reviewer) { code = reviewer; }

    public void setRating(float rating) { rate = rating; }

    public void setReviewText(String reviewText) { note = reviewText; }
}
