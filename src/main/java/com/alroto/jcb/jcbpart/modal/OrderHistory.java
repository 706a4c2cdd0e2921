package com.alroto.jcb.jcbpart.modal;

/**
 * One step of an order's history: when it happened and the status it reached.
 */
public class OrderHistory {
    private final String date;
    private final String status;

    public OrderHistory(String date, String status) {
        this.date = date;
        this.status = status;
    }

    public String getDate() { return date; }

    public String getStatus() { return status; }
}
