/*
 * Checks that ResponseParser turns server replies into the model objects under the getters that
 * screens and tables read. Covered are a user profile, a parts list, product details with a review
 * that has no text, home replies without sections, and an order row. The order row is also sent
 * through a Bundle and a Parcel to show that it survives being passed between screens. The parts
 * test parses a user first, because the parsed part is expected to carry that user's id.
 */
package com.alroto.jcb.jcbpart.json;

import android.os.Bundle;
import android.os.Parcel;

import com.alroto.jcb.jcbpart.database.DaoTest;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.modal.Quote;
import com.alroto.jcb.jcbpart.modal.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** B15: replies of the server's shapes arrive under the names the screens and tables read. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void userReplyGivesTheProfileUnderEveryNameItIsReadBy() {
        // The first and last names are joined with a space into the full name, and the raw role
        // name is turned into a display label rather than copied.
        UserProfile user = ResponseParser.parseUser("{\"StatusCode\":\"1\",\"StatusData\":[{\"UserID\":7,"
                + "\"UserFName\":\"Asha\",\"UserLName\":\"Rao\",\"UserMobile\":\"9000000000\",\"Role\":2,"
                + "\"RoleName\":\"jfc\",\"AuthToken\":\"tok-1\",\"GSTNO\":\"27AB\"}]}");
        assertEquals(7, user.getUserId());
        assertEquals(7, user.getUserId());
        assertEquals("Asha Rao", user.getFullName());
        assertEquals("9000000000", user.getMobile());
        assertEquals("27AB", user.getGstNo());
        assertEquals("27AB", user.getGstNo());
        assertEquals(2, user.getRole());
        assertEquals("JFC member", user.getRoleName());
        assertEquals("tok-1", user.getAuthToken());
    }

    @Test
    public void partsReplyArrivesUnderTheNamesTheScreensRead() {
        // Parses a user with ID 7 first; the part's getUserId is expected to return 7.
        ResponseParser.parseUser("{\"StatusData\":[{\"UserID\":7}]}");
        Part part = ResponseParser.parseParts(DaoTest.PARTS).get(0);
        assertEquals(5, part.getPartId());
        assertEquals(5, part.getPartId());
        assertEquals("Oil filter", part.getPartName());
        assertEquals("Oil filter", part.getPartName());
        assertEquals("5", part.getPartNo());
        assertEquals("Spin-on", part.getPartDesc());
        assertEquals("Backhoe", part.getMachineType());
        assertEquals("Filters", part.getPartGroup());
        assertEquals("http://host/p5.png", part.getImageName());
        assertEquals("http://host/p5.png", part.getImageName());
        assertEquals("Keeps the oil clean", part.getDescription());
        assertEquals(2, part.getQuantity());
        assertEquals(7, part.getUserId());
        assertArrayEquals(new String[]{"3DX", "4DX"}, part.getMachines());
    }

    @Test
    public void detailsWithAReviewThatHasARatingButNoTextKeepTheirPart() {
        // The Reviews value is tilde-separated fields with an empty last one; parsing it must not
        // drop the part in StatusData.
        Quote quote = ResponseParser.parseProductDetails("{\"StatusCustomerReview\":[{\"CustomerReview\":\"4.0\","
                + "\"Reviews\":\"Asha~4.0~\"}],\"StatusData\":[{\"PartID\":5}]}");
        assertEquals(5, quote.getPart().getPartId());
    }

    @Test
    public void homeReplyWithoutItsSectionsGivesNoSectionText() {
        // StatusData is an empty array, so none of the five home sections exist, and each section
        // parser returns null rather than empty text.
        String reply = "{\"StatusCode\":\"1\",\"StatusData\":[]}";
        assertNull(ResponseParser.parseCategoryData(reply));
        assertNull(ResponseParser.parseDealOfTheDayData(reply));
        assertNull(ResponseParser.parseGenuinePartsData(reply));
        assertNull(ResponseParser.parseTodaysOfferData(reply));
        assertNull(ResponseParser.parseWhatsNewData(reply));
    }

    @Test
    public void orderRowTravelsInABundleWithItsPartAndUser() {
        PartGroup order = ResponseParser.parseOrders("{\"StatusCode\":\"1\",\"StatusData\":[{\"PartId\":5,"
                + "\"PartNo\":\"5\",\"PartName\":\"Oil filter\",\"OrderDate\":\"2024-05-01\",\"OrderNo\":\"1001\","
                + "\"OrderStatus\":\"Shipped\",\"Partprice\":\"99.50\",\"Quantity\":3,\"UserId\":7}]}").get(0);
        // Writes the order into a Bundle and a Parcel and reads it back, as happens when fragment
        // arguments are saved and restored.
        Bundle bundle = new Bundle();
        bundle.putParcelable("order", order);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds the parcel to the start; without it the read would begin where writing stopped
        // and find nothing.
        parcel.setDataPosition(0);
        // Reading with PartGroup's class loader lets getParcelable find the PartGroup class when
        // it rebuilds the object.
        Bundle received = parcel.readBundle(PartGroup.class.getClassLoader());
        PartGroup copy = received.getParcelable("order");

        assertEquals("1001", copy.getOrderNo());
        // The order number string is also parsed into the numeric order id, so "1001" gives 1001.
        assertEquals(1001, copy.getOrderId());
        assertEquals("2024-05-01", copy.getOrderDate());
        assertEquals("Shipped", copy.getOrderStatus());
        assertEquals(7, copy.getUser().getUserId());
        Part part = copy.getParts().get(0);
        assertEquals("Oil filter", part.getPartName());
        assertEquals(3, part.getQuantity());
        // The reply's Partprice becomes the part's offer price, still as text.
        assertEquals("99.50", part.getOfferPrice());
    }
}
