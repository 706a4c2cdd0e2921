/*
 * Builds three bank-list models, sends each through a Java serialization round trip, and checks
 * that every count and every list size comes back as set.
 */
package com.belbevel.android.payment.model.response.banklist;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

public class BankListsTest {

    @Test
    public void bankListsKeepTheirCountsAndBanksThroughSerialization() throws Exception {
        CashCardBankGroup group = new CashCardBankGroup();
        group.setTopBanksCount(1);
        // The bank is added through the getter, so the test relies on getTopBanks handing out the
        // live, mutable list; otherwise the copy would report zero top banks.
        group.getTopBanks().add(new AddressFragment());
        CashCardBankList list = new CashCardBankList();
        list.setOtherBanksCount(2);
        list.setOtherBanks(Arrays.asList(new AddressFragment(), new AddressFragment()));
        MVisaBankList mVisa = new MVisaBankList();
        // The count of 3 is set independently of the single other bank added below, and the copy
        // is expected to keep 3, so neither value is derived from the other.
        mVisa.setTopBanksCount(3);
        mVisa.getOtherBanks().add(new AddressFragment());

        CashCardBankGroup groupCopy = copy(group);
        CashCardBankList listCopy = copy(list);
        MVisaBankList mVisaCopy = copy(mVisa);

        assertEquals(1, groupCopy.getTopBanksCount());
        assertEquals(1, groupCopy.getTopBanks().size());
        // Other banks were never set on the group, yet the copy must return an empty list rather
        // than null, or size() would throw.
        assertEquals(0, groupCopy.getOtherBanks().size());
        assertEquals(2, listCopy.getOtherBanksCount());
        assertEquals(2, listCopy.getOtherBanks().size());
        assertEquals(3, mVisaCopy.getTopBanksCount());
        assertEquals(1, mVisaCopy.getOtherBanks().size());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The output stream is closed before toByteArray is read, so ObjectOutputStream has
        // flushed its buffered block data; reading the bytes earlier could give a truncated
        // stream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The cast is unchecked because of erasure, so a wrong type would only fail at the
            // caller's assignment. Any non-Serializable object reachable from value, such as an
            // AddressFragment, makes writeObject throw NotSerializableException.
            return (T) in.readObject();
        }
    }
}
