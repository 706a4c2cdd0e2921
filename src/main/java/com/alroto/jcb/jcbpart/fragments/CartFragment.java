/*
 * Shows the cart, lets the user change quantities, confirm a shipping address and answer the JFC
 * membership question before dealer selection, and reads a payment checkout result. The list comes
 * from MainActivity's cart set. Quantity changes come back through onItemClick, which rewrites
 * that set, saves the quantity with CartDao and has MainActivity recompute the total that arrives
 * in onTotalChanged. Continue takes two presses: the first reveals the address card or opens
 * AddAddressFragment. The second goes to SelectDealerFragment directly for roles 2 and 3, or
 * through the membership dialog, whose answer is saved in PrefsManager.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.CartAdapter;
import com.alroto.jcb.jcbpart.database.CartDao;
import com.alroto.jcb.jcbpart.listeners.ItemClickListener;
import com.alroto.jcb.jcbpart.listeners.ModelCallback;
import com.alroto.jcb.jcbpart.listeners.ScrollListener;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.UserProfile;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;
import com.belbevel.android.payment.model.Checkout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the view click listener, as CartAdapter's quantity listener, as
 * MainActivity's total listener and as AddAddressFragment's profile update listener, so all of
 * those callbacks arrive on this one object.
 */
public class CartFragment extends Fragment implements View.OnClickListener, ModelCallback, ItemClickListener, ScrollListener {

    private static String TAG = CartFragment.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance; it can outlive its view, so the view fields below
     * are reassigned each time onCreateView runs.
     */
    private static CartFragment instance = null;
    /**
     * Every view lookup in this class goes through rootView, so any method that touches views
     * needs onCreateView to have run first.
     */
    View rootView = null;
    LoadingDialog loadingDialog;
    private final String dealerCode = "YOUR_MERCHANT_CODE";
    private final String currency = "INR";
    private final String merchantId = "YOUR_MERCHANT_KEY";

    CartAdapter adapter = null;
    RecyclerView recyclerView = null;
    UserProfile user = null;
    private NestedScrollView scrollView;
    private CardView shippingAddressCard;
    /**
     * Holds the most recently shown membership dialog; the anonymous button handlers and the
     * network success handler dismiss it through this field rather than through a local.
     */
    Dialog dialog = null;

    public CartFragment() {
    }

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static CartFragment getInstance() {
        if (instance == null) {
            instance = new CartFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mycart, container, false);
        // Caches the profile when the view is created; onClick's role and address checks use this
        // copy, while bindAddress reads MainActivity's current one.
        user = ((MainActivity) getActivity()).getUserProfile();
        loadingDialog = new LoadingDialog(getActivity());
        ((TextView) rootView.findViewById(R.id.textChangeAddress)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.lytContinue)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.lytGoBack)).setOnClickListener(this);
        ((MainActivity) getActivity()).setTotalListener(this);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        shippingAddressCard = (CardView) rootView.findViewById(R.id.cardViewShippingAddress);
        // The card starts hidden, and its visibility is the state onClick uses to tell whether
        // Continue has already been pressed once.
        shippingAddressCard.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.textTotalAmount)).setText(AppUtils.formatPrice(((MainActivity) getActivity()).getCartTotal()));
        // Runs after the total label is set, so the list and the total both reflect the cart as
        // MainActivity holds it at this moment.
        setupRecyclerView();
        return rootView;
    }


    @Override
    public void onClick(View view) {

        // Dispatches by view id; ids other than the three registered in onCreateView fall through
        // and do nothing.
        switch (view.getId()) {
            case R.id.textChangeAddress:
                // Opens the address form with this fragment as its listener, so onCategorySelected
                // rebinds the card when the profile changes.
                AddAddressFragment addAddressFragment = AddAddressFragment.newInstance();
                addAddressFragment.setProfileUpdateListener(this);
                MainActivity.showFragment(addAddressFragment);
                break;
            case R.id.lytContinue:
                // A visible card means Continue was already pressed once and the address was
                // shown, so this press moves on to membership.
                if (shippingAddressCard.getVisibility() == View.VISIBLE) {
                    if (null != user) {
                        int roleId = user.getRole();
                        // Roles 2 and 3 skip the dialog and go to dealer selection with membership
                        // true. Any other role, or no cached profile, gets the dialog.
                        if (roleId == 2 || roleId == 3) {
                           setJfcMember(true);
                        } else {
                            showJfcDialog();
                        }
                    } else {
                        showJfcDialog();
                    }
                } else {
                    //check if user profile has address
                    if (null != user && !TextUtils.isEmpty(user.getAddress())) {
                        // First press with an address on file reveals the card and scrolls the
                        // page to the top.
                        shippingAddressCard.setVisibility(View.VISIBLE);
                        scrollView.scrollTo(0, 0);
                        scrollView.animate();
                    } else {
                        // With no cached profile or an empty address, the user is sent to the
                        // address form instead of seeing the card.
                        AddAddressFragment addAddFragment = AddAddressFragment.newInstance();
                        addAddFragment.setProfileUpdateListener(this);
                        MainActivity.showFragment(addAddFragment);
                    }
                }
                // Runs after every Continue press, whichever branch was taken, so the card text
                // follows MainActivity's latest profile; with no profile there, this also opens
                // AddAddressFragment.
                bindAddress();
                break;
            case R.id.lytGoBack:
                ((MainActivity) getActivity()).navigateBack();
                break;
        }
    }

    /**
     * Builds the cart list from MainActivity's set and wires this fragment in as the adapter's
     * quantity listener.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip a
        // full relayout when rows change.
        recyclerView.setHasFixedSize(true);

        Set<Part> parts = ((MainActivity) (getActivity())).getCartItems();
        List<Part> actualItems = new ArrayList<>();
        // Copies the set into a list because the adapter takes a List; the row order is the set's
        // iteration order.
        actualItems.addAll(parts);

        adapter = new CartAdapter(getActivity(), actualItems);
        adapter.setQuantityListener(this);
        recyclerView.setAdapter(adapter);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turns off the list's own scrolling so the enclosing NestedScrollView scrolls the rows
        // together with the address card.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Formats the total with AppUtils.formatPrice and only rewrites the total label; the rows are
     * updated in onItemClick.
     */
    @Override
    public void onTotalChanged(float price) {
        ((TextView) rootView.findViewById(R.id.textTotalAmount)).setText(AppUtils.formatPrice(price));
    }

    /**
     * Applies a new quantity for the row at position: it updates the row label, swaps the matching
     * Part in MainActivity's set, saves it, asks for a new total and rewrites the row prices.
     */
    @Override
    public void onItemClick(int position, int qty, Part part) {
        // Looks the holder up by adapter position, so the callback relies on that row being laid
        // out when the tap arrives.
        CartAdapter.CartViewHolder holder = (CartAdapter.CartViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        ((TextView) holder.itemView.findViewById(R.id.textQty)).setText(String.valueOf(qty));
        Set<Part> items = ((MainActivity) getActivity()).getCartItems();
        // Matches are gathered in temp and added after the loop, because adding to items while
        // iterating it would throw ConcurrentModificationException; removal uses it.remove(), the
        // only removal allowed mid-iteration.
        Set<Part> temp = new HashSet<>();
        Iterator<Part> it = items.iterator();
        while (it.hasNext()) {
            Part next = it.next();
            // Matching is by part id, not equals, so every entry with the same id is replaced by
            // the passed part. For example, an entry with id 42 and quantity 1 is removed, and the
            // passed part now holding quantity 3 takes its place.
            if (next.getPartId() == part.getPartId()) {
                it.remove();
                part.setQuantity(qty);
                // Saves the new quantity keyed by the part and the current user's id, once for
                // each matching entry.
                CartDao.updateQuantity(getContext(), part, ((MainActivity) getActivity()).getUserProfile().getUserId());
                temp.add(part);
            }
        }
        // Row prices written below are unit price times qty, parsed from the part's strings. For
        // example, offer price "250.0" with qty 3 shows 750.0, and a non-numeric price throws
        // NumberFormatException.
        items.addAll(temp);
        ((MainActivity) getActivity()).setCartItems(items);
        ((MainActivity) getActivity()).computeCartTotal();
        ((TextView) holder.itemView.findViewById(R.id.textOfferPrice)).setText(String.valueOf(Float.parseFloat(part.getOfferPrice()) * qty));
        ((TextView) holder.itemView.findViewById(R.id.textOldPrice)).setText(String.valueOf(Float.parseFloat(part.getOldMrp()) * qty));

    }

    /**
     * Fills the address card from MainActivity's current profile, skipping empty parts and
     * following each present part except the pincode with ", ". For example, city X and state Y
     * with no pincode give "X, Y, ".
     */
    private void bindAddress() {
        TextView textName = (TextView) rootView.findViewById(R.id.textCustomerName);
        TextView textAddresss = (TextView) rootView.findViewById(R.id.textAddress);
        TextView textCity = (TextView) rootView.findViewById(R.id.textCity);
        TextView textLandmark = (TextView) rootView.findViewById(R.id.textLandmark);
        textLandmark.setVisibility(View.GONE);
        TextView textPhone = (TextView) rootView.findViewById(R.id.textPhone);
        // Reads the profile from MainActivity rather than the cached field, so the card shows
        // edits that differ from the copy taken in onCreateView.
        UserProfile user = ((MainActivity) getActivity()).getUserProfile();
        if (null != user) {
            textName.setText(user.getFullName());
            // The address line is the address followed by ", ", or empty when the profile has no
            // address.
            StringBuffer addressBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(user.getAddress())) {
                addressBuffer.append(user.getAddress());
                addressBuffer.append(", ");
            }
            textAddresss.setText(addressBuffer.toString());

            // City, state and pincode are joined in that fixed order onto one line.
            StringBuffer cityBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(user.getCity())) {
                cityBuffer.append(user.getCity());
                cityBuffer.append(", ");
            }
            if (!TextUtils.isEmpty(user.getState())) {
                cityBuffer.append(user.getState());
                cityBuffer.append(", ");
            }
            if (!TextUtils.isEmpty(user.getPincode())) {
                cityBuffer.append(user.getPincode());
            }
            textCity.setText(cityBuffer.toString());
            textLandmark.setText(user.getLandmark());
            textPhone.setText(user.getMobile());
        } else {
            // With no profile to show, the user is sent to the address form, which calls back into
            // onCategorySelected.
            AddAddressFragment addAddFragment = AddAddressFragment.newInstance();
            addAddFragment.setProfileUpdateListener(this);
            MainActivity.showFragment(addAddFragment);
        }
    }


    /**
     * Builds a non-cancelable membership dialog. Choosing yes reveals the number fields, and
     * submit validates them before calling checkJfcMember. Choosing no saves false and goes to
     * dealer selection, and cancel only closes the dialog.
     */
    private void showJfcDialog() {
        // Each call builds a new dialog and overwrites the field that the handlers read later.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_jfc_member); // Layout for the dialog
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // Set dialog width and height
        dialog.setCancelable(false); // The dialog can only be closed through its own buttons
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rdg_jfc_member_option); // Get the RadioGroup from the dialog layout
        // Toggles the member detail block so the number fields only show while yes is checked.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Show the member details only when "yes" is selected
                switch (checkedId) {
                    case R.id.rb_yes:
                        ((LinearLayout) dialog.findViewById(R.id.ll_jfc_member_details)).setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_no:
                        ((LinearLayout) dialog.findViewById(R.id.ll_jfc_member_details)).setVisibility(View.GONE);
                        break;
                }
            }
        });
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);

        TextView tv_submit = (TextView) dialog.findViewById(R.id.tv_submit);
        // Cancel closes the dialog without saving any choice, leaving the user on the cart.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When neither option is checked, getCheckedRadioButtonId returns -1, so submit
                // matches no branch and does nothing.
                int selectedId = radioGroup.getCheckedRadioButtonId(); // Get the selected radio button ID
                if (selectedId == R.id.rb_yes) {
                    EditText et_jfcNo = (EditText) dialog.findViewById(R.id.et_jfc_number); // Get the EditText for JFC number
                    EditText et_mobileNo = (EditText) dialog.findViewById(R.id.et_mobile_number); // Get the EditText for mobile number
                    // The trimmed JFC number must be non-empty and at least 12 characters long; an
                    // 11-character entry shows the validity error. The mobile number is passed on
                    // as typed, trimmed but unchecked.
                    if (TextUtils.isEmpty(et_jfcNo.getText().toString().trim())) {
                        showFieldError(et_jfcNo, getString(R.string.enter_jfc_number));
                    } else if (et_jfcNo.getText().toString().trim().length() < 12) {
                        showFieldError(et_jfcNo, getString(R.string.enter_jfc_valid_number));
                    } else {
                        // The dialog stays open while the request runs; the success handler
                        // dismisses it.
                        checkJfcMember(et_jfcNo.getText().toString().trim(), et_mobileNo.getText().toString().trim());
                    }
                } else if (selectedId == R.id.rb_no) {
                    //update in prefs user is not JFC member
                    setJfcMember(false);
                    // Dismisses only after setJfcMember has already started the dealer screen.
                    dialog.dismiss();
                }
            }
        });

        dialog.show(); // Show the dialog
    }



        /**
         * Puts the error on the field and moves focus there so the user can correct it.
         */
        private void showFieldError (EditText et_jfcNo, String errorMessage){
            et_jfcNo.setError(errorMessage);
            et_jfcNo.requestFocus();
        }

        /**
         * Posts the user id, JFC number and mobile number to the CheckJFC service behind a
         * progress dialog. The listener sends each outcome to a handler, and every handler except
         * the session one hides that progress.
         */
        private void checkJfcMember (String jfcNumber, String mobileNumber){
            loadingDialog.showProgress();
            JSONObject object = new JSONObject();
            try {
                object.put("UserID", ((MainActivity) getActivity()).getUserProfile().getUserId());
                object.put("JFC", jfcNumber);
                object.put("Mobile", mobileNumber);
                ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/ECom_API_V2/Service1.svc/CheckJFC", object, new ResponseListener() {
                    @Override
                    public void onSessionExpired(Object response) {
                        // Each callback casts its response to String, so ApiClient must deliver
                        // strings to this listener.
                        handleSessionError((String) response);
                    }
                    @Override
                    public void onInfo(Object response) {
                        handleInfo((String) response);
                    }
                    @Override
                    public void onFailure(Object response) {
                        handleFailure((String) response);
                    }
                    @Override
                    public void onSuccess(Object response) {
                        handleSuccess((String) response);
                    }
                    // Any success reply, whatever its body, is taken as confirmed membership: role
                    // 2 is stored, true is saved and the dealer screen opens, then the dialog
                    // closes.
                    public void handleSuccess(String response) {
                        storeUserDetails(2); //update user in preference as jfc member
                        setJfcMember(true);    //open the jfc member screen
                        dialog.dismiss();
                        loadingDialog.hideProgress();
                    }
                    public void handleInfo(String msg) {
                        loadingDialog.hideProgress();
                        AppUtils.showToast(getActivity(), msg);
                    }
                    public void handleFailure(String msg) {
                        loadingDialog.hideProgress();
                        AppUtils.showToast(getActivity(), msg);
                    }

                    // Shows the SessionManager login prompt only when it is not already visible,
                    // so repeated expiries do not stack prompts.
                    public void handleSessionError(String msg) {
                        SessionManager loginManager = SessionManager.getInstance(App.getInstance().getActivity());
                        if (!loginManager.isShowing()) {
                            loginManager.show();
                        }
                    }
                }, true);
            } catch (Exception e) {
                // A JSONException from put, or anything thrown while sending, is only logged.
                AppLogger.logError(e);
            }
        }

        /**
         * launch jfc member fragment with jfc boolean value
         *
         * @param jfcMember whether the user is a JFC member
         */

        private void setJfcMember ( boolean jfcMember){
            //remember the JFC membership choice in prefs
            PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.IS_JFC_MEMBER, jfcMember);
            // Saves the flag in preferences first, then hands the same flag directly to the new
            // dealer fragment before showing it.
            SelectDealerFragment dealerFragment = SelectDealerFragment.newInstance();
            dealerFragment.setJfcMember(jfcMember);
            MainActivity.showFragment(dealerFragment);
        }

        /**
         * Rewrites the USER_DETAILS preference as a JSON envelope holding a one-element StatusData
         * array. Every field is copied from the cached user, but Role is replaced with roleId
         * while RoleName is kept as it was.
         */
        private void storeUserDetails ( int roleId){
            try {
                JSONObject object = new JSONObject();
                // Uses the user cached in onCreateView; if it is null, the NullPointerException is
                // caught below and nothing is stored.
                object.put("UserID", user.getUserId());
                object.put("UserFName", user.getFirstName());
                object.put("UserLName", user.getLastName());
                object.put("UserCompany", user.getCompany());
                object.put("UserAddress", user.getAddress());
                object.put("UserState", user.getState());
                object.put("UserCity", user.getCity());
                object.put("UserPincode", user.getPincode());
                object.put("UserMobile", user.getMobile());
                object.put("UserEmail", user.getEmail());
                object.put("Role", roleId);
                object.put("RoleName", user.getRoleName());
                object.put("GSTNO", user.getGstNo());

                JSONObject parent = new JSONObject();
                JSONArray childArray = new JSONArray();
                childArray.put(object);

                // Produces, for example,
                // {"StatusCode":"1","StatusData":[{...,"Role":2,...}],"StatusError":"No
                // Error","StatusMessage":"Pass"}.
                parent.put("StatusCode", "1");
                parent.put("StatusData", childArray);
                parent.put("StatusError", "No Error");
                parent.put("StatusMessage", "Pass");
                // Replaces whatever was stored before under USER_DETAILS.
                PrefsManager.getInstance().putString(PrefsManager.PrefKey.USER_DETAILS, parent.toString());
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }


        /**
         * Handles only request code 7281. Result -1 reads the Checkout extra and reports the
         * SALE/DEBIT or PREAUTH/RESERVE outcome by toast and log. Result -2 shows the error code
         * and description extras, and result 0 reports a user abort.
         */
        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            /* Checkout :- Instance of checkout consisting of response data from SDK
             *
             * */

            if (requestCode == 7281) {
                // Compared as raw ints; -1 is the value of Activity.RESULT_OK.
                if (resultCode == -1) {   //RESULT_OK
                    AppUtils.logWithTag(TAG, "Result Code :-1");

                    if (data != null) {
                        try {
                            // Any null along the getter chains below, or a wrong extra type, ends
                            // in the catch block and is only logged.
                            Checkout responseObject = (Checkout) data.getSerializableExtra("checkoutData");

                            AppUtils.logWithTag("Checkout Response Obj", responseObject.getMerchantResponsePayload().toString());
                            String txnType = null;
                            String txnSubType = null;
                            String instStatusCode = null;

                            txnType = responseObject.getMerchantRequestPayload().getTransaction().getType();
                            txnSubType = responseObject.getMerchantRequestPayload().getTransaction().getSubType();
                            // SALE with DEBIT counts as success only when the payment status code
                            // is 0300, and only then is the instruction status logged.
                            if (txnType != null && txnType.equalsIgnoreCase("SALE") &&
                                    txnSubType != null && txnSubType.equalsIgnoreCase("DEBIT")) {
                                if (responseObject.getMerchantResponsePayload().getPaymentMethod().
                                        getPaymentTransaction().getStatusCode().equalsIgnoreCase("0300")) {
                                    Toast.makeText(getActivity(), "Transaction Status - Success", Toast.LENGTH_SHORT).show();

                                    AppUtils.logWithTag("TRANSACTION STATUS=>", "SUCCESS");
                                    instStatusCode = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                            getPaymentTransaction().getInstruction().getStatusCode();
                                    // An empty instruction status is logged as not initiated, 0300
                                    // as success, and anything else as failure.
                                    if (instStatusCode.equalsIgnoreCase("")) {
                                        AppUtils.logWithTag("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");
                                    } else if (instStatusCode.equalsIgnoreCase("0300")) {
                                        AppUtils.logWithTag("TRANSACTION SI STATUS=>", "SUCCESS");
                                    } else {
                                        AppUtils.logWithTag("TRANSACTION SI STATUS=>", "FAILURE");
                                    }

                                } else {
                                    AppUtils.logWithTag("TRANSACTION STATUS=>", "FAILURE");
                                    Toast.makeText(getActivity(), "Transaction Status - Failure", Toast.LENGTH_SHORT).show();
                                }
                            } else if (txnType != null && txnType.equalsIgnoreCase("PREAUTH") &&
                                    txnSubType != null && txnSubType.equalsIgnoreCase("RESERVE")) {
                                // PREAUTH with RESERVE counts as success on status code 0200
                                // instead of 0300.
                                if (responseObject.getMerchantResponsePayload().getPaymentMethod().
                                        getPaymentTransaction().getStatusCode().equalsIgnoreCase("0200")) {
                                    Toast.makeText(getActivity(), "Transaction Status - Success", Toast.LENGTH_SHORT).show();
                                    AppUtils.logWithTag("TRANSACTION STATUS=>", "SUCCESS");

                                } else {
                                    AppUtils.logWithTag("TRANSACTION STATUS=>", "FAILURE");
                                    Toast.makeText(getActivity(), "Transaction Status - Failure", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // These fields are read for every transaction type, including types
                            // matched by neither branch above.
                            String statusCode = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getStatusCode();
                            String statusMessage = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getStatusMessage();
                            String errMessage = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getErrorMessage();
                            String amount = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getAmount();
                            //Transaction Date
                            String dateTime = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getDateTime();

                            //Merchant Unique Transaction Id
                            String merchTrnId = responseObject.getMerchantResponsePayload().getMerchantTransactionIdentifier();

                            //Payment Transaction Id
                            String pgTransId = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getIdentifier();

                            //Bank Selection Code
                            String bankSelCode = responseObject.getMerchantResponsePayload().getPaymentMethod().getBankSelectionCode();

                            //Bank Reference Identifier
                            String bankRefId = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getBankReferenceIdentifier();

                            //Refund Identifier
                            String refundId = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getRefundIdentifier();

                            //Balance Amount
                            String balanceAmount = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getBalanceAmount();

                            //Masked Card Number
                            String maskedCardNumber = responseObject.getMerchantResponsePayload().getPaymentMethod().getInstrumentAliasName();

                            //SI Mandate Id
                            String mandateId = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getInstruction().getId();

                            //SI Mandate Status
                            String mandateStatus = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getInstruction().getStatusCode();

                            //SI Mandate Error Code
                            String mandateErrCode = responseObject.getMerchantResponsePayload().getPaymentMethod().
                                    getPaymentTransaction().getInstruction().getErrorcode();

                            // Joins all fields into one multi-line summary, for example
                            // "StatusCode : 0300\nStatusMessage : ...\n...SI Mandate Error Code :
                            // ...".
                            String txnStatus = "StatusCode : " + statusCode + "\n" +
                                    "StatusMessage : " + statusMessage + "\n" + "ErrorMessage : "
                                    + errMessage + "\n" + "Amount : " + amount + "\n" +
                                    "DateTime : " + dateTime + "\n" +
                                    "MerchantTransactionIdentifier : " + merchTrnId + "\n" + "Identifier : "
                                    + pgTransId + "\n" + "BankSelectionCode : " + bankSelCode + "\n" +
                                    "BankReferenceIdentifier : " + bankRefId + "\n" +
                                    "RefundIdentifier : " + refundId + "\n" + "BalanceAmount : " + balanceAmount + "\n" +
                                    "InstrumentAliasName : " + maskedCardNumber + "\n" +
                                    "SI Mandate Id : " + mandateId + "\n" + "SI Mandate Status : " + mandateStatus + "\n" +
                                    "SI Mandate Error Code : " + mandateErrCode;

                        } catch (Exception e) {
                            // cannot parse response
                            AppLogger.logError(e);
                        }
                    }
                } else if (resultCode == -2) {
                    //{RESULT_ERROR}
                    AppUtils.logWithTag(TAG,"got an error");
                    // Both extras must be present; with only one of them, nothing is shown beyond
                    // the log line above.
                    if (data.hasExtra("error_code") && data.hasExtra("error_description")) {
                        String transErrorCode = data.getStringExtra("error_code");
                        String transErrorDescription = data.getStringExtra("error_description");
                        Toast.makeText(getActivity(), " Got error :" + transErrorCode + "--- " + transErrorDescription, Toast.LENGTH_SHORT).show();
                        AppUtils.logWithTag(TAG + " Code=>", transErrorCode);
                        AppUtils.logWithTag(TAG + " Desc=>", transErrorDescription);
                    }


                } else if (resultCode == 0) {    //RESULT_CANCELED
                    // Result 0 is Activity.RESULT_CANCELED, which is reported here as a user
                    // abort.
                    Toast.makeText(getActivity(), "Transaction Aborted by User", Toast.LENGTH_SHORT).show();
                    AppUtils.logWithTag(TAG, "User pressed back button");
                }

            }

        }
            /**
             * Ignores the passed profile and rebinds the card from MainActivity's current one.
             */
            @Override
            public void onCategorySelected (UserProfile user){
                bindAddress();
            }
        }
