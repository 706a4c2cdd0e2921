/*
 * Drives checkout for the current cart. It loads totals and line items from the CartDetails
 * endpoint, applies or removes a coupon, keeps a GST number, and checks terms acceptance and a
 * minimum net payable before asking for referrer details. After that it posts one order line per
 * cart part to OrderSummaryNew. It then either opens the order success screen directly or launches
 * the payment activity. The payment result is posted to PaymentSummary and leads to the success
 * screen. The text in the totals views is the shared state: later steps parse the net payable,
 * discount and coupon figures back out of it.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.OrderSummaryAdapter;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Dealer;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.UserProfile;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.util.PrefsManager.PrefKey;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;
import com.belbevel.android.payment.PaymentModesActivity;
import com.belbevel.android.payment.model.Checkout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers set the dealer, delivery mode, payment mode and dealer discount through the setters
 * before the view is created. bindViews and the first CartDetails request read those fields from
 * onCreateView.
 */
public class OrderSummaryFragment extends Fragment implements View.OnClickListener {
    private static String TAG = OrderSummaryFragment.class.getSimpleName();

    /**
     * Holds the last fragment built by newInstance; it is assigned there and not read anywhere
     * else in this class.
     */
    private static OrderSummaryFragment instance = null;
    View rootView = null;
    RecyclerView orderSummaryList;
    TextView subtotalView;
    TextView shippingCostView;
    TextView discountView;
    TextView discountAppliedView;
    TextView netPayableView;
    TextView checkoutAmountView;

    OrderSummaryAdapter summaryAdapter;

    /**
     * Compared case-insensitively against "online" and "offline". "offline" sends the order
     * straight to the success screen, and "online" makes a GST number mandatory at checkout.
     */
    private String paymentMode;
    private String dealerId;
    private String deliveryModeId;
    private float dealerDiscount;
    private float shippingCost;
    /**
     * Set from the OrderSummaryNew response. It is reused as the payment transaction identifier
     * and reference, as OrderNo in the payment summary, and in the success screen's arguments.
     */
    private String orderId;

    Dialog referrerDialog;

    /**
     * Part numbers of the submitted order, joined with commas. For example, parts 101 and 205 give
     * "101,205". They are handed to the success screen as partIds4Rating.
     */
    StringBuilder purchasedPartIds = new StringBuilder();

    /**
     * Merchant and currency values passed to the payment Checkout object in startPayment.
     */
    private final String merchantId = "YOUR_MERCHANT_ID";
    private final String currency = "INR";
    private final String firstLabel="FIRST";

    private final String keyOne = "YOUR_KEY_1";
    private final String keySecond = "YOUR_KEY_2";
    private final String keyThird = "YOUR_KEY_3";

    private String productName;

    UserProfile userProfile = null;

    EditText couponCodeInput = null;
    TableRow couponDiscountRow = null;
    TextView applyCouponButton = null;
    TableRow dealerDiscountRow = null;
    EditText gstNumberInput = null;

    /**
     * Line items from the most recent CartDetails response. The same list feeds the summary
     * adapter and supplies the first item's part name and id for the payment cart entry.
     */
    List<Dealer> cartItems = null;

    LoadingDialog loadingDialog = null;

    CheckBox termsCheckBox = null;


    public OrderSummaryFragment() {

    }

    /**
     * Each call builds a fresh fragment, so values given to the setters apply only to the returned
     * object.
     */
    public static OrderSummaryFragment newInstance() {
        instance = new OrderSummaryFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user profile is read once here. bindViews uses it to choose the button label, and
        // the order and payment requests later read its role, id, email and mobile.
        rootView = inflater.inflate(R.layout.fragment_order_summary, container, false);
        userProfile = ((MainActivity) getActivity()).getUserProfile();
        bindViews();
        loadingDialog = new LoadingDialog(getActivity());
        // An empty coupon code asks the server for plain cart totals. Coupon state is handled
        // separately by applyCoupon.
        fetchCart("");
        return rootView;
    }

    /**
     * Looks up every view, attaches click listeners and restores the saved GST number. The label
     * and dealer discount row depend on fields that only the setters fill, so their values must be
     * in place before onCreateView runs.
     */
    private void bindViews() {
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rl_order_checkout);
        layout.setOnClickListener(this);

        TextView goToPaymentView = (TextView) rootView.findViewById(R.id.tv_goto_payment);

        // role 3 and delivery mode 3 place the order without online payment
        if ((userProfile != null && userProfile.getRole() == 3)
                || "3".equalsIgnoreCase(deliveryModeId) || "offline".equalsIgnoreCase(paymentMode)) {
            // This label choice uses the same three conditions as the success branch of the order
            // request. Whatever the button promises then matches what happens after the order is
            // placed.
            goToPaymentView.setText(getString(R.string.place_order));
        } else {
            goToPaymentView.setText(getString(R.string.checkout));
        }

        RelativeLayout backButton = (RelativeLayout)rootView.findViewById(R.id.rl_order_back);
        backButton.setOnClickListener(this);

        orderSummaryList = (RecyclerView) rootView.findViewById(R.id.rv_order_summary);
        subtotalView = (TextView) rootView.findViewById(R.id.tv_amount_subtotal);
        shippingCostView = (TextView) rootView.findViewById(R.id.tv_shipping_cost);
        discountView = (TextView) rootView.findViewById(R.id.tv_discount);
        discountAppliedView = (TextView) rootView.findViewById(R.id.tv_discount_applied);
        netPayableView = (TextView) rootView.findViewById(R.id.tv_net_payable);
        checkoutAmountView = (TextView) rootView.findViewById(R.id.tv_order_checkout_amount);

        applyCouponButton = (TextView) rootView.findViewById(R.id.tvApplyCoupon);
        applyCouponButton.setOnClickListener(this);

        couponCodeInput = (EditText) rootView.findViewById(R.id.et_coupon_code);
        // Coupon UI starts in the "apply" state with its row hidden. applyCoupon later uses the
        // button text to decide whether the next tap applies or removes a coupon.
        couponCodeInput.setText("");
        couponDiscountRow = (TableRow) rootView.findViewById(R.id.trCouponDiscount);
        couponDiscountRow.setVisibility(View.GONE);

        dealerDiscountRow = (TableRow) rootView.findViewById(R.id.trDefaultDiscount);

        gstNumberInput = (EditText) rootView.findViewById(R.id.et_gst_number);
        TextView saveGSTNo = (TextView) rootView.findViewById(R.id.tvSaveGSTNo);
        saveGSTNo.setOnClickListener(this);

        // A GST number saved earlier through the save button is filled in again, so the online
        // checkout check can pass without retyping it.
        if (PrefsManager.getInstance().contains(PrefKey.GST_NUMBER)) {
            gstNumberInput.setText(PrefsManager.getInstance().getString(PrefKey.GST_NUMBER));
        }

        // Uses the dealerDiscount field from the setter. The CartDetails response later sets the
        // row's visibility again from the server's DealerDiscount.
        if (dealerDiscount > 0) {
            dealerDiscountRow.setVisibility(View.VISIBLE);
        } else {
            dealerDiscountRow.setVisibility(View.GONE);
        }

        // Terms and Conditions checkbox
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.chk_accept_tnc);
        TextView tncTextView = (TextView) rootView.findViewById(R.id.tvTncText);
        String tncFullText = getString(R.string.accept_tnc_payment);
        SpannableString spannableString = new SpannableString(tncFullText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.openUrlInTab(getActivity(), getString(R.string.tnc_url));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The link covers the text from the start of the named phrase to the end of the string.
        // The phrase must appear in the string resource, because indexOf returns -1 otherwise and
        // setSpan then throws.
        int startIndex = tncFullText.indexOf("Acme Genuine Parts Terms and Conditions");
        spannableString.setSpan(clickableSpan, startIndex, tncFullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tncTextView.setText(spannableString);
        tncTextView.setLinkTextColor(Color.BLUE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps. The transparent
        // highlight stops the span from being tinted while pressed.
        tncTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tncTextView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Builds a new adapter on every call, so each CartDetails response fully replaces the list
     * shown.
     */
    private void showCartItems(List<Dealer> cartItems) {
        summaryAdapter = new OrderSummaryAdapter(getActivity(), cartItems);
        orderSummaryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        orderSummaryList.setAdapter(summaryAdapter);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.rl_order_back:
                    ((MainActivity) getActivity()).navigateBack();
                    break;

                case R.id.rl_order_checkout:

                    // The checks run in order: terms first, then GST for online payment. The first
                    // failure stops checkout with its own message.
                    if (!termsCheckBox.isChecked()) {
                        AppUtils.showToast(getContext(), getString(R.string.accept_tnc_to_proceed));
                        return;
                    } else if ("online".equalsIgnoreCase(paymentMode) && TextUtils.isEmpty(gstNumberInput.getText())) {
                        AppUtils.showFieldError(gstNumberInput, getString(R.string.enter_gst_number));
                        return;
                    }

                    // The amount is parsed back from the displayed text that the CartDetails
                    // response wrote. If no response has filled the view yet, parsing can fail and
                    // the catch below handles it.
                    float netPayable = Float.parseFloat(netPayableView.getText().toString());
                    // A null adapter means no CartDetails response has been shown yet, so there
                    // are no items to order.
                    if (summaryAdapter == null) {
                        AppUtils.showToast(getContext(), getString(R.string.error_getting_cart_details));
                    } else if (netPayable >= 350) {
                        showReferrerDialog();
                    } else {
                        AppUtils.showToast(getContext(), getString(R.string.min_order_value));
                    }
                    break;

                case R.id.tvSaveGSTNo:
                    if (TextUtils.isEmpty(gstNumberInput.getText())) {
                        AppUtils.showFieldError(gstNumberInput, getString(R.string.enter_gst_number));
                    } else {
                        // The toast appears only when PrefsManager reports the write succeeded.
                        // The trimmed value is what bindViews restores next time.
                        if (PrefsManager.getInstance().putString(PrefKey.GST_NUMBER, gstNumberInput.getText().toString().trim())) {
                            AppUtils.showToast(getContext(), getString(R.string.saved_successfully));
                        }
                    }
                    break;

                case R.id.tvApplyCoupon:
                    // The button text holds the coupon state. When it reads the remove label, the
                    // request goes out with an empty code. Otherwise a non-empty code is required
                    // before applying.
                    if (getString(R.string.remove_coupon).equalsIgnoreCase(applyCouponButton.getText().toString())) {
                        applyCoupon(false);
                    } else {
                        if (!TextUtils.isEmpty(couponCodeInput.getText())) {
                            applyCoupon(true);
                        } else {
                            AppUtils.showFieldError(couponCodeInput, getString(R.string.enter_coupon));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            AppUtils.showToast(getContext(), getString(R.string.error_getting_cart_details));
            AppLogger.logError(e);
        }
    }

    /**
     * The setters only store values. They must be called before the view is created for bindViews
     * and fetchCart to see them.
     */
    public void setDealerDiscount(float dealerDiscount) {
        this.dealerDiscount = dealerDiscount;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public void setDeliveryModeId(String deliveryModeId) {
        this.deliveryModeId = deliveryModeId;
    }

    public void setShippingCost(float shippingCost) {
        this.shippingCost = shippingCost;
    }

    public void setProductName(String productName){ this.productName = productName;}

    /**
     * Sends one JSON object per part in the activity's cart, under the "orderSummary" array. The
     * referrer name and mobile from the dialog are copied into every line.
     */
    private void submitOrderSummary(String teamName, String teamMobileNo) {
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            int userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
            final JSONArray jsonArray = new JSONArray();

            // This local set of Part objects from the activity shadows the cartItems field. Order
            // lines come from the activity's cart, not from the server's CartDetails list.
            Set<Part> cartItems = ((MainActivity) getActivity()).getCartItems();

            for (Part part : cartItems) {
                JSONObject object = new JSONObject();
                object.put("UserID", String.valueOf(userId));
                object.put("DealerID", dealerId);
                object.put("DeliveryModeID", deliveryModeId);
                object.put("PartID", String.valueOf(part.getPartNo()));
                object.put("Quantity", String.valueOf(part.getQuantity()));
                object.put("OrderFromIP", AppUtils.getDeviceIpAddress(getActivity()));

                // Coupon-related keys start empty, and JSONObject.put replaces them below only
                // when a coupon is active. Every line therefore carries the same set of keys.
                object.put("CouponDiscount", "");
                object.put("TotalDiscount", "");
                object.put("PayableAmount", "");

                object.put("SalesRefererTeamName", teamName);
                object.put("SalesRefererTeamMobileNo", teamMobileNo);

                if (!TextUtils.isEmpty(gstNumberInput.getText())) {
                    object.put("GSTNO", gstNumberInput.getText());
                } else {
                    object.put("GSTNO", "");
                }

                // A coupon counts only when its row is visible and a code is present. The row is
                // shown only after a CartDetails response with a positive CouponDiscount, or after
                // a successful apply.
                if (couponDiscountRow.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(couponCodeInput.getText())) {
                    object.put("CouponCode", couponCodeInput.getText().toString().trim());

                    TextView couponDiscountValue = (TextView) rootView.findViewById(R.id.tv_coupon_discount);
                    String couponDiscount = couponDiscountValue.getText().toString();
                    object.put("CouponDiscount", couponDiscount);

                    String discount = discountView.getText().toString();
                    // The total discount is the coupon discount plus the dealer discount, both
                    // parsed from the displayed text. For example, "50.00" and "20.00" give 70.0,
                    // which is sent in two-decimal form.
                    float totalDiscount = Float.parseFloat(couponDiscount) + Float.parseFloat(discount);
                    object.put("TotalDiscount", AppUtils.formatTwoDecimals(totalDiscount));

                    object.put("PayableAmount", netPayableView.getText());
                }

                object.put("Role", userProfile.getRole());
                object.put("PgRequest", "");
                object.put("PgResponse", "");

                jsonArray.put(object);

                // The comma goes in before every part after the first, so the list never starts or
                // ends with a separator.
                if (purchasedPartIds.length() > 0) {
                    purchasedPartIds.append(",");
                }
                purchasedPartIds.append(part.getPartNo());
            }

            jsonObject.put("orderSummary", jsonArray);
            ApiClient.getInstance()
                    .sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/OrderSummaryNew", jsonObject, new ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            String jsonString = (String) response;
                            // The order id comes from the status data of the response. It is kept
                            // in a field because startPayment, submitPaymentSummary and the
                            // success screen all need it.
                            orderId = ResponseParser.extractStatusData(jsonString);
                            AppUtils.logMessage("getOrderId Success: " + orderId);

                            loadingDialog.hide();

                            // The same conditions as the label in bindViews. Role 3, delivery mode
                            // "3" or offline payment skip the payment activity, and the success
                            // screen gets "0" as both transaction ids.
                            if ((userProfile != null && userProfile.getRole() == 3) || "3".equalsIgnoreCase(deliveryModeId) || "offline".equalsIgnoreCase(paymentMode)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", orderId);
                                bundle.putString("pgTransactionId", "0");
                                bundle.putString("bankTransactionId", "0");
                                bundle.putString("partIds4Rating", purchasedPartIds.toString());

                                openRatingScreen(bundle);
                            } else {
                                startPayment(orderId);
                            }
                        }

                        @Override
                        public void onFailure(Object response) {
                            loadingDialog.hide();
                            String jsonString = (String) response;
                            AppUtils.showToast(getActivity(), jsonString);
                        }

                        @Override
                        public void onSessionExpired(Object response) {
                            // An expired session shows the shared session dialog unless it is
                            // already on screen. This avoids stacking a second one.
                            String jsonString = (String) response;
                            SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()) {
                                sessionManager.show();
                            }
                        }

                        @Override
                        public void onInfo(Object response) {
                            loadingDialog.hide();
                            String jsonString = (String) response;
                            AppUtils.showToast(getActivity(), jsonString);
                        }
                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Builds the payment library's Checkout object. The order id serves as both transaction
     * identifier and reference, and the displayed net payable is the amount. Requires at least one
     * entry in cartItems, because the cart entry uses the first item's part name and id.
     */
    private void startPayment(String orderId){
        Checkout checkoutData = new Checkout();
        checkoutData.setMerchantIdentifier(merchantId);
        checkoutData.setTransactionIdentifier(orderId);
        checkoutData.setTransactionReference(orderId);
        checkoutData.setTransactionType("SALE");
        checkoutData.setTransactionSubType("DEBIT");
        checkoutData.setTransactionCurrency(currency);
        checkoutData.setTransactionDateTime(AppUtils.getFormattedDate());
        checkoutData.setConsumerIdentifier(String.valueOf(userProfile.getUserId()));
        checkoutData.setConsumerEmailID(userProfile.getEmail());
        checkoutData.setConsumerMobileNumber(userProfile.getMobile());
        checkoutData.setConsumerAccountNo("");
        // A single cart entry carries the whole net payable, with zero for the two following
        // amount fields.
        checkoutData.addCartItem(productName, netPayableView.getText().toString() , "0.0", "0.0", cartItems.get(0).getPartName(), cartItems.get(0).getPartId(), cartItems.get(0).getPartName(), "Acme");
        checkoutData.setTransactionAmount(netPayableView.getText().toString());
        AppUtils.logMessage("checkout payload: "+checkoutData.getMerchantRequestPayload().toString());
        // open paymodes activity
        Intent intent = new Intent(getActivity(), PaymentModesActivity.class);
        AppUtils.logMessage("Checkout Request Object"+ checkoutData.getMerchantRequestPayload().toString());
        intent.putExtra("checkoutData", checkoutData);
        intent.putExtra("belbevel.payment.publicKey", "YOUR_BELBEVEL_PUBLIC_KEY");
        intent.putExtra("belbevel.payment.requestedPaymentMode", "All");
        // The request code 7281 must match the check in onActivityResult, or the payment result
        // would be ignored.
        startActivityForResult(intent, 7281);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        if (requestCode == 7281) {
            if (resultCode == Activity.RESULT_OK) {
                AppUtils.logWithTag(TAG, "Result Code :-1");
                if (data != null) {
                    try {
                        Checkout checkoutData = (Checkout) data
                                .getSerializableExtra("checkoutData");
                        AppUtils.logWithTag("Checkout Response Obj", checkoutData.getMerchantResponsePayload().toString());

                        String transactionType=checkoutData.getMerchantRequestPayload()
                                .getTransaction().getType();

                        String transactionSubType=checkoutData.getMerchantRequestPayload()
                                .getTransaction().getSubType();
                        AppUtils.logWithTag("transactionType",transactionType);
                        AppUtils.logWithTag("transactionSubType",transactionSubType);
                        // Status code "0300" is the branch this code logs as SUCCESS. Any other
                        // code takes the failure branch, which also posts the payment summary and
                        // then shows the gateway's error message.
                        if(checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0300")) {
                            AppUtils.logWithTag("TRANSACTION SI STATUS=>","SUCCESS");
                            // submit payment summary to server
                            submitPaymentSummary(checkoutData);

                            // This string is built but not shown to the user; only the log line
                            // below reports the response.
                            StringBuilder result = new StringBuilder();
                            result.append("Payment Gateway Transaction Id: ");
                            result.append(checkoutData.getMerchantResponsePayload()
                                    .getPaymentMethod().getPaymentTransaction()
                                    .getIdentifier()).append("\n");
                            result.append("Bank Transaction Id: ");
                            result.append(checkoutData.getMerchantResponsePayload()
                                    .getPaymentMethod().getPaymentTransaction()
                                    .getBankReferenceIdentifier()).append("\n");


                            AppUtils.logMessage("Checkout Response Obj: "+ checkoutData.getMerchantResponsePayload().toString());
                        } else {
                            AppUtils.logWithTag("TRANSACTION SI STATUS=>","FAILURE");

                            String pgtranId = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getIdentifier();
                            String bnktranId = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getBankReferenceIdentifier();

                            AppUtils.logMessage("Checkout Response Obj: "+ checkoutData.getMerchantResponsePayload().toString());
                            // The failed transaction is still recorded on the server. The error
                            // dialog then shows the gateway and bank transaction ids as extra
                            // text.
                            submitPaymentSummary(checkoutData);
                            String errorDesc = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getErrorMessage();
                            StringBuilder result = new StringBuilder();
                            result.append("Payment Gateway Transaction Id: ");
                            result.append(pgtranId).append("\n");
                            result.append("Bank Transaction Id: ");
                            result.append(bnktranId).append("\n");

                            showPaymentError(errorDesc, result.toString());

                        }
                    } catch (Exception ex) {
                        AppLogger.logError(ex);
                    }
                } else {
                    // result info : transaction could be unknown
                    showPaymentError(getString(R.string.payment_unknown_error), getString(R.string.payment_unknown_error_custom_code));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A null second argument leaves the extra-info line hidden, because
                // showPaymentError fills it only for non-empty text.
                showPaymentError(getString(R.string.transaction_cancelled), null);

            } else if (resultCode == -2) {
                // Result code -2 carries its reason in the extras. The dialog is shown only when
                // both the code and the description are present.
                AppUtils.logWithTag(TAG, "got an error");
                if (data.hasExtra("error_code")
                        && data.hasExtra("error_description")) {
                    String errorCode = data
                            .getStringExtra("error_code");
                    String errorDesc = data
                            .getStringExtra("error_description");

                    showPaymentError(errorDesc, "Error Code:" + errorCode);

                    AppUtils.logMessage(" Got payment error :" + errorCode + "--- " + errorDesc);
                }
            }
        }
    }

    /**
     * Clears the activity's cart before showing the success fragment, so a later visit starts
     * empty. The bundle keys are orderId, pgTransactionId, bankTransactionId and partIds4Rating.
     */
    private void openRatingScreen(Bundle bundle) {
        loadingDialog.hide();
        ((MainActivity) getActivity()).clearCart();
        OrderSuccessFragment fragment = OrderSuccessFragment.getInstance();
        fragment.setArguments(bundle);
        MainActivity.showFragment(fragment);
    }

    /**
     * Shows a dialog that cannot be dismissed with back. Only its OK button closes it. The second
     * line is made visible only when errorMessage is non-empty.
     */
    private void showPaymentError(String errorTitle, String errorMessage) {
        try {
            final Dialog errorDialog = new Dialog(getActivity());
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.dialog_payment_error);
            errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            errorDialog.setCancelable(false);

            TextView error_description = (TextView) errorDialog.findViewById(R.id.error_description);
            error_description.setText(errorTitle);
            if(!TextUtils.isEmpty(errorMessage)){
                TextView error_additional_info = (TextView) errorDialog.findViewById(R.id.error_additional_info);
                error_additional_info.setVisibility(View.VISIBLE);
                error_additional_info.setText(errorMessage);
            }
            TextView tv_ok = (TextView) errorDialog.findViewById(R.id.tv_ok);
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });

            errorDialog.show();
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Reads the gateway response fields before building the request. A response with no payment
     * method, transaction or error object throws here, outside the try below.
     */
    private void submitPaymentSummary(Checkout checkoutData) {
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();

        String pgtranId = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getIdentifier();
        String bnktranId = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getBankReferenceIdentifier();
        // The amount sent is the displayed net payable. The gateway's own amount goes in
        // AddtnInfo4.
        String txnAmount = netPayableView.getText().toString();
        String pgRequest = checkoutData.getMerchantRequestPayload().toString();
        String pgResponse = checkoutData.getMerchantResponsePayload().toString();
        String bankSelectionCode = checkoutData.getMerchantResponsePayload().getPaymentMethod().getBankSelectionCode();
        String errorCode = checkoutData.getMerchantResponsePayload().getPaymentMethod().getError().getCode();
        String errorDesc = checkoutData.getMerchantResponsePayload().getPaymentMethod().getError().getDesc();
        String txnStatusCode = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode();
        String statusMessage = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusMessage();
        String errMessage = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getErrorMessage();
        String txnDate = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getDateTime();
        String amount = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount();
        String refundIdentifier = checkoutData.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getRefundIdentifier();

        try {
            jsonObject.put("UserID", ((MainActivity) getActivity()).getUserProfile().getUserId());
            jsonObject.put("OrderNo", orderId);
            jsonObject.put("MerchantId", "YOUR_MERCHANT_ID");
            jsonObject.put("SuscriberId", "YOUR_MERCHANT_ID");
            jsonObject.put("TxnRefNo", pgtranId);
            jsonObject.put("BankRefNo", bnktranId);
            jsonObject.put("TxnAmt", txnAmount);
            jsonObject.put("BankId", bankSelectionCode);

            jsonObject.put("BankMerchantId", "");
            jsonObject.put("TcnType", "NA");
            jsonObject.put("CurrencyName", "INR");
            jsonObject.put("TemCode", "NA");
            jsonObject.put("SecurityType", "NA");
            jsonObject.put("SecurityId", "NA");
            jsonObject.put("SecurityPass", "NA");
            // TxnDate is the device timestamp at submission. The gateway's transaction date goes
            // separately in AddtnInfo3.
            jsonObject.put("TxnDate", AppUtils.getTimestamp());
            jsonObject.put("AuthStatus", txnStatusCode);
            jsonObject.put("SettlementType", "NA");
            jsonObject.put("AddtnInfo1", statusMessage);
            jsonObject.put("AddtnInfo2", errMessage);
            jsonObject.put("AddtnInfo3", txnDate);
            jsonObject.put("AddtnInfo4", amount);
            jsonObject.put("AddtnInfo5", refundIdentifier);

            jsonObject.put("AddtnInfo6", "");
            jsonObject.put("AddtnInfo7", "");
            jsonObject.put("ErrorDesc", errorDesc);
            jsonObject.put("ErrorStatus", errorCode);
            jsonObject.put("BankMerchantId", "");
            jsonObject.put("CheckSum", "NA");
            jsonObject.put("PgRequest", pgRequest);
            jsonObject.put("PgResponse", pgResponse);
            jsonObject.put("PgStatusCode", txnStatusCode);

            ApiClient.getInstance()
                    .sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/PaymentSummary", jsonObject, new ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            // Once the server has the payment summary, the success screen opens
                            // with the gateway and bank transaction ids captured above.
                            String jsonString = (String) response;
                            loadingDialog.hide();
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", orderId);
                            bundle.putString("pgTransactionId", pgtranId);
                            bundle.putString("bankTransactionId", bnktranId);
                            bundle.putString("partIds4Rating", purchasedPartIds.toString());

                            openRatingScreen(bundle);
                        }

                        @Override
                        public void onFailure(Object response) {
                            loadingDialog.hide();
                            String jsonString = (String) response;

                            AppUtils.showToast(getActivity(), jsonString);
                        }

                        @Override
                        public void onSessionExpired(Object response) {
                            String jsonString = (String) response;
                            SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()) {
                                sessionManager.show();
                            }
                        }

                        @Override
                        public void onInfo(Object response) {
                            String jsonString = (String) response;
                            loadingDialog.hide();
                        }
                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Calls the same CartDetails endpoint as fetchCart, but also flips the coupon UI. The button
     * text decides the outcome: "apply" becomes "remove" with the input locked, and "remove" goes
     * back to "apply" with the input cleared. isApply only decides whether the typed code or an
     * empty code is sent.
     */
    private void applyCoupon(boolean isApply) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Shows the loading dialog only if it is not already visible, so a tap while a request
            // is pending does not call show twice.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            int userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
            jsonObject.put("DealerID", dealerId);
            jsonObject.put("UserID", userId);
            jsonObject.put("DeliveryModeID", deliveryModeId);
            if (isApply) {
                jsonObject.put("CouponCode", couponCodeInput.getText().toString().trim());
            } else {
                jsonObject.put("CouponCode", "");
            }

            ApiClient.getInstance()
                    .sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/CartDetails", jsonObject, new ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            String jsonString = (String) response;
                            try {
                                HashMap<String, Object> responseMap = ResponseParser.parseCartDetails(jsonString);
                                // Cleared before parsing. An empty or null response leaves an
                                // empty list, and showCartItems then shows no rows.
                                cartItems = new ArrayList<>();

                                // An empty response resets every coupon and discount control and
                                // the shipping cost. The subtotal and net payable keep their old
                                // text.
                                if (responseMap == null || responseMap.isEmpty()) {
                                    dealerDiscountRow.setVisibility(View.GONE);
                                    discountView.setText("");

                                    // Coupon code
                                    couponDiscountRow.setVisibility(View.GONE);
                                    applyCouponButton.setText(getString(R.string.apply));
                                    couponCodeInput.setEnabled(true);
                                    couponCodeInput.setText("");
                                    shippingCostView.setText("0.00");
                                    rootView.findViewById(R.id.trMaxDiscountContainer).setVisibility(View.GONE);
                                    ((TextView) rootView.findViewById(R.id.txtMaxDiscount)).setText("0.00");
                                } else {
                                    // The equality check uses the label as it is right now, before
                                    // any change. The toast and the coupon amount appear only on
                                    // the apply-to-remove transition.
                                    if (applyCouponButton.getText().equals(getString(R.string.apply))) {
                                        couponDiscountRow.setVisibility(View.VISIBLE);
                                        applyCouponButton.setText(getString(R.string.remove_coupon));
                                        couponCodeInput.setEnabled(false);
                                        AppUtils.showToast(getContext(), getString(R.string.coupon_applied));

                                        TextView couponDiscount = (TextView) rootView.findViewById(R.id.tv_coupon_discount);
                                        couponDiscount.setText(AppUtils.formatPrice((double) responseMap.get("CouponDiscount")));
                                    } else if (applyCouponButton.getText().equals(getString(R.string.remove_coupon))) {
                                        couponDiscountRow.setVisibility(View.GONE);
                                        applyCouponButton.setText(getString(R.string.apply));
                                        couponCodeInput.setEnabled(true);
                                        couponCodeInput.setText("");
                                        rootView.findViewById(R.id.trMaxDiscountContainer).setVisibility(View.GONE);
                                        ((TextView) rootView.findViewById(R.id.txtMaxDiscount)).setText("0.00");
                                    }

                                    // The totals below replace the displayed values on every
                                    // successful response. Checkout and order submission later
                                    // parse these views.
                                    cartItems = (List<Dealer>) responseMap.get("Data_CartDetails");
                                    subtotalView.setText(AppUtils.formatPrice((double) responseMap.get("SubTotal")));

                                    // Row visibility follows the server amount even after the
                                    // toggle above. For example, applying a code that yields 0
                                    // discount still switches the button to "remove" but hides the
                                    // coupon row.
                                    double couponDiscount = (double) responseMap.get("CouponDiscount");
                                    if (couponDiscount > 0) {
                                        couponDiscountRow.setVisibility(View.VISIBLE);
                                        TextView couponDiscountValue = (TextView) rootView.findViewById(R.id.tv_coupon_discount);
                                        couponDiscountValue.setText(AppUtils.formatPrice(couponDiscount));
                                    } else {
                                        couponDiscountRow.setVisibility(View.GONE);
                                        ((TextView) rootView.findViewById(R.id.tv_coupon_discount)).setText("0.00");
                                    }

                                    double dealerDiscount = (double) responseMap.get("DealerDiscount");
                                    if (dealerDiscount > 0) {
                                        dealerDiscountRow.setVisibility(View.VISIBLE);
                                        discountView.setText(AppUtils.formatPrice(dealerDiscount));
                                    } else {
                                        dealerDiscountRow.setVisibility(View.GONE);
                                        discountView.setText("0.00");
                                    }

                                    shippingCostView.setText(AppUtils.formatPrice((double) responseMap.get("ShippingCost")));
                                    netPayableView.setText(AppUtils.formatPrice((double) responseMap.get("NetTotal")));
                                    checkoutAmountView.setText(AppUtils.formatPrice((double) responseMap.get("NetTotal")));

                                    // A positive DiscountCapping shows the maximum discount line
                                    // formatted into the string resource. Otherwise the row
                                    // becomes INVISIBLE, keeping its space, unlike the GONE used
                                    // in the empty-response branch.
                                    double discountCapping = (double) responseMap.get("DiscountCapping");
                                    if (discountCapping > 0) {
                                        rootView.findViewById(R.id.trMaxDiscountContainer).setVisibility(View.VISIBLE);
                                        ((TextView) rootView.findViewById(R.id.txtMaxDiscount)).setText(String.format(getString(R.string.max_discount), AppUtils.formatPrice(discountCapping)));
                                    } else {
                                        rootView.findViewById(R.id.trMaxDiscountContainer).setVisibility(View.INVISIBLE);
                                        ((TextView) rootView.findViewById(R.id.txtMaxDiscount)).setText("0.00");
                                    }
                                }
                                // Runs for both empty and filled responses, so the list always
                                // matches the latest cartItems.
                                showCartItems(cartItems);
                            } catch (Exception e) {
                                AppLogger.logError(e);
                            }
                            // Hidden after parsing whether or not parsing threw, because the catch
                            // above does not return.
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                        }

                        @Override
                        public void onFailure(Object response) {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            String jsonString = (String) response;
                            AppUtils.showToast(getActivity(), jsonString);
                        }

                        @Override
                        public void onSessionExpired(Object response) {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            String jsonString = (String) response;
                            SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()) {
                                sessionManager.show();
                            }
                        }

                        @Override
                        public void onInfo(Object response) {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            String jsonString = (String) response;
                            AppUtils.showToast(getActivity(), jsonString);
                        }
                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Loads cart totals for the given coupon code without touching the coupon button state or the
     * maximum-discount row. onCreateView calls it with an empty code for the first load.
     */
    private void fetchCart(String couponCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            int userId = ((MainActivity) getActivity()).getUserProfile().getUserId();
            jsonObject.put("DealerID", dealerId);
            jsonObject.put("UserID", userId);
            jsonObject.put("CouponCode", couponCode);
            jsonObject.put("DeliveryModeID", deliveryModeId);

            ApiClient.getInstance()
                    .sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/CartDetails", jsonObject, new ResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            String jsonString = (String) response;
                            try {
                                HashMap<String, Object> responseMap = ResponseParser.parseCartDetails(jsonString);
                                cartItems = new ArrayList<>();
                                if (responseMap == null || responseMap.isEmpty()) {
                                    dealerDiscountRow.setVisibility(View.GONE);
                                    discountView.setText("");

                                    // Coupon code
                                    couponDiscountRow.setVisibility(View.GONE);
                                    applyCouponButton.setText(getString(R.string.apply));
                                    couponCodeInput.setEnabled(true);
                                    couponCodeInput.setText("");
                                    shippingCostView.setText("0.00");
                                    rootView.findViewById(R.id.trMaxDiscountContainer).setVisibility(View.GONE);
                                    ((TextView) rootView.findViewById(R.id.txtMaxDiscount)).setText("0.00");
                                } else {
                                    // Totals are written to the same views that applyCoupon fills,
                                    // so either request leaves checkout reading the latest server
                                    // values.
                                    cartItems = (List<Dealer>) responseMap.get("Data_CartDetails");
                                    subtotalView.setText(AppUtils.formatPrice((double) responseMap.get("SubTotal")));

                                    double couponDiscount = (double) responseMap.get("CouponDiscount");
                                    if (couponDiscount > 0) {
                                        couponDiscountRow.setVisibility(View.VISIBLE);
                                        TextView couponDiscountValue = (TextView) rootView.findViewById(R.id.tv_coupon_discount);
                                        couponDiscountValue.setText(AppUtils.formatPrice(couponDiscount));
                                    } else {
                                        couponDiscountRow.setVisibility(View.GONE);
                                        ((TextView) rootView.findViewById(R.id.tv_coupon_discount)).setText("0.00");
                                    }

                                    double dealerDiscount = (double) responseMap.get("DealerDiscount");
                                    if (dealerDiscount > 0) {
                                        dealerDiscountRow.setVisibility(View.VISIBLE);
                                        discountView.setText(AppUtils.formatPrice(dealerDiscount));
                                    } else {
                                        dealerDiscountRow.setVisibility(View.GONE);
                                        discountView.setText("0.00");
                                    }

                                    shippingCostView.setText(AppUtils.formatPrice((double) responseMap.get("ShippingCost")));
                                    netPayableView.setText(AppUtils.formatPrice((double) responseMap.get("NetTotal")));
                                    checkoutAmountView.setText(AppUtils.formatPrice((double) responseMap.get("NetTotal")));
                                }
                                showCartItems(cartItems);
                            } catch (Exception e) {
                                AppLogger.logError(e);
                            }
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                        }

                        @Override
                        public void onFailure(Object response) {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            String jsonString = (String) response;
                            AppUtils.showToast(getActivity(), jsonString);
                        }

                        @Override
                        public void onSessionExpired(Object response) {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            String jsonString = (String) response;
                            SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!sessionManager.isShowing()) {
                                sessionManager.show();
                            }
                        }

                        @Override
                        public void onInfo(Object response) {
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            String jsonString = (String) response;
                            AppUtils.showToast(getActivity(), jsonString);
                        }
                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Read by bindViews for the button label, by the checkout GST check, and by the order response
     * branch. Set it before the view is created.
     */
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     * Asks for the sales referrer's name and mobile before the order is submitted. Only the
     * dialog's buttons close it, not a touch outside.
     */
    private void showReferrerDialog() {
        try {
            referrerDialog = new Dialog(getActivity());
            referrerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            referrerDialog.setContentView(R.layout.dialog_sale_referrer_details);
            referrerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            referrerDialog.setCanceledOnTouchOutside(false);

            final EditText nameInput = (EditText) referrerDialog.findViewById(R.id.et_name);
            final EditText mobileInput = (EditText) referrerDialog.findViewById(R.id.et_mobile_number);

            TextView tv_submit = (TextView) referrerDialog.findViewById(R.id.tv_submit);
            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: name, then mobile, then mobile length of at least 10
                    // after trimming. For example, "98765" is rejected as invalid while
                    // "9876543210" passes.
                    if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                        AppUtils.showFieldError(nameInput, getString(R.string.enter_name));
                    } else if (TextUtils.isEmpty(mobileInput.getText().toString().trim())) {
                        AppUtils.showFieldError(mobileInput, getString(R.string.enter_mobile));
                    } else if (mobileInput.getText().toString().trim().length() < 10) {
                        AppUtils.showFieldError(mobileInput, getString(R.string.enter_valid_mobile));
                    } else {
                        // The dialog is dismissed before the network call, so the loading dialog
                        // shown by submitOrderSummary is not hidden behind it.
                        referrerDialog.dismiss();
                        submitOrderSummary(nameInput.getText().toString().trim(), mobileInput.getText().toString().trim());
                    }
                }
            });

            TextView tv_cancel = (TextView) referrerDialog.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel also submits the order, with whatever trimmed text is in the fields,
                    // empty strings included, and with no validation.
                    referrerDialog.dismiss();
                    submitOrderSummary(nameInput.getText().toString().trim(), mobileInput.getText().toString().trim());
                }
            });

            referrerDialog.show();
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }
}
