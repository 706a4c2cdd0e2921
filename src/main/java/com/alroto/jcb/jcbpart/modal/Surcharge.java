package com.alroto.jcb.jcbpart.modal;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A review: the reviewer, the rating and the text.
 */
@Getter
@Setter
public class Surcharge implements Serializable {
    private String reviewer;
    private float rating;
    private String reviewText;
}
