/*
 * Serializable holder that splits banks into a top group and an other group. Each group is kept as
 * a count plus a list of AddressFragment entries, with plain getters and setters.
 */
package com.belbevel.android.payment.model.response.banklist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CashCardBankGroup implements Serializable {

    /**
     * Serializing succeeds only if the AddressFragment elements in both lists are serializable
     * too.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stored apart from topBanks, and nothing here keeps it equal to topBanks.size().
     */
    private int topBanksCount;
    /**
     * Starts as an empty list, so the getter returns non-null unless a setter is passed null.
     */
    private List<AddressFragment> topBanks = new ArrayList<AddressFragment>();
    private int otherBanksCount;
    private List<AddressFragment> otherBanks = new ArrayList<AddressFragment>();

    public int getTopBanksCount() {
        return topBanksCount;
    }

    public void setTopBanksCount(int topBanksCount) {
        this.topBanksCount = topBanksCount;
    }

    public List<AddressFragment> getTopBanks() {
        return topBanks;
    }

    /**
     * Stores the given reference without copying it. The getters likewise return the live list, so
     * changes on either side show in this object.
     */
    public void setTopBanks(List<AddressFragment> topBanks) {
        this.topBanks = topBanks;
    }

    public int getOtherBanksCount() {
        return otherBanksCount;
    }

    public void setOtherBanksCount(int otherBanksCount) {
        this.otherBanksCount = otherBanksCount;
    }

    public List<AddressFragment> getOtherBanks() {
        return otherBanks;
    }

    public void setOtherBanks(List<AddressFragment> otherBanks) {
        this.otherBanks = otherBanks;
    }

    @Override
    public String toString() {
        // The output is labelled CashCards, and each list is rendered through its own toString.
        return "CashCards [topBanksCount=" + topBanksCount + ", topBanks=" + topBanks + ", otherBanksCount=" + otherBanksCount + ", otherBanks=" + otherBanks + "]";
    }


}
