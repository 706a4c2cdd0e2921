/*
 * Serializable mVISA bank list holding a top group and an other group of banks. Each group is a
 * count plus a list of AddressFragment entries, exposed through plain getters and setters.
 */
package com.belbevel.android.payment.model.response.banklist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MVisaBankList implements Serializable {

    /**
     * Serializing succeeds only if the AddressFragment elements in both lists are serializable
     * too.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Set independently of topBanks, and no code here checks it against topBanks.size().
     */
    private int topBanksCount;
    /**
     * Initialised to an empty list, so getTopBanks returns non-null until setTopBanks is given
     * null.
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
     * Assigns the passed reference directly, so the caller's list and this object share the same
     * list.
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
        // The output is labelled mVISA, and the lists are printed through their own toString.
        return "mVISA [topBanksCount=" + topBanksCount + ", topBanks=" + topBanks + ", otherBanksCount=" + otherBanksCount + ", otherBanks=" + otherBanks + "]";
    }


}
