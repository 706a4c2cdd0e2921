/*
 * Turns the server's JSON responses into the app's model objects, lists and maps, and wraps
 * outgoing and incoming payloads with AesCipher. Most responses share one envelope: a StatusCode,
 * which parseStatusCode maps to a ResultCode, and a StatusData array in which each element becomes
 * one model object. A few methods read sibling arrays such as StatusCustomerReview or
 * StatusDataCategory instead, or take a bare array. Each model field is read only when
 * hasNonEmptyField accepts it, so absent, null and empty values leave the model's default in
 * place. The one shared state is lastUserId: parseUser writes it and the part parsers stamp it on
 * each Part, so a user has to be parsed first for parts to carry that user's id. No exception
 * leaves a public method; each logs the stack trace and returns whatever it had built so far.
 */
package com.alroto.jcb.jcbpart.json;

import android.text.TextUtils;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Booking;
import com.alroto.jcb.jcbpart.modal.Category;
import com.alroto.jcb.jcbpart.modal.Contact;
import com.alroto.jcb.jcbpart.modal.Dealer;
import com.alroto.jcb.jcbpart.modal.Equipment;
import com.alroto.jcb.jcbpart.modal.Marker;
import com.alroto.jcb.jcbpart.modal.ModelYear;
import com.alroto.jcb.jcbpart.modal.OrderHistory;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.PartGroup;
import com.alroto.jcb.jcbpart.modal.Quote;
import com.alroto.jcb.jcbpart.modal.Stock;
import com.alroto.jcb.jcbpart.modal.Summary;
import com.alroto.jcb.jcbpart.modal.Surcharge;
import com.alroto.jcb.jcbpart.modal.UserProfile;
import com.alroto.jcb.jcbpart.modal.Vehicle;
import com.alroto.jcb.jcbpart.network.ResultCode;
import com.alroto.jcb.jcbpart.util.AesCipher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use the methods without an instance. Input is read with
 * Android's org.json, whose getString and getInt convert between numbers and numeric strings, so a
 * StatusCode of 1 and one of "1" behave the same.
 */
public class ResponseParser {

    // Id of the most recently parsed user; attached to every parsed part.
    private static int lastUserId = 0;

    /**
     * Starts from UNKNOWNERROR and replaces it only when the envelope has a StatusCode, so text
     * that is not JSON, a missing field or an unlisted code such as "7" all give UNKNOWNERROR. The
     * mapping works on enum names as strings and converts once, with valueOf, at the end; every
     * name it can pick comes from ResultCode itself, so that conversion cannot fail.
     */
    public static ResultCode parseStatusCode(String json) {
        ResultCode resultCode = ResultCode.UNKNOWNERROR;
        String status = resultCode.name();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusCode")) {
                status = jObject.getString("StatusCode");
                // The whole text must match, so "01" or " 1" fall through to UNKNOWNERROR. Codes 3
                // and 9 both map to NOMOREDATA. Example: {"StatusCode":2} gives "2" from
                // getString, which maps to NODATA.
                status = ("1".equalsIgnoreCase(status)) ? ResultCode.SUCCESS.name() :
                        ("0".equalsIgnoreCase(status)) ? ResultCode.FAIL.name() :
                                ("2".equalsIgnoreCase(status)) ? ResultCode.NODATA.name() :
                                        ("3".equalsIgnoreCase(status)) ? ResultCode.NOMOREDATA.name() :
                                                ("4".equalsIgnoreCase(status)) ? ResultCode.DUPLICATE.name() :
                                                        ("5".equalsIgnoreCase(status)) ? ResultCode.INTERNAL_SERVER_ERROR.name() :
                                                                ("6".equalsIgnoreCase(status)) ? ResultCode.INVALID_AUTH_TOKEN.name() :
                                                                        ("9".equalsIgnoreCase(status)) ? ResultCode.NOMOREDATA.name() :
                                                                                ResultCode.UNKNOWNERROR.name();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        // Runs after the try, on a name that is either the starting UNKNOWNERROR or one chosen by
        // the mapping above.
        return ResultCode.valueOf(status);
    }

    /**
     * Copies the four status fields into the Contact fields of the same names: StatusCode,
     * StatusError, StatusData and StatusMessage. Absent fields stay unset.
     */
    public static Contact parseResponse(String json) {
        // Created before parsing, so a Contact is returned even when json is not valid JSON; the
        // caller then gets an object with all four fields unset.
        Contact contact = new Contact();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null) {
                if (jObject.has("StatusCode")) {
                    // getString converts a numeric code to its text, so {"StatusCode":1} is stored
                    // as "1".
                    contact.setStatusCode(jObject.getString("StatusCode"));
                }
                if (jObject.has("StatusError")) {
                    contact.setStatusError(jObject.getString("StatusError"));
                }
                if (jObject.has("StatusData")) {
                    // An array or object under StatusData is stored as its JSON text, not as a
                    // structure.
                    contact.setStatusData(jObject.getString("StatusData"));
                }
                if (jObject.has("StatusMessage")) {
                    contact.setStatusMessage(jObject.getString("StatusMessage"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return contact;
    }

    /**
     * Builds a new UserProfile for each StatusData element and keeps only the last one, so a
     * two-element array returns the second user. Returns null when the text is not JSON, has no
     * StatusData, or the array is empty. If an element throws partway through, the partly filled
     * profile for that element is the one returned.
     */
    public static UserProfile parseUser(String json) {
        JSONObject jObject = null;
        UserProfile user = null;
        try {
            jObject = new JSONObject(json);
            // A StatusData value that is not an array makes getJSONArray throw, and the method
            // then returns null.
            if (jObject != null && jObject.has("StatusData")) {
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    // Collects the display name: the first name, then a space and the last name
                    // only when a last name exists.
                    StringBuilder strBuilder = new StringBuilder();
                    JSONObject object = jArray.getJSONObject(index);
                    user = new UserProfile();
                    if (hasNonEmptyField(object, "UserID")) {
                        user.setUserId(object.getInt("UserID"));
                        // Updates the shared lastUserId that parseParts, parseProductDetails and
                        // parsePartList stamp on each Part. With several elements, the last one
                        // that has a UserID wins. An element without UserID leaves the earlier
                        // value in place, including one from an earlier call.
                        lastUserId = object.getInt("UserID");
                    }
                    if (hasNonEmptyField(object, "UserFName")) {
                        strBuilder.append(object.getString("UserFName"));
                        user.setFirstName(object.getString("UserFName"));
                    }
                    if (hasNonEmptyField(object, "UserLName")) {
                        strBuilder.append(" ");
                        strBuilder.append(object.getString("UserLName"));
                        user.setLastName(object.getString("UserLName"));
                    }
                    // Example: UserFName "Asha" with UserLName "Rao" gives "Asha Rao"; only "Asha"
                    // gives "Asha"; only "Rao" gives " Rao" with a leading space; with neither, an
                    // empty string is still stored.
                    user.setFullName(strBuilder.toString());
                    if (hasNonEmptyField(object, "UserMobile")) {
                        user.setMobile(object.getString("UserMobile"));
                    }
                    if (hasNonEmptyField(object, "UserEmail")) {
                        user.setEmail(object.getString("UserEmail"));
                    }
                    if (hasNonEmptyField(object, "UserDOB")) {
                        user.setDob(object.getString("UserDOB"));
                    }
                    if (hasNonEmptyField(object, "UserCompany")) {
                        user.setCompany(object.getString("UserCompany"));
                    }
                    if (hasNonEmptyField(object, "UserAddress")) {
                        user.setAddress(object.getString("UserAddress"));
                    }
                    if (hasNonEmptyField(object, "UserAddress2")) {
                        user.setAddress2(object.getString("UserAddress2"));
                    }
                    if (hasNonEmptyField(object, "UserAddress3")) {
                        user.setAddress3(object.getString("UserAddress3"));
                    }
                    if (hasNonEmptyField(object, "UserCity")) {
                        user.setCity(object.getString("UserCity"));
                    }
                    if (hasNonEmptyField(object, "UserState")) {
                        user.setState(object.getString("UserState"));
                    }
                    if (hasNonEmptyField(object, "UserPincode")) {
                        user.setPincode(object.getString("UserPincode"));
                    }
                    if (hasNonEmptyField(object, "UserLandMark")) {
                        user.setLandmark(object.getString("UserLandMark"));
                    }
                    // Role and role name are set only when Role is present; without it, RoleName
                    // from the server is not read at all and the profile's role keeps its default.
                    if (hasNonEmptyField(object, "Role")) {
                        // optInt returns 0 for text that is not a number, and 0 falls to the
                        // default branch below.
                        int role = object.optInt("Role");
                        if (hasNonEmptyField(object, "RoleName")) {
                            user.setRoleName(object.getString("RoleName"));
                        }
                        // The localized role label replaces the server's role name
                        switch (role) {
                            case 1:
                                user.setRole(role);
                                // The label is read from the app's string resources through the
                                // App singleton's context, so it follows the device's language
                                // rather than the server's text.
                                user.setRoleName(App.getInstance().getContext().getResources().getString(R.string.customer));
                                break;
                            case 2:
                                user.setRole(role);
                                user.setRoleName(App.getInstance().getContext().getResources().getString(R.string.JFC));
                                break;
                            case 3:
                                user.setRole(role);
                                user.setRoleName(App.getInstance().getContext().getResources().getString(R.string.DSA));
                                break;
                            case 4:
                                user.setRole(role);
                                user.setRoleName(App.getInstance().getContext().getResources().getString(R.string.customer_support_engineer));
                                break;
                            case 5:
                                user.setRole(role);
                                user.setRoleName(App.getInstance().getContext().getResources().getString(R.string.operator_customer_representative));
                                break;
                            case 6:
                                user.setRole(role);
                                user.setRoleName(App.getInstance().getContext().getResources().getString(R.string.neutral_workshop));
                                break;
                            // Any other number, including 0 from a non-numeric Role, is stored as
                            // role 1 with the customer label, so a role set in this block always
                            // lies between 1 and 6.
                            default:
                                user.setRole(1);
                                user.setRoleName(App.getInstance().getContext().getResources().getString(R.string.customer));
                                break;
                        }
                    }
                    if (hasNonEmptyField(object, "AuthToken")) {
                        // optString here returns the same text getString would, since
                        // hasNonEmptyField has already confirmed that the field is there.
                        user.setAuthToken(object.optString("AuthToken"));
                    }
                    if (hasNonEmptyField(object, "GSTNO")) {
                        user.setGstNo(object.optString("GSTNO"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return user;
    }

    /**
     * Maps each StatusData element to a Vehicle whose id, name and image come from the Category
     * fields. Returns the immutable Collections.emptyList when the text is not JSON or has no
     * StatusData, so callers cannot add to that result; otherwise it returns a mutable ArrayList,
     * which may be empty.
     */
    public static List<Vehicle> parseCategories(String json) {
        List<Vehicle> vehicles = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                // The list becomes mutable only once StatusData exists; from here on an empty
                // array gives an empty ArrayList.
                vehicles = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.getJSONObject(index);
                    Vehicle vehicle = new Vehicle();
                    if (hasNonEmptyField(object, "CategoryID")) {
                        // getInt throws on an id such as "A1". That ends the loop, and the list
                        // keeps only the vehicles already added.
                        vehicle.setId(object.getInt("CategoryID"));
                    }
                    if (hasNonEmptyField(object, "CategoryName")) {
                        vehicle.setName(object.getString("CategoryName"));
                    }
                    if (hasNonEmptyField(object, "CategoryImage")) {
                        vehicle.setImage(object.getString("CategoryImage"));
                    }
                    vehicles.add(vehicle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return vehicles;
    }

    /**
     * Reads the full part shape from each StatusData element: id and number, names, prices as
     * text, image, description, comma-separated features and machines, inventory status and
     * quantity. It then stamps lastUserId on the part. The same field mapping is repeated in
     * parseProductDetails, parsePartList and, in part, parseOrderItems, so a field added here is
     * not picked up by them.
     */
    public static List<Part> parseParts(String json) {
        List<Part> parts = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                parts = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.getJSONObject(index);
                    Part part = new Part();
                    if (hasNonEmptyField(object, "PartID")) {
                        // PartID is read twice: as an int for the id and as text for the part
                        // number. getInt accepts both 123 and "123" but throws on "P-12", which
                        // ends the loop and returns the parts built before this one.
                        part.setPartId(object.getInt("PartID"));
                        part.setPartNo(object.getString("PartID"));
                    }
                    if (hasNonEmptyField(object, "PartName")) {
                        part.setPartName(object.getString("PartName"));
                    }
                    if (hasNonEmptyField(object, "PartGroup")) {
                        part.setPartGroup(object.getString("PartGroup"));
                    }
                    if (hasNonEmptyField(object, "PartDesc")) {
                        part.setPartDesc(object.getString("PartDesc"));
                    }

                    if (hasNonEmptyField(object, "machinetype")) {
                        part.setMachineType(object.getString("machinetype"));
                    }
                    if (hasNonEmptyField(object, "OldMRP")) {
                        // Prices stay strings exactly as sent, with no number parsing, so
                        // "1,250.00" is kept as written.
                        part.setOldMrp(object.getString("OldMRP"));
                    }
                    if (hasNonEmptyField(object, "OfferPrice")) {
                        part.setOfferPrice(object.getString("OfferPrice"));
                    }
                    if (hasNonEmptyField(object, "ImageName")) {
                        part.setImageName(object.getString("ImageName"));
                    }
                    if (hasNonEmptyField(object, "Description")) {
                        part.setDescription(object.optString("Description"));
                    }
                    if (hasNonEmptyField(object, "Features")) {
                        String features = object.optString("Features");
                        // Example: "A,B" gives two entries; "A, B" keeps the leading space on "
                        // B"; "A,B," gives two entries, because String.split drops trailing empty
                        // strings; text without a comma becomes a one-element array.
                        part.setFeatures((features.contains(",")) ? object.optString("Features").split(",") : new String[]{features});
                    }
                    if (hasNonEmptyField(object, "InventoryStatus")) {
                        part.setInventoryStatus(object.optString("InventoryStatus"));
                    }
                    if (hasNonEmptyField(object, "Machines")) {
                        String machines = object.optString("Machines");
                        // Split the same way as features: "X,Y" becomes ["X","Y"] and "X" becomes
                        // ["X"].
                        part.setMachines((machines.contains(",")) ? machines.split(",") : new String[]{machines});
                    }
                    if (hasNonEmptyField(object, "Quantity")) {
                        // optInt gives 0 for a Quantity that is not a number, rather than throwing
                        // and ending the list.
                        part.setQuantity(object.optInt("Quantity"));
                    }
                    // Every part in the list gets the same id: whatever parseUser last stored, or
                    // 0 if no user has been parsed since the class was loaded.
                    part.setUserId(lastUserId);
                    parts.add(part);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return parts;
    }

    /**
     * Fills one Quote from three sibling arrays, in order: StatusCustomerReview into a review
     * Summary, StatusData into the main Part, and StatusRelatedData into the related parts. The
     * Quote is never null. An exception in an earlier section skips the later ones, so a bad
     * rating among the reviews leaves the quote with no part and no related parts.
     */
    public static Quote parseProductDetails(String json) {
        Quote quote = new Quote();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null) {
                // hasNonEmptyField compares the array's JSON text, so an empty array "[]" passes;
                // the loop then runs zero times and no summary is set on the quote.
                if (hasNonEmptyField(jObject, "StatusCustomerReview")) {
                    // One Summary is shared by all review elements. Each element overwrites the
                    // fields it has and sets the same object on the quote again, so with several
                    // elements the last values win.
                    Summary summary = new Summary();
                    JSONArray jArray = jObject.getJSONArray("StatusCustomerReview");
                    for (int index = 0; index < jArray.length(); index++) {
                        JSONObject object = jArray.getJSONObject(index);
                        if (hasNonEmptyField(object, "CustomerReview")) {
                            // The average arrives as text, e.g. "4.2" becomes 4.2f. parseFloat
                            // throws NumberFormatException on anything else, and the generic catch
                            // below absorbs it.
                            summary.setAverageRating(Float.parseFloat(object.getString("CustomerReview")));
                        }
                        if (hasNonEmptyField(object, "TotalCustomer")) {
                            summary.setTotalCustomers(object.getInt("TotalCustomer"));
                        }
                        if (hasNonEmptyField(object, "Reviews")) {
                            String reviews = object.getString("Reviews");
                            if (!TextUtils.isEmpty(reviews)) {
                                List<Surcharge> list = new ArrayList<>();
                                // Reviews are separated by '|', their fields by '~'
                                String[] reviewTexts = reviews.split("\\|");
                                for (String reviewText : reviewTexts) {
                                    // The limit of -1 keeps trailing empty fields: "A~4~" gives
                                    // three fields with an empty review text, where a plain split
                                    // would give two and index 2 would throw. A review with fewer
                                    // than three fields, or with a non-numeric rating, still
                                    // throws and ends all parsing of this response.
                                    String[] review = reviewText.split("~", -1);
                                    Surcharge userReview = new Surcharge();
                                    userReview.setReviewer(review[0]);
                                    userReview.setRating(Float.parseFloat(review[1]));
                                    userReview.setReviewText(review[2]);
                                    list.add(userReview);
                                }
                                // Set only when Reviews is non-empty text; otherwise the summary
                                // keeps its default reviews.
                                summary.setReviews(list);
                            }
                        }
                        quote.setReviewSummary(summary);
                    }
                }
                if (hasNonEmptyField(jObject, "StatusData")) {
                    JSONArray jArray = jObject.getJSONArray("StatusData");
                    for (int index = 0; index < jArray.length(); index++) {
                        JSONObject object = jArray.getJSONObject(index);
                        Part part = new Part();
                        if (hasNonEmptyField(object, "PartID")) {
                            part.setPartId(object.getInt("PartID"));
                            part.setPartNo(object.getString("PartID"));
                        }
                        if (hasNonEmptyField(object, "PartName")) {
                            part.setPartName(object.getString("PartName"));
                        }
                        if (hasNonEmptyField(object, "PartGroup")) {
                            part.setPartGroup(object.getString("PartGroup"));
                        }
                        if (hasNonEmptyField(object, "PartDesc")) {
                            part.setPartDesc(object.getString("PartDesc"));
                        }

                        if (hasNonEmptyField(object, "machinetype")) {
                            part.setMachineType(object.getString("machinetype"));
                        }
                        if (hasNonEmptyField(object, "OldMRP")) {
                            part.setOldMrp(object.getString("OldMRP"));
                        }
                        if (hasNonEmptyField(object, "OfferPrice")) {
                            part.setOfferPrice(object.getString("OfferPrice"));
                        }
                        if (hasNonEmptyField(object, "ImageName")) {
                            part.setImageName(object.getString("ImageName"));
                        }

                        if (hasNonEmptyField(object, "Description")) {
                            part.setDescription(object.optString("Description"));
                        }
                        if (hasNonEmptyField(object, "Features")) {
                            String features = object.optString("Features");
                            part.setFeatures((features.contains(",")) ? object.optString("Features").split(",") : new String[]{features});
                        }
                        if (hasNonEmptyField(object, "InventoryStatus")) {
                            part.setInventoryStatus(object.optString("InventoryStatus"));
                        }
                        if (hasNonEmptyField(object, "Machines")) {
                            String machines = object.optString("Machines");
                            part.setMachines((machines.contains(",")) ? machines.split(",") : new String[]{machines});
                        }
                        if (hasNonEmptyField(object, "Quantity")) {
                            // Unlike the related parts below, the main part does read Quantity.
                            part.setQuantity(object.optInt("Quantity"));
                        }
                        part.setUserId(lastUserId);
                        // Each element replaces the quote's part, so only the last StatusData
                        // element is kept.
                        quote.setPart(part);
                    }
                }
                // Related parts use the same mapping as the main part, except that Quantity is not
                // read.
                if (hasNonEmptyField(jObject, "StatusRelatedData")) {
                    List<Part> parts = new ArrayList<>();
                    JSONArray jArray = jObject.getJSONArray("StatusRelatedData");
                    for (int index = 0; index < jArray.length(); index++) {
                        JSONObject object = jArray.getJSONObject(index);
                        Part part = new Part();
                        if (hasNonEmptyField(object, "PartID")) {
                            part.setPartId(object.getInt("PartID"));
                            part.setPartNo(object.getString("PartID"));
                        }
                        if (hasNonEmptyField(object, "PartName")) {
                            part.setPartName(object.getString("PartName"));
                        }
                        if (hasNonEmptyField(object, "PartGroup")) {
                            part.setPartGroup(object.getString("PartGroup"));
                        }
                        if (hasNonEmptyField(object, "PartDesc")) {
                            part.setPartDesc(object.getString("PartDesc"));
                        }
                        if (hasNonEmptyField(object, "machinetype")) {
                            part.setMachineType(object.getString("machinetype"));
                        }
                        if (hasNonEmptyField(object, "OldMRP")) {
                            part.setOldMrp(object.getString("OldMRP"));
                        }
                        if (hasNonEmptyField(object, "OfferPrice")) {
                            part.setOfferPrice(object.getString("OfferPrice"));
                        }
                        if (hasNonEmptyField(object, "ImageName")) {
                            part.setImageName(object.getString("ImageName"));
                        }

                        if (hasNonEmptyField(object, "Description")) {
                            part.setDescription(object.optString("Description"));
                        }
                        if (hasNonEmptyField(object, "Features")) {
                            String features = object.optString("Features");
                            part.setFeatures((features.contains(",")) ? object.optString("Features").split(",") : new String[]{features});
                        }
                        if (hasNonEmptyField(object, "InventoryStatus")) {
                            part.setInventoryStatus(object.optString("InventoryStatus"));
                        }
                        if (hasNonEmptyField(object, "Machines")) {
                            String machines = object.optString("Machines");
                            part.setMachines((machines.contains(",")) ? machines.split(",") : new String[]{machines});
                        }
                        part.setUserId(lastUserId);
                        parts.add(part);
                    }
                    // Set whenever StatusRelatedData passed the check, so an empty array still
                    // sets an empty list.
                    quote.setRelatedParts(parts);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return quote;
    }

    /**
     * Reads dealer rows from StatusData into Equipment objects: contact details, image, a
     * percentage discount, a shipping charge and a scheme code. Returns the immutable empty list
     * when the text is not JSON or lacks StatusData. A row that fails stops the loop, and the rows
     * before it are returned.
     */
    public static List<Equipment> parseDealers(String json) {
        List<Equipment> dealers = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                dealers = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.getJSONObject(index);
                    Equipment equip = new Equipment();
                    if (hasNonEmptyField(object, "DealerId")) {
                        equip.setDealerId(object.getInt("DealerId"));
                    }
                    if (hasNonEmptyField(object, "Name")) {
                        equip.setName(object.getString("Name"));
                    }
                    if (hasNonEmptyField(object, "DealerAddress")) {
                        equip.setAddress(object.getString("DealerAddress"));
                    }
                    if (hasNonEmptyField(object, "Pincode")) {
                        equip.setPincode(object.getString("Pincode"));
                    }
                    if (hasNonEmptyField(object, "State")) {
                        equip.setState(object.getString("State"));
                    }
                    if (hasNonEmptyField(object, "ImageName")) {
                        equip.setImageName(object.getString("ImageName"));
                    }
                    if (hasNonEmptyField(object, "Email")) {
                        equip.setEmail(object.getString("Email"));
                    }
                    if (hasNonEmptyField(object, "MobileNo")) {
                        equip.setMobileNo(object.getString("MobileNo"));
                    }
                    if (hasNonEmptyField(object, "PercentDiscount")) {
                        // The discount is parsed with parseFloat from its text form: "12.5" gives
                        // 12.5f and 10 gives "10", then 10.0f; "12%" throws and ends the list at
                        // the previous dealer.
                        equip.setPercentDiscount(Float.parseFloat(object.getString("PercentDiscount")));
                    }
                    // The key is spelled with a lower-case s. JSON keys are case-sensitive, so
                    // "ShippingCharge" would not match and would take the default below.
                    if (hasNonEmptyField(object, "shippingCharge")) {
                        equip.setShippingCharge(Float.parseFloat(object.getString("shippingCharge")));
                    } else {
                        // Absent, null or empty charges become 0.0, so every dealer has a shipping
                        // charge set.
                        equip.setShippingCharge(Float.parseFloat("0.00"));
                    }
                    if (hasNonEmptyField(object, "SchemeCode")) {
                        equip.setSchemeCode(object.getString("SchemeCode"));
                    }
                    dealers.add(equip);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return dealers;
    }

    /**
     * Returns the StatusDataCategory array written back out as JSON text. Returns null when the
     * input is not JSON, the key is absent, or its value is not an array, since getJSONArray
     * throws on a non-array. The result is a bare top-level array, the shape parseBanners and
     * parsePartList accept.
     */
    public static String parseCategoryData(String json) {
        JSONArray jsonArray = null;
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusDataCategory")) {
                jsonArray = jObject.getJSONArray("StatusDataCategory");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        // toString writes compact JSON, so spacing can differ from the server's text while the
        // values are the same.
        return jsonArray == null ? null : jsonArray.toString();
    }

    /**
     * Same extraction as parseCategoryData, applied to the StatusDataDealOfTheDay array; returns
     * null on a missing key, a non-array value or input that is not JSON.
     */
    public static String parseDealOfTheDayData(String json) {
        JSONArray jsonArray = null;
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusDataDealOfTheDay")) {
                jsonArray = jObject.getJSONArray("StatusDataDealOfTheDay");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return jsonArray == null ? null : jsonArray.toString();
    }

    /**
     * Same extraction for the StatusDataGenuineParts array, returned as JSON text or null.
     */
    public static String parseGenuinePartsData(String json) {
        JSONArray jsonArray = null;
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusDataGenuineParts")) {
                jsonArray = jObject.getJSONArray("StatusDataGenuineParts");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return jsonArray == null ? null : jsonArray.toString();
    }

    /**
     * Same extraction for the StatusDataTodaysOffer array, returned as JSON text or null.
     */
    public static String parseTodaysOfferData(String json) {
        JSONArray jsonArray = null;
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusDataTodaysOffer")) {
                jsonArray = jObject.getJSONArray("StatusDataTodaysOffer");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return jsonArray == null ? null : jsonArray.toString();
    }

    /**
     * Same extraction for the StatusDataWhatsNew array, returned as JSON text or null.
     */
    public static String parseWhatsNewData(String json) {
        JSONArray jsonArray = null;
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusDataWhatsNew")) {
                jsonArray = jObject.getJSONArray("StatusDataWhatsNew");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return jsonArray == null ? null : jsonArray.toString();
    }

    /**
     * Unlike the envelope parsers, this takes a bare JSON array, the shape the StatusData*
     * extraction methods above return, and reads ID and Banner from each element. The list is made
     * mutable before parsing, so input that is not JSON gives an empty ArrayList rather than the
     * immutable empty list.
     */
    public static List<Category> parseBanners(String json) {
        List<Category> categories = Collections.emptyList();
        JSONArray jArray = null;
        try {
            categories = new ArrayList<>();
            jArray = new JSONArray(json);
            for (int index = 0; index < jArray.length(); index++) {
                // getJSONObject throws on an element that is not an object, and the list then ends
                // at the banners already added.
                JSONObject object = jArray.getJSONObject(index);
                Category category = new Category();
                if (hasNonEmptyField(object, "ID")) {
                    category.setId(object.getInt("ID"));
                }
                if (hasNonEmptyField(object, "Banner")) {
                    category.setBanner(object.getString("Banner"));
                }
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jArray = null;
        }
        return categories;
    }

    /**
     * Applies the part mapping of parseParts to a bare JSON array, without reading Quantity. Input
     * that is not JSON gives an empty mutable list, and a failing element returns the parts before
     * it.
     */
    public static List<Part> parsePartList(String json) {
        List<Part> parts = Collections.emptyList();
        JSONArray jArray = null;
        try {
            parts = new ArrayList<>();
            jArray = new JSONArray(json);
            for (int index = 0; index < jArray.length(); index++) {
                JSONObject object = jArray.getJSONObject(index);
                Part part = new Part();
                if (hasNonEmptyField(object, "PartID")) {
                    part.setPartId(object.getInt("PartID"));
                    part.setPartNo(object.getString("PartID"));
                }
                if (hasNonEmptyField(object, "PartName")) {
                    part.setPartName(object.getString("PartName"));
                }
                if (hasNonEmptyField(object, "PartGroup")) {
                    part.setPartGroup(object.getString("PartGroup"));
                }
                if (hasNonEmptyField(object, "PartDesc")) {
                    part.setPartDesc(object.getString("PartDesc"));
                }

                if (hasNonEmptyField(object, "machinetype")) {
                    part.setMachineType(object.getString("machinetype"));
                }
                if (hasNonEmptyField(object, "OldMRP")) {
                    part.setOldMrp(object.getString("OldMRP"));
                }
                if (hasNonEmptyField(object, "OfferPrice")) {
                    part.setOfferPrice(object.getString("OfferPrice"));
                }
                if (hasNonEmptyField(object, "ImageName")) {
                    part.setImageName(object.getString("ImageName"));
                }
                if (hasNonEmptyField(object, "Description")) {
                    part.setDescription(object.optString("Description"));
                }
                if (hasNonEmptyField(object, "Features")) {
                    String features = object.optString("Features");
                    part.setFeatures((features.contains(",")) ? object.optString("Features").split(",") : new String[]{features});
                }
                if (hasNonEmptyField(object, "InventoryStatus")) {
                    part.setInventoryStatus(object.optString("InventoryStatus"));
                }
                if (hasNonEmptyField(object, "Machines")) {
                    String machines = object.optString("Machines");
                    part.setMachines((machines.contains(",")) ? machines.split(",") : new String[]{machines});
                }
                // Stamped with the shared lastUserId, as in parseParts.
                part.setUserId(lastUserId);
                parts.add(part);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jArray = null;
        }
        return parts;
    }

    /**
     * Turns each StatusData row into a PartGroup that holds one Part and a UserProfile carrying
     * only the row's UserId. Unlike the other part parsers, this one does not stamp lastUserId on
     * the part; the user id travels on the group instead. The row's Partprice becomes the part's
     * offer price.
     */
    public static List<PartGroup> parseOrders(String json) {
        List<PartGroup> orders = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                orders = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.getJSONObject(index);
                    PartGroup group = new PartGroup();
                    Part part = new Part();
                    UserProfile user = new UserProfile();
                    if (hasNonEmptyField(object, "PartId")) {
                        group.setPartId(object.getInt("PartId"));
                        // Under the PartId check, the part number is read from the PartNo field.
                        // If PartId is present but PartNo is missing, getString throws and the
                        // list ends before this order.
                        part.setPartNo(object.getString("PartNo"));
                    }
                    if (hasNonEmptyField(object, "PartName")) {
                        part.setPartName(object.getString("PartName"));
                    }
                    if (hasNonEmptyField(object, "OrderDate")) {
                        group.setOrderDate(object.getString("OrderDate"));
                    }
                    if (hasNonEmptyField(object, "OrderNo")) {
                        group.setOrderNo(object.getString("OrderNo"));
                    }
                    if (hasNonEmptyField(object, "OrderStatus")) {
                        group.setOrderStatus(object.getString("OrderStatus"));
                    }
                    if (hasNonEmptyField(object, "Partprice")) {
                        part.setOfferPrice(object.getString("Partprice"));
                    }
                    if (hasNonEmptyField(object, "Quantity")) {
                        // getInt, unlike the optInt used in parseParts, throws on a non-numeric
                        // quantity and ends the list.
                        part.setQuantity(object.getInt("Quantity"));
                    }
                    if (hasNonEmptyField(object, "ImageName")) {
                        part.setImageName(object.getString("ImageName"));
                    }
                    if (hasNonEmptyField(object, "UserId")) {
                        user.setUserId(object.getInt("UserId"));
                    }
                    if (hasNonEmptyField(object, "Description")) {
                        part.setDescription(object.optString("Description"));
                    }
                    if (hasNonEmptyField(object, "Features")) {
                        String features = object.optString("Features");
                        part.setFeatures((features.contains(",")) ? object.optString("Features").split(",") : new String[]{features});
                    }
                    if (hasNonEmptyField(object, "InventoryStatus")) {
                        part.setInventoryStatus(object.optString("InventoryStatus"));
                    }
                    if (hasNonEmptyField(object, "Machines")) {
                        String machines = object.optString("Machines");
                        part.setMachines((machines.contains(",")) ? machines.split(",") : new String[]{machines});
                    }
                    group.setUser(user);
                    // Each group gets its own one-element list, so every response row becomes a
                    // separate group even when rows share an OrderNo.
                    List<Part> parts = new ArrayList<>();
                    parts.add(part);
                    group.setParts(parts);
                    orders.add(group);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return orders;
    }

    /**
     * Returns StatusData as text: a string value as it is, and an array or object as its JSON
     * text, through getString's conversion. Returns null when the key is absent or the input is
     * not JSON. A JSON null value gives the text "null".
     */
    public static String extractStatusData(String json) {
        String result = null;
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                result = jObject.getString("StatusData");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return result;
    }

    /**
     * Reads City and ID from each StatusData element into a Stock. optJSONObject returns null for
     * an element that is not an object; hasNonEmptyField then answers false for both fields, so
     * that element still adds an empty Stock instead of stopping the loop.
     */
    public static List<Stock> parseCities(String json) {
        JSONObject jObject = null;
        List<Stock> stocks = Collections.emptyList();
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                stocks = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    Stock stock = new Stock();
                    if (hasNonEmptyField(object, "City")) {
                        stock.setCity(object.optString("City"));
                    }
                    if (hasNonEmptyField(object, "ID")) {
                        // optInt gives 0 for a non-numeric ID rather than throwing.
                        stock.setId(object.optInt("ID"));
                    }
                    stocks.add(stock);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return stocks;
    }

    /**
     * Same pattern as parseCities, with State and ID going into a Marker; elements that are not
     * objects add an empty Marker.
     */
    public static List<Marker> parseStates(String json) {
        JSONObject jObject = null;
        List<Marker> states = Collections.emptyList();
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                states = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    Marker marker = new Marker();
                    if (hasNonEmptyField(object, "State")) {
                        marker.setState(object.optString("State"));
                    }
                    if (hasNonEmptyField(object, "ID")) {
                        marker.setId(object.optInt("ID"));
                    }
                    states.add(marker);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return states;
    }

    /**
     * Same as parseCategories but reads the SubCategory keys. Unlike parseCities it uses
     * getJSONObject, so an element that is not an object ends the list.
     */
    public static List<Vehicle> parseSubCategories(String json) {
        List<Vehicle> vehicles = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                vehicles = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.getJSONObject(index);
                    Vehicle vehicle = new Vehicle();
                    if (hasNonEmptyField(object, "SubCategoryID")) {
                        // optInt gives 0 for an id such as "S1", where parseCategories' getInt
                        // would throw; the image, though, is read with getString.
                        vehicle.setId(object.optInt("SubCategoryID"));
                    }
                    if (hasNonEmptyField(object, "SubCategoryName")) {
                        vehicle.setName(object.optString("SubCategoryName"));
                    }
                    if (hasNonEmptyField(object, "SubCategoryImage")) {
                        vehicle.setImage(object.getString("SubCategoryImage"));
                    }
                    vehicles.add(vehicle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return vehicles;
    }

    /**
     * Builds one PartGroup per StatusData row, like parseOrders, but with the full part mapping
     * and a review on each part. orderNo and userId are the caller's fallbacks: a row without
     * OrderNo takes orderNo, and a row without UserId takes userId. Returns the immutable empty
     * list when there is no StatusData, and the rows before a failing one otherwise.
     */
    public static List<PartGroup> parseOrderItems(String json, String orderNo, int userId) {
        List<PartGroup> orderItems = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                orderItems = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.getJSONObject(index);
                    PartGroup group = new PartGroup();
                    Part part = new Part();
                    UserProfile user = new UserProfile();
                    // A review object is attached to every part, even when the row has neither
                    // Rating nor Review; it then keeps its default values.
                    Surcharge review = new Surcharge();
                    if (hasNonEmptyField(object, "PartID")) {
                        // The PartID value feeds three fields: the group's part id and the part's
                        // id as ints, and the part number as text. A non-numeric PartID throws and
                        // ends the list.
                        group.setPartId(object.getInt("PartID"));
                        part.setPartNo(object.getString("PartID"));
                        part.setPartId(object.getInt("PartID"));
                    }
                    if (hasNonEmptyField(object, "PartName")) {
                        part.setPartName(object.getString("PartName"));
                    }
                    if (hasNonEmptyField(object, "OrderDate")) {
                        group.setOrderDate(object.getString("OrderDate"));
                    }
                    if (hasNonEmptyField(object, "OrderNo")) {
                        group.setOrderNo(object.getString("OrderNo"));
                    } else {
                        // Example: called with orderNo "ORD1", a row whose OrderNo is absent, null
                        // or "" is stored under "ORD1".
                        group.setOrderNo(orderNo);
                    }
                    if (hasNonEmptyField(object, "OrderStatus")) {
                        group.setOrderStatus(object.getString("OrderStatus"));
                    }
                    if (hasNonEmptyField(object, "PartName")) {
                        part.setPartName(object.getString("PartName"));
                    }
                    if (hasNonEmptyField(object, "PartGroup")) {
                        part.setPartGroup(object.getString("PartGroup"));
                    }
                    if (hasNonEmptyField(object, "PartDesc")) {
                        part.setPartDesc(object.getString("PartDesc"));
                    }

                    if (hasNonEmptyField(object, "machinetype")) {
                        part.setMachineType(object.getString("machinetype"));
                    }
                    if (hasNonEmptyField(object, "OldMRP")) {
                        part.setOldMrp(object.getString("OldMRP"));
                    }
                    if (hasNonEmptyField(object, "OfferPrice")) {
                        part.setOfferPrice(object.getString("OfferPrice"));
                    }
                    if (hasNonEmptyField(object, "Quantity")) {
                        part.setQuantity(object.getInt("Quantity"));
                    }
                    if (hasNonEmptyField(object, "ImageName")) {
                        part.setImageName(object.getString("ImageName"));
                    }
                    if (hasNonEmptyField(object, "UserId")) {
                        // Works like the OrderNo fallback: an absent, null or empty UserId is
                        // replaced by the userId argument.
                        user.setUserId(object.getInt("UserId"));
                    } else {
                        user.setUserId(userId);
                    }
                    if (hasNonEmptyField(object, "UserId")) {
                        user.setUserId(object.getInt("UserId"));
                    } else {
                        user.setUserId(userId);
                    }
                    if (hasNonEmptyField(object, "Rating")) {
                        // The rating is parsed from text: "4" becomes 4.0f, while a non-numeric
                        // rating throws and ends the list before this row.
                        review.setRating(Float.parseFloat(object.getString("Rating")));
                    }
                    if (hasNonEmptyField(object, "Review")) {
                        review.setReviewText(object.getString("Review"));
                    }
                    part.setReview(review);
                    group.setUser(user);
                    List<Part> parts = new ArrayList<>();
                    parts.add(part);
                    group.setParts(parts);
                    orderItems.add(group);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return orderItems;
    }

    /**
     * Maps StatusData rows to OrderHistory pairs of date and status. The mutable list is created
     * right after the JSON parses, so valid JSON without StatusData gives an empty ArrayList,
     * while input that is not JSON gives the immutable empty list.
     */
    public static List<OrderHistory> parseOrderHistory(String json) {
        List<OrderHistory> orderHistories = Collections.emptyList();
        JSONObject jObject = null;
        JSONArray jArray = null;
        try {
            jObject = new JSONObject(json);
            orderHistories = new ArrayList<>();
            if (jObject != null && jObject.has("StatusData")) {
                // optJSONArray returns null when StatusData is not an array. The length call then
                // throws, and the empty list is returned.
                jArray = jObject.optJSONArray("StatusData");
                orderHistories = new ArrayList<>();
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    // optString gives "" for a missing date or status, so every entry holds
                    // non-null strings. An element that is not an object makes object null, the
                    // call throws, and the loop ends.
                    OrderHistory history = new OrderHistory(object.optString("OrderDate"), object.optString("OrderStatus"));
                    orderHistories.add(history);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return orderHistories;
    }

    /**
     * Reads StatusData rows into Booking objects: heading, id, link, thumbnail, description and
     * type, plus name, phone and address fields. Rows that are not objects add an empty Booking,
     * as in parseCities.
     */
    public static List<Booking> parseMediaItems(String json) {
        List<Booking> photoLibraries = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                photoLibraries = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    Booking photoLibrary = new Booking();
                    if (hasNonEmptyField(object, "Heading")) {
                        photoLibrary.setHeading(object.optString("Heading"));
                    }
                    if (hasNonEmptyField(object, "ID")) {
                        photoLibrary.setId(object.optInt("ID"));
                    }
                    if (hasNonEmptyField(object, "Link")) {
                        photoLibrary.setLink(object.optString("Link"));
                    }
                    if (hasNonEmptyField(object, "Thumbnail")) {
                        photoLibrary.setThumbnail(object.optString("Thumbnail"));
                    }
                    if (hasNonEmptyField(object, "Description")) {
                        photoLibrary.setDescription(object.optString("Description"));
                    }
                    if (hasNonEmptyField(object, "Type")) {
                        // 1 = video, 2 = image
                        if ("video".equalsIgnoreCase(object.optString("Type"))) {
                            photoLibrary.setType(1);
                        } else if ("image".equalsIgnoreCase(object.optString("Type"))) {
                            photoLibrary.setType(2);
                        }
                    }
                    if (hasNonEmptyField(object, "Name")) {
                        photoLibrary.setName(object.optString("Name"));
                    }
                    if (hasNonEmptyField(object, "MobileNo")) {
                        photoLibrary.setMobileNo(object.optString("MobileNo"));
                    }
                    if (hasNonEmptyField(object, "Address")) {
                        photoLibrary.setAddress(object.optString("Address"));
                    }
                    if (hasNonEmptyField(object, "State")) {
                        photoLibrary.setState(object.optString("State"));
                    }
                    if (hasNonEmptyField(object, "City")) {
                        photoLibrary.setCity(object.optString("City"));
                    }
                    if (hasNonEmptyField(object, "Pincode")) {
                        photoLibrary.setPincode(object.optString("Pincode"));
                    }
                    photoLibraries.add(photoLibrary);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return photoLibraries;
    }

    /**
     * Returns ReferralCode from the last StatusData element, since each element overwrites the one
     * before. Returns null when StatusData is absent or empty. An element without the field gives
     * "", because optString defaults to an empty string.
     */
    public static String parseReferralCode(String json) {
        String referralCode = null;
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    // An element that is not an object makes object null; the call then throws,
                    // and the code read from earlier elements is returned.
                    referralCode = object.optString("ReferralCode");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return referralCode;
    }

    /**
     * Picks the element whose Type equals "Android", ignoring case, and returns its Type, Version
     * and Message under those keys. Returns null when StatusData is absent or the input is not
     * JSON, an empty map when no element matches, and the last match when several do.
     */
    public static HashMap<String, String> parseAndroidVersionInfo(String json) {
        JSONObject jObject = null;
        HashMap<String, String> androidVersion = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                JSONArray jArray = jObject.optJSONArray("StatusData");
                // The map exists before the loop. If StatusData is not an array, the length call
                // on the null array throws, and the result is an empty map rather than null.
                androidVersion = new HashMap<>();
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    if ("Android".equalsIgnoreCase(object.optString("Type"))) {
                        // Type is stored as the server spelled it, e.g. "ANDROID", without
                        // normalizing; a missing Version or Message becomes "".
                        androidVersion.put("Type", object.optString("Type"));
                        androidVersion.put("Version", object.optString("Version"));
                        androidVersion.put("Message", object.optString("Message"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return androidVersion;
    }

    /**
     * Collects cart lines and cart totals into one map with mixed value types. "Data_CartDetails"
     * maps to a List of Dealer, and each summary key such as "SubTotal" or "NetTotal" maps to a
     * Double, so callers cast each value according to its key. Returns null when StatusData is
     * absent; after a failure it returns the keys added so far.
     */
    public static HashMap<String, Object> parseCartDetails(String json) {
        JSONObject jObject = null;
        HashMap<String, Object> cartDetails = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                JSONArray jArray = jObject.optJSONArray("StatusData");
                cartDetails = new HashMap<>();
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    // A later element that also has Data_CartDetails replaces the earlier list
                    // under the same key.
                    if (object.has("Data_CartDetails")) {
                        List<Dealer> list = new ArrayList<>();
                        JSONArray jArrData = object.optJSONArray("Data_CartDetails");
                        // A Data_CartDetails value that is not an array gives null here, the
                        // length call throws, and the map is returned with only the keys added
                        // before.
                        for (int innerIndex = 0; innerIndex < jArrData.length(); innerIndex++) {
                            // Each cart line field goes into the Dealer field named for it.
                            Dealer dealer = new Dealer();
                            JSONObject innerObj = jArrData.optJSONObject(innerIndex);
                            dealer.setPartId(innerObj.optString("PartID"));
                            dealer.setPartName(innerObj.optString("PartName"));
                            dealer.setPartDesc(innerObj.optString("PartDesc"));
                            // optInt gives 0 for a missing Qty, and optDouble gives NaN for a
                            // missing or non-numeric amount. A missing price therefore shows up as
                            // NaN, which any comparison returns false for, so it cannot be caught
                            // by testing for 0.
                            dealer.setQuantity(innerObj.optInt("Qty"));
                            dealer.setUnitPrice(innerObj.optDouble("UnitPrice"));
                            dealer.setSubTotal(innerObj.optDouble("SubTotal"));
                            dealer.setDiscountApplied(innerObj.optString("DiscountApplied"));
                            dealer.setDiscountType(innerObj.optString("DiscountType"));
                            dealer.setDiscountValue(innerObj.optDouble("DiscountValue"));
                            dealer.setDiscountCapping(innerObj.optDouble("DiscountCapping"));
                            dealer.setDiscountDescription(innerObj.optString("DiscountDescription"));
                            dealer.setInventoryStatus(innerObj.optString("InventoryStatus"));
                            dealer.setShippingCost(innerObj.optDouble("ShippingCost"));
                            dealer.setGrossTotal(innerObj.optDouble("GrossTotal"));
                            list.add(dealer);
                        }
                        cartDetails.put("Data_CartDetails", list);
                    }

                    if (object.has("Data_CartSummaryDetails")) {
                        JSONArray jArrSummary = object.optJSONArray("Data_CartSummaryDetails");
                        for (int innerIndex = 0; innerIndex < jArrSummary.length(); innerIndex++) {
                            JSONObject innerObj = jArrSummary.optJSONObject(innerIndex);
                            // With several summary rows, each one overwrites all seven totals, so
                            // the last row's values are kept. SubTotal, ShippingCost and
                            // DiscountCapping share names with line fields, but here they hold the
                            // cart-wide values.
                            cartDetails.put("SubTotal", innerObj.optDouble("SubTotal"));
                            cartDetails.put("TotalDiscount", innerObj.optDouble("TotalDiscount"));
                            cartDetails.put("CouponDiscount", innerObj.optDouble("CouponDiscount"));
                            cartDetails.put("ShippingCost", innerObj.optDouble("ShippingCost"));
                            cartDetails.put("DiscountCapping", innerObj.optDouble("DiscountCapping"));
                            cartDetails.put("DealerDiscount", innerObj.optDouble("DealerDiscount"));
                            cartDetails.put("NetTotal", innerObj.optDouble("NetTotal"));
                        }
                    }


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return cartDetails;
    }

    /**
     * Splits StatusData rows by PaymentMode into two maps from DeliveryModeID to DeliveryMode.
     * Returns null when StatusData is absent; otherwise, on a clean parse, a map whose "Online"
     * and "Offline" entries both exist, possibly empty.
     */
    public static HashMap<String, HashMap<String, String>> parsePaymentDeliveryModes(String json) {
        JSONObject jObject = null;
        HashMap<String, HashMap<String, String>> paymentDeliveryMode = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                JSONArray jArray = jObject.optJSONArray("StatusData");
                // LinkedHashMap keeps insertion order, so iterating the result gives Online before
                // Offline.
                paymentDeliveryMode = new LinkedHashMap<>();
                HashMap<String, String> online = new HashMap<>();
                HashMap<String, String> offline = new HashMap<>();
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    if ("Online".equalsIgnoreCase(object.optString("PaymentMode"))) {
                        // Example: rows with PaymentMode "online", id "2" and mode "Courier", and
                        // with "Offline", "1" and "Pickup", give Online={2=Courier} and
                        // Offline={1=Pickup}. A repeated id within one mode keeps the later name,
                        // and rows with any other PaymentMode are dropped.
                        online.put(object.optString("DeliveryModeID"), object.optString("DeliveryMode"));
                    } else if ("Offline".equalsIgnoreCase(object.optString("PaymentMode"))) {
                        offline.put(object.optString("DeliveryModeID"), object.optString("DeliveryMode"));
                    }
                }
                // The inner maps are added only after the loop. If a row throws, for example one
                // that is not an object, neither is added and the caller gets an empty outer map.
                paymentDeliveryMode.put("Online", online);
                paymentDeliveryMode.put("Offline", offline);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return paymentDeliveryMode;
    }


    /**
     * Reads UserType and UserTypeID from each StatusData element into a ModelYear. Elements that
     * are not objects add an empty ModelYear, and a missing StatusData gives the immutable empty
     * list.
     */
    public static List<ModelYear> parseUserTypes(String json) {
        List<ModelYear> userType = Collections.emptyList();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            if (jObject != null && jObject.has("StatusData")) {
                userType = new ArrayList<>();
                JSONArray jArray = jObject.getJSONArray("StatusData");
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject object = jArray.optJSONObject(index);
                    ModelYear modelYear = new ModelYear();
                    if (hasNonEmptyField(object, "UserType")) {
                        modelYear.setUserType(object.optString("UserType"));
                    }
                    if (hasNonEmptyField(object, "UserTypeID")) {
                        // optInt gives 0 for a non-numeric UserTypeID rather than ending the list.
                        modelYear.setUserTypeId(object.optInt("UserTypeID"));
                    }
                    userType.add(modelYear);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            jObject = null;
        }
        return userType;
    }

    /**
     * Encrypts the object's JSON text with AesCipher.encrypt and returns a new object of the form
     * {"Data": ciphertext}; the input object is only read. Returns null for a null object or when
     * encryption throws.
     */
    public static JSONObject encryptPayload(JSONObject object) {
        JSONObject security = null;
        try {
            if (object != null) {
                String data = object.toString();
                String encryptedString = AesCipher.encrypt(data);
                // The wrapper is built only after encryption succeeds, so a failure never returns
                // a half-filled object.
                security = new JSONObject();
                security.put("Data", encryptedString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return security;
    }

    /**
     * Reads the envelope's Response field and returns AesCipher.decrypt of it. Returns null for
     * null or empty input, for text that is not JSON, or when decryption throws. A missing
     * Response field passes "" to decrypt, because optString defaults to an empty string.
     */
    public static String decryptResponse(String json) {
        String responseStr = null;
        try {
            // TextUtils.isEmpty treats null and "" alike, so neither reaches the JSONObject
            // constructor.
            if (!TextUtils.isEmpty(json)) {
                JSONObject jObject = new JSONObject(json);
                String response = jObject.optString("Response");
                responseStr = AesCipher.decrypt(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    // True when the field exists and is neither JSON null nor an empty value.
    private static boolean hasNonEmptyField(JSONObject object, String field) throws JSONException {
        // The comparison is on the value's text form, so the string "NULL" or "null" counts as
        // missing just like JSON null, while 0, false and "[]" count as present. Whitespace is not
        // trimmed, so " " passes. A null object, as optJSONObject gives for a non-object element,
        // answers false for every field.
        return object != null && object.has(field) &&
                !object.get(field).toString().equalsIgnoreCase("null") &&
                !object.get(field).toString().equalsIgnoreCase("");
    }
}
