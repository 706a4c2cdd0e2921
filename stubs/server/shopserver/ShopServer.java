/*
 * Stands in for the shop's API server: every Service1.svc endpoint the app posts to, routed on the last path
 * segment. It listens on a loopback port and speaks the app's wire format: POST {"Data": "<AES, base64>"}, reply
 * (always HTTP 200) {"Response": "<AES, base64>"}, the plain JSON inside carrying StatusCode, StatusMessage,
 * StatusError and StatusData. Users, OTPs (the SMS gateway's stand-in prints them), tokens, carts, wish lists,
 * orders and ratings are kept in memory; the catalogue (categories, parts, dealers, coupons, ...) is the data file
 * catalogue.json beside this class.
 * Alone: java -cp target/test-classes:<android-all jar, for org.json> shopserver.ShopServer [port]
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every handler reads and changes the maps below through answer(), which is synchronized, and the
 * accessors for tests take the same instance lock. A request therefore never sees another
 * request's half-made cart, order or login. The catalogue and the seeded users and reviews are
 * parsed once, in the constructor.
 */
public class ShopServer {
    /**
     * Both values are 16 ASCII bytes, so the cipher runs as AES-128. The same fixed IV is used to
     * decrypt every request and to encrypt every reply, so the app must hold this exact key and IV
     * pair.
     */
    private static final byte[] KEY = "Sp4reP4rtsK3y016".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "Sp4reP4rts1v0016".getBytes(StandardCharsets.UTF_8);
    /** Endpoints answered before a login; every other one needs a known AuthToken, else StatusCode 6. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("GetVersion", "ValidateLogins",
            "RegisterGuestUser", "GuestMobileOTP", "GuestMobileOTPVerify", "SendOTP", "ForgotPasswordWithOTP",
            "GetAllUserType", "ShowLanguageWiseStateAll", "ShowLanguageStateWiseCityAll"));
    /** The profile fields the app reads (its parser's P-User); the first ones are those ProfileUpdate may change. */
    private static final String[] PROFILE = {"UserFName", "UserLName", "UserCompany", "UserAddress", "UserState",
            "UserCity", "UserPincode", "UserMobile", "UserEmail", "UserID", "UserDOB", "UserAddress2", "UserAddress3",
            "UserLandMark", "Role", "RoleName", "GSTNO"};
    /**
     * PROFILE[0] to PROFILE[8] (UserFName through UserEmail) are the fields ProfileUpdate may
     * change; UserID and everything after it are read-only.
     */
    private static final int EDITABLE = 9;

    /**
     * Parsed once and read live by every request, so a change made through catalogue() takes
     * effect on the next call. The constructor also writes a Quantity into each part here.
     */
    private final JSONObject catalogue;
    private final int port;
    private HttpServer server;
    /**
     * Keyed by UserID in insertion order, so login and userByMobile scan seeded users first, then
     * registered ones, and the first match wins.
     */
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /**
     * Maps each issued token to a UserID. Entries are never removed, so every login adds a token
     * and earlier ones stay valid.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Maps a mobile (or e-mail) to the last OTP sent to it; sending again overwrites it, and
     * takeOtp removes it once it is used.
     */
    private final Map<String, String> otps = new HashMap<>();
    /**
     * Mobiles that passed GuestMobileOTPVerify. register removes the entry, so one verification
     * allows one registration.
     */
    private final Set<String> verified = new HashSet<>();
    /**
     * Maps a UserID to the user's cart, which maps PartID to quantity in the order the parts were
     * first added.
     */
    private final Map<Integer, Map<Integer, Integer>> carts = new HashMap<>();
    private final Map<Integer, Set<Integer>> wishLists = new HashMap<>();
    /**
     * Keyed by order number in placing order; orderRows reverses this order to list the newest
     * first.
     */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /**
     * Starts as copies of the catalogue's Reviews. rate adds to it and replaces entries, and
     * productDetails averages it.
     */
    private final List<JSONObject> reviews = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Raised in the constructor past the highest seeded id; e.g. seeded ids 1 and 7 leave it at 8.
     */
    private int nextUserId = 1;
    /**
     * Order numbers are handed out sequentially from here, one per placed order.
     */
    private int nextOrderNo = 100001;

    /** A server on a port chosen at start. */
    public ShopServer() {
        // Port 0 lets the system pick a free port; url() reports the one actually bound.
        this(0);
    }

    public ShopServer(int port) {
        this.port = port;
        // catalogue.json is loaded from the classpath, from the same package as this class.
        try (InputStream in = ShopServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Each seeded user is deep-copied through a toString round trip, so logins, password
            // resets and profile edits change only the in-memory copy, never the catalogue array.
            for (JSONObject user : list("Users")) {
                users.put(user.getInt("UserID"), new JSONObject(user.toString()));
                nextUserId = Math.max(nextUserId, user.getInt("UserID") + 1);
            }
            for (JSONObject review : list("Reviews")) {
                reviews.add(new JSONObject(review.toString()));
            }
            // Parts are listed with the quantity the app puts them in the cart with (its parser reads it)
            for (JSONObject part : list("Parts")) {
                // This writes into the catalogue's own part objects, so every later copy of a part
                // carries Quantity, defaulting to 1.
                part.put("Quantity", part.optInt("Quantity", 1));
            }
        } catch (IOException | JSONException e) {
            // Wrapped as unchecked so both constructors can be called without handling checked
            // exceptions.
            throw new IllegalStateException("catalogue.json could not be read", e);
        }
    }

    public static void main(String[] args) throws IOException {
        // The optional first argument is the port; a non-numeric argument makes parseInt throw
        // before anything is bound.
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Shop API stand-in listening on " + server.url());
    }

    public synchronized ShopServer start() throws IOException {
        // Binds to loopback only. A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context at "/" receives every path; serve takes the endpoint from the last path
        // segment.
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /**
     * stop(0) closes the listener without waiting for exchanges in progress; nulling the field
     * makes a second stop() do nothing.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base address, e.g. http://127.0.0.1:PORT/ (the value for the app's api.server property). */
    public String url() {
        // Reads the bound port, so it can be called only after start(); before that server is
        // null.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The OTP last sent to this mobile (or e-mail) and not yet used, as the SMS would bring it; null if none. */
    public synchronized String lastOtp(String mobile) {
        // Returns null once takeOtp has consumed the OTP, or if none was ever sent to that key.
        return otps.get(mobile);
    }

    /** The live catalogue the replies are computed from (e.g. a test may raise the Android version). */
    public JSONObject catalogue() {
        return catalogue;
    }

    /** The shop's back office: moves an order on, e.g. to "Shipped" or "Delivered". */
    public synchronized void setOrderStatus(String orderNo, String status) throws JSONException {
        // The order number must exist, because the order is looked up without a check. The status
        // is appended to History, and latestStatus, which OrderCancel consults, reads the last
        // entry.
        addStatus(orders.get(orderNo), status);
    }

    /** The ids of the parts on a user's wish list, as AddWish and RemoveWish left it. */
    public synchronized Set<Integer> wishListOf(int userId) {
        // Returns a copy, so the caller cannot change the server's list; a user who never used the
        // wish list gets an empty set.
        return new LinkedHashSet<>(wishLists.getOrDefault(userId, new LinkedHashSet<>()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // For example, "/Service1.svc/ValidateLogins" yields "ValidateLogins"; a path ending in
        // "/" yields "", which route answers as unknown.
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        try {
            // answer turns unreadable input and handler failures into status replies, so a bad
            // request still gets HTTP 200 with an encrypted body.
            String reply = answer(endpoint, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String cipherText = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, reply.getBytes(StandardCharsets.UTF_8)));
            body = new JSONObject().put("Response", cipherText).toString().getBytes(StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | JSONException e) {
            // Only a failure to encrypt or to build the reply gets here, and then no response
            // headers have been sent.
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The body is complete before the headers go out, so its exact length is declared instead
        // of using chunked transfer.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] crypt(int mode, byte[] input) throws GeneralSecurityException {
        // A new Cipher is made on each call, because Cipher instances are not thread-safe and
        // serve encrypts outside the instance lock.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(input);
    }

    /**
     * Works in a fixed order: decrypt, parse, resolve the token to a user, enforce login, then
     * route.
     */
    private synchronized String answer(String endpoint, String body) throws JSONException {
        JSONObject request;
        try {
            // The MIME decoder skips the line breaks that the app's Base64.DEFAULT puts in
            byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(new JSONObject(body).getString("Data")));
            request = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            // A missing Data field, bad base64, a wrong key (a padding failure) or non-JSON
            // plaintext all end up here as StatusCode 0.
            return status("0", "The request could not be read").toString();
        }
        // An absent or unknown token leads to a null lookup in tokens and then null from users, so
        // user is null. Only OPEN endpoints then go on, and their handlers never touch user.
        JSONObject user = users.get(tokens.get(request.optString("AuthToken")));
        if (user == null && !OPEN.contains(endpoint)) {
            return status("6", "Your session has expired. Please log in again.").toString();
        }
        try {
            // Language is "" when absent, and localized then leaves every field as it is.
            return route(endpoint, request, user, request.optString("Language")).toString();
        } catch (JSONException | RuntimeException e) {
            // A failure inside a handler, such as a missing catalogue key or a null part, becomes
            // StatusCode 5 with the exception text, not a dropped connection.
            return status("5", "Internal server error: " + e).toString();
        }
    }

    /**
     * Every case returns a complete reply. ShowLanguageWiseState and ShowLanguageStateWiseCity are
     * not in OPEN, so unlike their "All" forms they need a login.
     */
    private JSONObject route(String endpoint, JSONObject rq, JSONObject user, String lang) throws JSONException {
        switch (endpoint) {
            case "GetVersion": return ok("OK", catalogue.getJSONArray("Versions"));
            case "ValidateLogins": return login(rq);
            case "GuestMobileOTP": return sendOtp(rq, false);
            case "SendOTP": return sendOtp(rq, true);
            case "GuestMobileOTPVerify": return verifyOtp(rq);
            case "RegisterGuestUser": return register(rq);
            case "ForgotPasswordWithOTP": return resetPassword(rq);
            case "GetAllUserType": return ok("OK", catalogue.getJSONArray("UserTypes"));
            case "ShowLanguageWiseStateAll": return states(false);
            case "ShowLanguageWiseState": return states(true);
            case "ShowLanguageStateWiseCityAll": return cities(rq.optString("state"), false);
            case "ShowLanguageStateWiseCity": return cities(rq.optString("state"), true);
            case "ShowLanguageStateCityWiseDealer": return dealers(rq);
            case "GetPaymentOptions": return ok("OK", catalogue.getJSONArray("DeliveryModes"));
            case "ProfileUpdate": return updateProfile(rq, user);
            case "CheckJFC": return checkMember(rq, user);
            case "GetUserReferralCode": return referralCode(user);
            // Only endpoints outside OPEN reach here, so user is known. The token is stored on the
            // in-memory user and nothing else reads it.
            case "SaveDeviceToken":
                user.put("DeviceToken", rq.optString("DeviceToken"));
                return status("1", "Device token saved");
            case "GetAllTestimonials": return ok("OK", catalogue.getJSONArray("Testimonials"));
            case "HomePageSplash": return home(lang);
            case "ShowLanguageWiseCategory": return ok("OK", localized(list("Categories"), lang));
            case "ShowLanguageCategoryWiseSubCategory":
                // An absent or non-numeric CID becomes -1, which matches no subcategory unless the
                // catalogue uses -1 as an id.
                int categoryId = number(rq, "CID");
                return ok("OK", localized(where("SubCategories", s -> s.optInt("CategoryID") == categoryId), lang));
            case "ShowLanguageCatSubcatWiseProduct":
                // A missing SubCategoryID (-1) drops the subcategory test, so every part of the
                // category is listed.
                int category = number(rq, "CategoryID");
                int subCategory = number(rq, "SubCategoryID");
                return ok("OK", page(where("Parts", p -> p.optInt("CategoryID") == category
                        && (subCategory < 0 || p.optInt("SubCategoryID") == subCategory)), rq, lang));
            case "ShowCategoryWiseProduct":
                // Note the lower-case key categoryId, unlike CategoryID in the case above.
                int tile = number(rq, "categoryId");
                return ok("OK", page(where("Parts", p -> p.optInt("CategoryID") == tile), rq, lang));
            case "ShowProduct": return ok("OK", page(list("Parts"), rq, lang));
            case "MenuTodaysDeal": return ok("OK", page(where("Parts", p -> p.optBoolean("Deal")), rq, lang));
            case "ShowSearchProduct": return ok("OK", page(search(rq.optString("SearchItem")), rq, lang));
            case "ShowProductDesc": return productDetails(number(rq, "ProductID"), lang);
            case "ShowCart": return ok("OK", cartParts(user, lang));
            case "InsertAndShowCart": return insertCart(rq, user, lang);
            case "RemoveCartItem": return removeCart(rq, user, lang);
            case "UpdateCartQuantity": return updateCart(rq, user, lang);
            case "ShowWishList": return ok("OK", page(wishParts(user), rq, lang));
            case "AddWish": return changeWishList(rq, user, lang, true);
            case "RemoveWish": return changeWishList(rq, user, lang, false);
            case "CartDetails": return cartDetails(rq, user);
            case "OrderSummaryNew": return placeOrder(rq, user);
            case "PaymentSummary": return recordPayment(rq, user);
            // An empty substring matches every order number, so this lists all of the user's
            // orders, paged.
            case "OrderHistory": return ok("OK", page(orderRows(user, ""), rq, lang));
            case "OrderSearch": return searchOrders(rq, user, lang);
            case "ShowOrder": return showOrder(rq.optString("OrderID"), user, lang);
            case "TrackOrder": return trackOrder(rq.optString("OrderNo"), user);
            case "OrderCancel": return cancelOrder(rq.optString("OrderNo"), user);
            case "Rating": return rate(rq, user);
            default: return status("0", "Unknown endpoint " + endpoint);
        }
    }

    // ---- replies and catalogue helpers

    private static JSONObject status(String code, String message) throws JSONException {
        // StatusError is empty only for code "1"; every other code repeats the message there.
        return new JSONObject().put("StatusCode", code).put("StatusMessage", message)
                .put("StatusError", "1".equals(code) ? "" : message);
    }

    private static JSONObject ok(String message, Object data) throws JSONException {
        // StatusData may be an array or, as for a placed order, a plain string.
        return status("1", message).put("StatusData", data);
    }

    /** A request field sent as a number or as numeric text; -1 when absent or not a number. */
    private static int number(JSONObject request, String key) {
        try {
            // "3" and "3.0" both give 3, "2.9" is truncated to 2, and a missing key gives "",
            // whose parse fails and so yields -1.
            return (int) Double.parseDouble(request.optString(key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String money(double value) {
        // Locale.ROOT keeps the decimal point a dot whatever the host locale; e.g. 5 becomes
        // "5.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double round(double value) {
        // Rounds half up to cents; e.g. 12.3456 gives 1234.56, then 1235, then 12.35.
        return Math.round(value * 100) / 100.0;
    }

    private static String now() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // English month names, a 12-hour clock with AM/PM and the default time zone.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date());
    }

    private List<JSONObject> list(String name) throws JSONException {
        return where(name, item -> true);
    }

    /**
     * Returns the catalogue's own objects, not copies, so a caller that put()s into one changes
     * the catalogue. Reply builders therefore copy them through localized or new JSONObject first.
     */
    private List<JSONObject> where(String name, Predicate<JSONObject> test) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = catalogue.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            if (test.test(array.getJSONObject(i))) {
                items.add(array.getJSONObject(i));
            }
        }
        return items;
    }

    /**
     * The comparison ignores case and trims only the wanted value, and the first match wins; e.g.
     * find("Dealers", "DealerId", " 3 ") matches a DealerId of 3.
     */
    private JSONObject find(String name, String key, String value) throws JSONException {
        List<JSONObject> found = where(name, item -> item.optString(key).equalsIgnoreCase(value.trim()));
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject part(int id) throws JSONException {
        // The id is compared as text, so -1 from an unreadable request field finds nothing and
        // gives null unless a part really has that id.
        return find("Parts", "PartID", String.valueOf(id));
    }

    /** A copy where each field K is replaced by K_<language> when the data has one (e.g. CategoryName_hi). */
    private static JSONObject localized(JSONObject item, String lang) throws JSONException {
        // The toString round trip leaves the catalogue untouched. For example, with lang "hi" and
        // both CategoryName and CategoryName_hi present, the copy's CategoryName takes the hi
        // value and CategoryName_hi stays as well.
        JSONObject copy = new JSONObject(item.toString());
        for (String key : item.keySet()) {
            if (!lang.isEmpty() && item.has(key + "_" + lang)) {
                copy.put(key, item.get(key + "_" + lang));
            }
        }
        return copy;
    }

    private static JSONArray localized(List<JSONObject> items, String lang) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(localized(item, lang));
        }
        return array;
    }

    /** Page PageIndex (from 1) of the items; past the end an empty array, which the app's lists take as "no more". */
    private JSONArray page(List<JSONObject> items, JSONObject rq, String lang) throws JSONException {
        // With PageSize 10 and 25 items, PageIndex 3 gives from 20 and returns 5 items, and
        // PageIndex 4 gives from 30, clamped to 25, and so an empty array. A missing PageIndex
        // (-1) is raised to page 1.
        int size = catalogue.optInt("PageSize", 10);
        int from = (Math.max(1, number(rq, "PageIndex")) - 1) * size;
        return localized(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())), lang);
    }

    // ---- login, OTP, registration, profile

    private JSONObject profile(JSONObject user, String token) throws JSONException {
        // A key the user lacks gives null from opt, and org.json's put with null removes the key,
        // so absent fields are left out, not sent as null.
        JSONObject profile = new JSONObject();
        for (String key : PROFILE) {
            profile.put(key, user.opt(key));
        }
        return profile.put("AuthToken", token);
    }

    private JSONObject loggedIn(String message, JSONObject user) throws JSONException {
        // Each login issues a new random token and leaves the earlier ones valid.
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getInt("UserID"));
        return ok(message, new JSONArray().put(profile(user, token)));
    }

    private JSONObject userByMobile(String mobile) {
        for (JSONObject user : users.values()) {
            // An empty mobile never matches, so a user stored without a mobile cannot be found by
            // "".
            if (!mobile.isEmpty() && mobile.equals(user.optString("UserMobile"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject login(JSONObject rq) throws JSONException {
        String name = rq.optString("UName").trim();
        for (JSONObject user : users.values()) {
            // UName may be the user name or e-mail, compared ignoring case, or the mobile,
            // compared exactly.
            boolean named = name.equalsIgnoreCase(user.optString("UserName")) || name.equals(user.optString("UserMobile"))
                    || name.equalsIgnoreCase(user.optString("UserEmail"));
            // The password must match exactly, including case. Users are tried in map order, and
            // the first that matches both name and password is logged in.
            if (!name.isEmpty() && named && rq.optString("Password").equals(user.optString("Password"))) {
                return loggedIn("Login successful", user);
            }
        }
        return status("0", "Invalid user name or password");
    }

    /**
     * registeredOnly is true for SendOTP, the forgotten-password path, and false for
     * GuestMobileOTP, which is sent before registration.
     */
    private JSONObject sendOtp(JSONObject rq, boolean registeredOnly) throws JSONException {
        String mobile = rq.optString("Mobile").trim();
        if (mobile.isEmpty()) {
            return status("0", "Enter your mobile number");
        }
        if (registeredOnly && userByMobile(mobile) == null) {
            return status("2", "The mobile number " + mobile + " is not registered");
        }
        // Gives a four-digit code from 0000 to 9999, e.g. 42 becomes "0042". It replaces any
        // earlier OTP for the same key and is printed to stdout in place of an SMS.
        String otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("OTP " + otp + " for " + mobile);
        return status("1", "An OTP has been sent to " + mobile);
    }

    /** True, and the OTP used up, when the request's OTP is the one last sent to its mobile. */
    private boolean takeOtp(JSONObject rq) {
        String mobile = rq.optString("Mobile").trim();
        String otp = rq.optString("OTP").trim();
        // A wrong OTP leaves the stored one in place, so the user can try again; only a match
        // consumes it.
        boolean matches = !otp.isEmpty() && otp.equals(otps.get(mobile));
        if (matches) {
            otps.remove(mobile);
        }
        return matches;
    }

    private JSONObject verifyOtp(JSONObject rq) throws JSONException {
        if (!takeOtp(rq)) {
            return status("0", "Invalid OTP");
        }
        // Marks the mobile as verified for exactly one later RegisterGuestUser.
        verified.add(rq.optString("Mobile").trim());
        return status("1", "Mobile number verified");
    }

    private JSONObject register(JSONObject rq) throws JSONException {
        String mobile = rq.optString("Mobile").trim();
        String email = rq.optString("Email").trim();
        if (userByMobile(mobile) != null) {
            return status("4", "The mobile number " + mobile + " is already registered. Please log in.");
        }
        // Tries the mobile first and the e-mail only if the mobile was not verified; remove
        // consumes whichever one matched, so the same verification cannot register twice.
        if (!verified.remove(mobile) && !verified.remove(email)) {
            return status("0", "Verify the mobile number " + mobile + " with an OTP first");
        }
        // UserType is matched as text against UserTypeID. An unknown type gives Role 1 and the
        // role name "Customer".
        JSONObject type = find("UserTypes", "UserTypeID", rq.optString("UserType"));
        // Splits into at most two parts, so "A B C" gives first name "A" and last name "B C", and
        // a blank name gives first name "".
        String[] names = rq.optString("Name").trim().split("\\s+", 2);
        // The post-increment hands this user the current id and moves the counter on for the next
        // one.
        JSONObject user = new JSONObject().put("UserID", nextUserId++).put("UserFName", names[0])
                .put("UserLName", names.length > 1 ? names[1] : "").put("UserMobile", mobile).put("UserEmail", email)
                .put("Password", rq.optString("Password")).put("UserType", number(rq, "UserType"))
                .put("Role", type == null ? 1 : type.optInt("Role", 1))
                .put("RoleName", type == null ? "Customer" : type.optString("UserType"))
                .put("UserState", rq.optString("State")).put("UserCity", rq.optString("City"))
                .put("ReferredBy", rq.optString("ReferralCode").trim()).put("GSTNO", "");
        users.put(user.getInt("UserID"), user);
        return loggedIn("Registration successful", user);
    }

    private JSONObject resetPassword(JSONObject rq) throws JSONException {
        // The mobile is checked before the OTP, so a request for an unregistered number does not
        // use up an OTP sent to that number.
        JSONObject user = userByMobile(rq.optString("Mobile").trim());
        if (user == null) {
            return status("2", "The mobile number " + rq.optString("Mobile").trim() + " is not registered");
        }
        if (!takeOtp(rq)) {
            return status("0", "Invalid OTP");
        }
        // Only the password changes; tokens issued before stay valid.
        user.put("Password", rq.optString("Password"));
        return status("1", "Your password has been changed. Please log in with the new password.");
    }

    private JSONObject updateProfile(JSONObject rq, JSONObject user) throws JSONException {
        // Only fields present in the request are changed, each trimmed and stored as text.
        for (int i = 0; i < EDITABLE; i++) {
            if (rq.has(PROFILE[i])) {
                user.put(PROFILE[i], rq.optString(PROFILE[i]).trim());
            }
        }
        // The reply echoes the request's own token; no new token is issued.
        return ok("Profile updated", new JSONArray().put(profile(user, rq.optString("AuthToken"))));
    }

    private JSONObject checkMember(JSONObject rq, JSONObject user) throws JSONException {
        // The member number is compared ignoring case, the mobile exactly; a match promotes the
        // user to Role 2, "Member".
        for (JSONObject member : list("Members")) {
            if (member.optString("Number").equalsIgnoreCase(rq.optString("JFC").trim())
                    && member.optString("Mobile").equals(rq.optString("Mobile").trim())) {
                user.put("Role", 2).put("RoleName", "Member");
                return ok("Membership verified", new JSONArray().put(profile(user, rq.optString("AuthToken"))));
            }
        }
        return status("0", "The member number and mobile number do not match our records");
    }

    private JSONObject referralCode(JSONObject user) throws JSONException {
        if (!user.has("ReferralCode")) {
            // Appending SHOP guarantees four letters. For example, first name "Jo" and id 7 give
            // "JOSHOP", cut to "JOSH", plus "0007", so "JOSH0007". The code is made once and kept
            // on the user.
            String letters = user.optString("UserFName").toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
            user.put("ReferralCode", (letters + "SHOP").substring(0, 4) + String.format(Locale.ROOT, "%04d", user.getInt("UserID")));
        }
        return ok("OK", new JSONArray().put(new JSONObject().put("ReferralCode", user.getString("ReferralCode"))));
    }

    // ---- places and dealers

    private boolean hasDealer(String state, String city) throws JSONException {
        // A null city accepts any dealer in the state; both names are compared ignoring case.
        return !where("Dealers", d -> d.optString("State").equalsIgnoreCase(state)
                && (city == null || d.optString("City").equalsIgnoreCase(city))).isEmpty();
    }

    private JSONObject states(boolean withDealer) throws JSONException {
        JSONArray states = new JSONArray();
        for (JSONObject state : list("States")) {
            if (!withDealer || hasDealer(state.getString("State"), null)) {
                // This constructor copies only the named keys, so each state's Cities array is
                // left out of the reply.
                states.put(new JSONObject(state, new String[] {"State", "ID"}));
            }
        }
        return ok("OK", states);
    }

    private JSONObject cities(String stateName, boolean withDealer) throws JSONException {
        // The state is found ignoring case, but the dealer check below uses stateName as sent,
        // which hasDealer also compares ignoring case.
        JSONObject state = find("States", "State", stateName);
        if (state == null) {
            return status("2", "No cities found for " + stateName);
        }
        JSONArray cities = new JSONArray();
        JSONArray all = state.getJSONArray("Cities");
        for (int i = 0; i < all.length(); i++) {
            JSONObject city = all.getJSONObject(i);
            if (!withDealer || hasDealer(stateName, city.getString("City"))) {
                cities.put(city);
            }
        }
        return ok("OK", cities);
    }

    private static boolean contains(JSONArray numbers, int value) {
        // A dealer with no DeliveryModes array (null) offers no mode.
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            if (numbers.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private JSONObject dealers(JSONObject rq) throws JSONException {
        String city = rq.optString("city").trim();
        int mode = number(rq, "DeliveryModeID");
        // A dealer qualifies only if state and city match, ignoring case, and its DeliveryModes
        // hold the requested mode; a missing mode (-1) matches none.
        List<JSONObject> dealers = where("Dealers", d -> d.optString("State").equalsIgnoreCase(rq.optString("state").trim())
                && d.optString("City").equalsIgnoreCase(city) && contains(d.optJSONArray("DeliveryModes"), mode));
        if (dealers.isEmpty()) {
            return status("2", "No dealer in " + city + " offers this delivery mode");
        }
        return ok("OK", new JSONArray(dealers));
    }

    // ---- products

    private JSONObject home(String lang) throws JSONException {
        // The banner arrays go out raw, while categories and parts flagged New are localized.
        JSONObject banners = catalogue.getJSONObject("Banners");
        return status("1", "OK").put("StatusDataCategory", localized(list("Categories"), lang))
                .put("StatusDataDealOfTheDay", banners.getJSONArray("DealOfTheDay"))
                .put("StatusDataGenuineParts", banners.getJSONArray("GenuineParts"))
                .put("StatusDataTodaysOffer", banners.getJSONArray("TodaysOffer"))
                .put("StatusDataWhatsNew", localized(where("Parts", p -> p.optBoolean("New")), lang));
    }

    /** Parts whose number, name or descriptions hold every word of the text. */
    private List<JSONObject> search(String text) throws JSONException {
        // "brake pad" needs both words somewhere in the joined fields. A blank search splits to
        // [""], which fails the empty-word test, so it returns no parts.
        String[] words = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
        return where("Parts", p -> {
            String haystack = String.join(" ", p.optString("PartID"), p.optString("PartName"), p.optString("PartDesc"),
                    p.optString("Description")).toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (word.isEmpty() || !haystack.contains(word)) {
                    return false;
                }
            }
            return true;
        });
    }

    private static String reviewText(String text, String fallback) {
        // "~" and "|" separate fields and reviews in the joined Reviews string, so they are
        // replaced with spaces; text left blank takes the fallback.
        String clean = text.replaceAll("[~|]", " ").trim();
        return clean.isEmpty() ? fallback : clean;
    }

    private JSONObject productDetails(int id, String lang) throws JSONException {
        JSONObject part = part(id);
        if (part == null) {
            return status("2", "Product not found");
        }
        JSONArray related = new JSONArray();
        JSONArray relatedIds = part.optJSONArray("Related");
        for (int i = 0; relatedIds != null && i < relatedIds.length(); i++) {
            // Related ids that no longer name a catalogue part are skipped.
            if (part(relatedIds.getInt(i)) != null) {
                related.put(localized(part(relatedIds.getInt(i)), lang));
            }
        }
        JSONObject reply = ok("OK", new JSONArray().put(localized(part, lang))).put("StatusRelatedData", related);
        double sum = 0;
        List<String> texts = new ArrayList<>();
        for (JSONObject review : reviews) {
            if (review.optInt("PartID") == id) {
                sum += review.optDouble("Rating");
                // Each review becomes name~rating~text, e.g. "Sam~4.0~Good", and the reviews are
                // joined with "|".
                texts.add(reviewText(review.optString("Name"), "Customer") + "~" + (float) review.optDouble("Rating")
                        + "~" + reviewText(review.optString("Review"), "No comment"));
            }
        }
        if (!texts.isEmpty()) {
            // The average has one decimal, e.g. ratings 4 and 5 give "4.5"; a part without reviews
            // gets no StatusCustomerReview at all.
            reply.put("StatusCustomerReview", new JSONArray().put(new JSONObject()
                    .put("CustomerReview", String.format(Locale.ROOT, "%.1f", sum / texts.size()))
                    .put("TotalCustomer", texts.size()).put("Reviews", String.join("|", texts))));
        }
        return reply;
    }

    // ---- cart and wish list

    private Map<Integer, Integer> cart(JSONObject user) throws JSONException {
        // Made empty on first use and kept for the life of the server.
        return carts.computeIfAbsent(user.getInt("UserID"), id -> new LinkedHashMap<>());
    }

    private JSONArray cartParts(JSONObject user, String lang) throws JSONException {
        JSONArray parts = new JSONArray();
        for (Map.Entry<Integer, Integer> line : cart(user).entrySet()) {
            // localized copies the part, so putting the cart quantity there leaves the catalogue's
            // Quantity alone.
            parts.put(localized(part(line.getKey()), lang).put("Quantity", line.getValue()));
        }
        return parts;
    }

    private JSONObject insertCart(JSONObject rq, JSONObject user, String lang) throws JSONException {
        // Items are applied in order; an unknown part stops the loop with code 2, and items before
        // it stay in the cart.
        JSONArray items = rq.optJSONArray("cart");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (part(number(item, "PartID")) == null) {
                return status("2", "Part " + item.optString("PartID") + " is not in the catalogue");
            }
            // This sets rather than adds, and at least 1: a missing or zero Quantity gives 1, and
            // a part sent twice keeps the last quantity.
            cart(user).put(number(item, "PartID"), Math.max(1, number(item, "Quantity")));
        }
        return ok("Cart updated", cartParts(user, lang));
    }

    private JSONObject removeCart(JSONObject rq, JSONObject user, String lang) throws JSONException {
        // Map.remove returns null when the part was not in the cart.
        if (cart(user).remove(number(rq, "PartID")) == null) {
            return status("2", "That part is not in your cart");
        }
        return ok("Removed from cart", cartParts(user, lang));
    }

    private JSONObject updateCart(JSONObject rq, JSONObject user, String lang) throws JSONException {
        int quantity = number(rq, "Quantity");
        // The part's presence is checked before the quantity, so a missing part reports code 2
        // even if the quantity is also out of range.
        if (!cart(user).containsKey(number(rq, "PartID"))) {
            return status("2", "That part is not in your cart");
        }
        // Allows 1 to 100 inclusive; a non-numeric quantity (-1) is rejected.
        if (quantity < 1 || quantity > 100) {
            return status("0", "The quantity must be from 1 to 100");
        }
        cart(user).put(number(rq, "PartID"), quantity);
        return ok("Quantity updated", cartParts(user, lang));
    }

    private Set<Integer> wishList(JSONObject user) throws JSONException {
        return wishLists.computeIfAbsent(user.getInt("UserID"), id -> new LinkedHashSet<>());
    }

    private List<JSONObject> wishParts(JSONObject user) throws JSONException {
        List<JSONObject> parts = new ArrayList<>();
        for (int id : wishList(user)) {
            parts.add(part(id));
        }
        return parts;
    }

    /** AddWish and RemoveWish: {"wish_list":[{"UserID", "PartID"}, ...]}. */
    private JSONObject changeWishList(JSONObject rq, JSONObject user, String lang, boolean add) throws JSONException {
        // An unknown id stops the loop, and changes made before it stay. Removing an id that is
        // not there changes nothing. The reply lists the whole wish list, not one page.
        JSONArray items = rq.optJSONArray("wish_list");
        for (int i = 0; items != null && i < items.length(); i++) {
            int id = number(items.getJSONObject(i), "PartID");
            if (part(id) == null) {
                return status("2", "Part " + items.getJSONObject(i).optString("PartID") + " is not in the catalogue");
            }
            if (add) {
                wishList(user).add(id);
            } else {
                wishList(user).remove(id);
            }
        }
        return ok(add ? "Added to wish list" : "Removed from wish list", localized(wishParts(user), lang));
    }

    // ---- checkout and orders

    /** The dealer, delivery mode and coupon a request names; a failing reply in [3] when one is unknown. */
    private JSONObject[] terms(JSONObject rq) throws JSONException {
        // The catalogue key is DealerId while the request sends DealerID; both lookups compare as
        // text, ignoring case.
        JSONObject dealer = find("Dealers", "DealerId", rq.optString("DealerID"));
        JSONObject mode = find("DeliveryModes", "DeliveryModeID", rq.optString("DeliveryModeID"));
        if (dealer == null || mode == null) {
            // Slot 3 holds the failure reply and the rest are null; callers must test slot 3
            // before using the others.
            return new JSONObject[] {null, null, null, status("2", "Choose a dealer and a delivery mode")};
        }
        String code = rq.optString("CouponCode").trim();
        // A blank code means no coupon, which is not an error; only a code that is given and
        // unknown fails.
        JSONObject coupon = code.isEmpty() ? null : find("Coupons", "Code", code);
        if (!code.isEmpty() && coupon == null) {
            return new JSONObject[] {null, null, null, status("0", "The coupon code " + code + " is not valid")};
        }
        return new JSONObject[] {dealer, mode, coupon, null};
    }

    /**
     * Prices parts and quantities: catalogue offer prices, the coupon (percent or flat, at most its maximum
     * discount), the dealer's percent discount, the dealer's shipping when the delivery mode ships.
     */
    private JSONObject price(Map<Integer, Integer> items, JSONObject dealer, JSONObject mode, JSONObject coupon)
            throws JSONException {
        // Every id in items must be a catalogue part, since part() is not null-checked here; both
        // callers ensure this.
        double subTotal = 0;
        for (Map.Entry<Integer, Integer> item : items.entrySet()) {
            subTotal += part(item.getKey()).optDouble("OfferPrice") * item.getValue();
        }
        double couponDiscount = 0;
        // A MaxDiscount of 0, or none at all, means the coupon has no cap.
        double capping = coupon == null ? 0 : coupon.optDouble("MaxDiscount", 0);
        if (coupon != null) {
            // A Percent coupon of 10 on 2000 gives 200, cut to 150 by a cap of 150. A flat coupon
            // of 500 on a 300 subtotal is limited to 300, so the discount never exceeds the
            // subtotal.
            couponDiscount = "Percent".equalsIgnoreCase(coupon.optString("Type"))
                    ? subTotal * coupon.optDouble("Value") / 100 : coupon.optDouble("Value");
            couponDiscount = round(Math.min(capping > 0 ? Math.min(couponDiscount, capping) : couponDiscount, subTotal));
        }
        // The dealer's percentage applies to the full subtotal, not to what is left after the
        // coupon.
        double dealerDiscount = round(subTotal * dealer.optDouble("PercentDiscount", 0) / 100);
        // Shipping is charged only when the delivery mode's Shipping flag is true, and only once,
        // in the summary; lines carry ShippingCost 0.
        double shipping = mode.optBoolean("Shipping") ? dealer.optDouble("shippingCharge", 0) : 0;
        JSONArray lines = new JSONArray();
        for (Map.Entry<Integer, Integer> item : items.entrySet()) {
            JSONObject part = part(item.getKey());
            double lineTotal = part.optDouble("OfferPrice") * item.getValue();
            // The coupon is spread over lines in proportion to their totals: 150 across lines of
            // 1500 and 500 gives 112.5 and 37.5. Each share is rounded, so the shares may differ
            // from the coupon by a cent.
            double lineDiscount = subTotal > 0 ? round(couponDiscount * lineTotal / subTotal) : 0;
            lines.put(new JSONObject().put("PartID", item.getKey()).put("PartName", part.optString("PartName"))
                    .put("PartDesc", part.optString("PartID")).put("Qty", item.getValue())
                    .put("UnitPrice", part.optDouble("OfferPrice")).put("SubTotal", round(lineTotal))
                    .put("DiscountApplied", coupon == null ? "No" : "Yes")
                    .put("DiscountType", coupon == null ? "" : coupon.optString("Type"))
                    .put("DiscountValue", lineDiscount).put("DiscountCapping", capping)
                    .put("DiscountDescription", coupon == null ? "" : coupon.optString("Description"))
                    .put("InventoryStatus", part.optString("InventoryStatus")).put("ShippingCost", 0)
                    .put("GrossTotal", round(lineTotal - lineDiscount)));
        }
        // For example, subtotal 2000, coupon 150, a 5% dealer discount of 100 and shipping 50 give
        // a NetTotal of 1800. The line GrossTotals leave out the dealer discount.
        JSONObject summary = new JSONObject().put("SubTotal", round(subTotal))
                .put("TotalDiscount", round(couponDiscount + dealerDiscount)).put("CouponDiscount", couponDiscount)
                .put("ShippingCost", shipping).put("DiscountCapping", capping).put("DealerDiscount", dealerDiscount)
                .put("NetTotal", round(subTotal - couponDiscount - dealerDiscount + shipping));
        return new JSONObject().put("Data_CartDetails", lines).put("Data_CartSummaryDetails", new JSONArray().put(summary));
    }

    /**
     * Dealer, mode and coupon are checked before the cart, so an unknown dealer is reported even
     * when the cart is empty.
     */
    private JSONObject cartDetails(JSONObject rq, JSONObject user) throws JSONException {
        JSONObject[] terms = terms(rq);
        if (terms[3] != null) {
            return terms[3];
        }
        if (cart(user).isEmpty()) {
            return status("2", "Your cart is empty");
        }
        return ok("OK", new JSONArray().put(price(cart(user), terms[0], terms[1], terms[2])));
    }

    private static void addStatus(JSONObject order, String status) throws JSONException {
        // Adds an entry with the current time; History is kept oldest first.
        order.getJSONArray("History").put(new JSONObject().put("OrderDate", now()).put("OrderStatus", status));
    }

    private static String latestStatus(JSONObject order) throws JSONException {
        JSONArray history = order.getJSONArray("History");
        // The last History entry is the current status. An order always has at least "Order
        // placed", which placeOrder adds.
        return history.getJSONObject(history.length() - 1).getString("OrderStatus");
    }

    /** OrderSummaryNew: {"orderSummary":[one line per cart part]}; the order is priced here and the cart emptied. */
    private JSONObject placeOrder(JSONObject rq, JSONObject user) throws JSONException {
        // The order is priced from the lines in the request, not from the stored cart, and dealer,
        // mode, coupon and referrer fields are read from the first line only.
        JSONArray lines = rq.optJSONArray("orderSummary");
        if (lines == null || lines.length() == 0) {
            return status("2", "Your cart is empty");
        }
        JSONObject first = lines.getJSONObject(0);
        JSONObject[] terms = terms(first);
        if (terms[3] != null) {
            return terms[3];
        }
        Map<Integer, Integer> items = new LinkedHashMap<>();
        for (int i = 0; i < lines.length(); i++) {
            int id = number(lines.getJSONObject(i), "PartID");
            if (part(id) == null) {
                return status("2", "Part " + lines.getJSONObject(i).optString("PartID") + " is not in the catalogue");
            }
            // Lines for the same part are summed, each counted as at least 1; e.g. quantities 2
            // and 3 of one part give 5.
            items.merge(id, Math.max(1, number(lines.getJSONObject(i), "Quantity")), Integer::sum);
        }
        JSONObject priced = price(items, terms[0], terms[1], terms[2]);
        // The post-increment gives this order the current number and moves the counter on.
        String orderNo = String.valueOf(nextOrderNo++);
        JSONObject order = new JSONObject().put("OrderNo", orderNo).put("UserId", user.getInt("UserID"))
                .put("OrderDate", now()).put("DealerID", terms[0].getInt("DealerId"))
                .put("DeliveryModeID", terms[1].getString("DeliveryModeID"))
                .put("PaymentMode", terms[1].getString("PaymentMode")).put("CouponCode", first.optString("CouponCode"))
                .put("GSTNO", first.optString("GSTNO")).put("SalesRefererTeamName", first.optString("SalesRefererTeamName"))
                .put("SalesRefererTeamMobileNo", first.optString("SalesRefererTeamMobileNo"))
                .put("Lines", priced.getJSONArray("Data_CartDetails"))
                .put("Summary", priced.getJSONArray("Data_CartSummaryDetails").getJSONObject(0))
                .put("History", new JSONArray());
        addStatus(order, "Order placed");
        orders.put(orderNo, order);
        // Removing through keySet drops only the ordered parts from the cart; other parts stay for
        // a later order.
        cart(user).keySet().removeAll(items.keySet());
        // StatusData here is the order number as a plain string.
        return ok("Order " + orderNo + " placed", orderNo);
    }

    private JSONObject order(JSONObject user, String orderNo) throws JSONException {
        JSONObject order = orders.get(orderNo.trim());
        // Another user's order gives null, the same as an unknown number, so it is reported as not
        // found.
        return order != null && order.getInt("UserId") == user.getInt("UserID") ? order : null;
    }

    /** Records the payment; status code "0300" is paid, anything else failed (answered with a failing code). */
    private JSONObject recordPayment(JSONObject rq, JSONObject user) throws JSONException {
        JSONObject order = order(user, rq.optString("OrderNo"));
        if (order == null) {
            return status("2", "Order " + rq.optString("OrderNo") + " not found");
        }
        // Either field equal to "0300" counts as paid. Each call replaces the stored Payment and
        // appends a status, so a retry after a failure is recorded too.
        boolean paid = "0300".equals(rq.optString("PgStatusCode")) || "0300".equals(rq.optString("AuthStatus"));
        JSONObject payment = new JSONObject().put("Paid", paid);
        for (String key : new String[] {"TxnRefNo", "BankRefNo", "TxnAmt", "BankId", "AuthStatus", "TxnDate", "ErrorDesc"}) {
            payment.put(key, rq.optString(key));
        }
        order.put("Payment", payment);
        addStatus(order, paid ? "Payment received" : "Payment failed");
        if (!paid) {
            String reason = rq.optString("ErrorDesc").trim();
            // A failed payment answers code 0, adding ErrorDesc when one was given.
            return status("0", "The payment for order " + order.getString("OrderNo") + " failed" + (reason.isEmpty() ? "" : ": " + reason));
        }
        return status("1", "Payment received for order " + order.getString("OrderNo"));
    }

    /** One row per order, newest first, shown with its first part. */
    private List<JSONObject> orderRows(JSONObject user, String orderNoPart) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            // The order number is matched by substring, and an empty part matches all. Inserting
            // each row at index 0 reverses placing order, so the newest order comes first.
            if (order.getInt("UserId") == user.getInt("UserID") && order.getString("OrderNo").contains(orderNoPart.trim())) {
                JSONObject line = order.getJSONArray("Lines").getJSONObject(0);
                // Each row is a copy of the catalogue part for the order's first line, with the
                // order fields laid over it; page() localizes it afterwards.
                rows.add(0, new JSONObject(part(line.getInt("PartID")).toString()).put("PartId", line.getInt("PartID"))
                        .put("PartNo", line.getString("PartDesc")).put("OrderNo", order.getString("OrderNo"))
                        .put("OrderDate", order.getString("OrderDate")).put("OrderStatus", latestStatus(order))
                        .put("Partprice", money(line.getDouble("UnitPrice"))).put("Quantity", line.getInt("Qty"))
                        .put("UserId", order.getInt("UserId")));
            }
        }
        return rows;
    }

    private JSONObject searchOrders(JSONObject rq, JSONObject user, String lang) throws JSONException {
        List<JSONObject> rows = orderRows(user, rq.optString("OrderNo"));
        if (rows.isEmpty()) {
            return status("2", "No order found for " + rq.optString("OrderNo").trim());
        }
        return ok("OK", page(rows, rq, lang));
    }

    private JSONObject showOrder(String orderNo, JSONObject user, String lang) throws JSONException {
        JSONObject order = order(user, orderNo);
        if (order == null) {
            return status("2", "Order " + orderNo + " not found");
        }
        JSONArray items = new JSONArray();
        JSONArray lines = order.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // Rating and Review are null until the line is rated, and put with null then leaves
            // those keys out.
            items.put(localized(part(line.getInt("PartID")), lang).put("OrderNo", order.getString("OrderNo"))
                    .put("OrderDate", order.getString("OrderDate")).put("OrderStatus", latestStatus(order))
                    .put("OfferPrice", money(line.getDouble("UnitPrice"))).put("Quantity", line.getInt("Qty"))
                    .put("UserId", order.getInt("UserId")).put("Rating", line.opt("Rating")).put("Review", line.opt("Review")));
        }
        return ok("OK", items);
    }

    private JSONObject trackOrder(String orderNo, JSONObject user) throws JSONException {
        JSONObject order = order(user, orderNo);
        return order == null ? status("2", "Order " + orderNo + " not found") : ok("OK", order.getJSONArray("History"));
    }

    private JSONObject cancelOrder(String orderNo, JSONObject user) throws JSONException {
        JSONObject order = order(user, orderNo);
        if (order == null) {
            return status("2", "Order " + orderNo + " not found");
        }
        String latest = latestStatus(order);
        // Only the latest status counts: any status starting with "Delivered", or "Delivery
        // Confirmed", blocks the cancel, while "Shipped" or "Payment received" still allows it.
        if (latest.startsWith("Delivered") || latest.equals("Delivery Confirmed")) {
            return status("0", "Order " + orderNo + " has been delivered and can no longer be cancelled");
        }
        if (latest.equals("Cancelled")) {
            return status("0", "Order " + orderNo + " is already cancelled");
        }
        addStatus(order, "Cancelled");
        return status("1", "Order " + orderNo + " has been cancelled");
    }

    /**
     * Rating: either flat {UserID, OrderID, PartID, Rating, Review} or {"orderSummary":[..., last such entry]},
     * PartID one id or ids joined by commas; each rated part of the order keeps the rating and review.
     */
    private JSONObject rate(JSONObject rq, JSONObject user) throws JSONException {
        JSONArray entries = rq.optJSONArray("orderSummary");
        // With a non-empty orderSummary the last entry is used; otherwise the request itself
        // carries the fields.
        JSONObject entry = entries != null && entries.length() > 0 ? entries.getJSONObject(entries.length() - 1) : rq;
        JSONObject order = order(user, entry.optString("OrderID"));
        if (order == null) {
            return status("2", "Order " + entry.optString("OrderID") + " not found");
        }
        double rating = entry.optDouble("Rating", 0);
        // Accepts ratings above 0 up to 5, e.g. 4.5; 0, a missing rating (fallback 0) and 5.5 are
        // rejected.
        if (!(rating > 0 && rating <= 5)) {
            return status("0", "Choose a rating from one to five stars");
        }
        Set<String> partIds = new HashSet<>();
        // "12, 15" gives the ids "12" and "15"; a single id gives a one-element set.
        for (String id : entry.optString("PartID").split(",")) {
            partIds.add(id.trim());
        }
        String review = entry.optString("Review").trim();
        int rated = 0;
        JSONArray lines = order.getJSONArray("Lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // Lines store PartID as a number, and optString turns it into text such as "12" for
            // the comparison.
            if (partIds.contains(line.optString("PartID"))) {
                line.put("Rating", rating).put("Review", review);
                // Removes any earlier review by this user for this part, seeded ones included, so
                // each user has at most one review per part.
                reviews.removeIf(r -> r.optInt("PartID") == line.optInt("PartID") && r.optInt("UserID") == user.optInt("UserID"));
                reviews.add(new JSONObject().put("PartID", line.getInt("PartID")).put("UserID", user.getInt("UserID"))
                        .put("Name", user.optString("UserFName")).put("Rating", rating).put("Review", review));
                rated++;
            }
        }
        // Code 2 means none of the given ids was a line of this order, so nothing was stored.
        if (rated == 0) {
            return status("2", "Those parts are not in order " + order.getString("OrderNo"));
        }
        return status("1", "Thank you for your rating");
    }
}
