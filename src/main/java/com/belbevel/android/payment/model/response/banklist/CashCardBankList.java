/*
 * Serializable cash-card bank list split into top banks and other banks. Each part is held as a
 * count plus a list of AddressFragment entries, read and written through plain accessors.
 */
package com.belbevel.android.payment.model.response.banklist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CashCardBankList implements Serializable {

    /**
     * Serializing succeeds only if the AddressFragment elements in both lists are serializable
     * too.
     */
    private static final long serialVersionUID = 1L;
    private int topBanksCount;
    private List<AddressFragment> topBanks = new ArrayList<AddressFragment>();
    /**
     * Kept apart from otherBanks, and no code here ties it to otherBanks.size().
     */
    private int otherBanksCount;
    /**
     * Initialised empty, so callers get a non-null list until a setter supplies null.
     */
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

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear
     * here.
     */
    public void setOtherBanks(List<AddressFragment> otherBanks) {
        this.otherBanks = otherBanks;
    }

    @Override
    public String toString() {
        // Prints both counts and both lists under the CashCards label.
        return "CashCards [topBanksCount=" + topBanksCount + ", topBanks=" + topBanks + ", otherBanksCount=" + otherBanksCount + ", otherBanks=" + otherBanks + "]";
    }


}
