package com.alroto.jcb.jcbpart.modal;

import java.util.List;

/**
 * A product's details: the part, its related parts and its review summary.
 */
public class Quote {
    private Part part;
    private List<Part> parts;
    private Summary summary;

    public Part getPart() { return part; }

    public void setPart(Part part) { this.part = part; }

    public List<Part> getParts() { return parts; }

    public void setRelatedParts(List<Part> relatedParts) { parts = relatedParts; }

    public Summary getSummary() { return summary; }

    public void setReviewSummary(Summary reviewSummary) { summary = reviewSummary; }
}
