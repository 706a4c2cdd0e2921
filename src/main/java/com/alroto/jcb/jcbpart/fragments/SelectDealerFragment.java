/*
 * Lets the user pick a state, a city, a dealer, a payment option and a delivery mode, then passes
 * the chosen dealer's details and these choices to the order summary screen. onCreateView inflates
 * the layout and requests payment options and states from the server. Picking a state requests
 * that state's cities, and the response opens the city dialog. A non-empty city, with a state
 * present, requests the dealer list that fills the recycler view. The lists, the delivery mode id
 * and the dealer adapter are shared fields changed by the listeners and the network callbacks.
 * Each request shows the shared loader and hides it on success, info or failure.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.AddressAdapter;
import com.alroto.jcb.jcbpart.adapter.RegionAdapter;
import com.alroto.jcb.jcbpart.adapter.StateAdapter;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Equipment;
import com.alroto.jcb.jcbpart.modal.Marker;
import com.alroto.jcb.jcbpart.modal.Part;
import com.alroto.jcb.jcbpart.modal.Stock;
import com.alroto.jcb.jcbpart.modal.UserProfile;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectDealerFragment extends Fragment implements View.OnClickListener {
    private static String logTag = SelectDealerFragment.class.getSimpleName();
    private static SelectDealerFragment instance = null;

    View rootView = null;
    private boolean jfcMember;
    EditText stateInput = null;
    EditText cityInput = null;
    RadioGroup deliveryModeGroup = null;
    LoadingDialog loader;
    RecyclerView dealersList = null;
    AddressAdapter dealerAdapter = null;
    UserProfile customer = null;
    /**
     * Replaced by each city response and reset to empty by clearCity. While it is non-empty,
     * tapping the city field reopens the dialog without a new request.
     */
    List<Stock> cities = Collections.emptyList();
    /**
     * Filled by fetchStates and shown by the state dialog. If the dialog opens before the response
     * arrives, its list is empty.
     */
    List<Marker> states = Collections.emptyList();
    private List<Part> regions = Collections.emptyList();
    /**
     * Key of the checked delivery option, parsed as an integer. It stays 0 until delivery options
     * are built, is sent with each dealer request and is passed to the order summary as a string.
     */
    int deliveryModeId = 0;
    /**
     * Maps each payment option label to its delivery modes, keyed by delivery mode id with the
     * mode label as value. The inner keys must parse as integers, because populateDeliveryOptions
     * reads them with Integer.valueOf.
     */
    HashMap<String, HashMap<String, String>> paymentOptions;
    /**
     * Kept as a field so a new city dialog can dismiss one that is still showing, and so an item
     * click can close it.
     */
    Dialog cityDialog = null;


    /**
     * Creates a new fragment on every call and stores it in the static instance field, replacing
     * any earlier one.
     */
    public static SelectDealerFragment newInstance() {
        instance = new SelectDealerFragment();
        return instance;
    }

    public void setJfcMember(boolean jfcMember) {
        this.jfcMember = jfcMember;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_dealer, container, false);
        loader  = new LoadingDialog(getActivity());
        // Casts the host to MainActivity, so this fragment works only inside that activity. The
        // profile supplies the default state and city.
        customer = ((MainActivity) getActivity()).getUserProfile();
        initViews();
        // Both requests start together and share one loader. The first of them to hide it clears
        // the spinner, even if the other is still pending.
        fetchPaymentOptions();
        // states starts as an empty list, so it is fetched once per fragment object. If the view
        // is recreated on the same object, the states already loaded are kept.
        if (states == null || (states != null && states.isEmpty())) {
            fetchStates();
        }
        return rootView;
    }

    private void initViews() {
        stateInput = (EditText)rootView.findViewById(R.id.et_state);
        stateInput.setText("");
        stateInput.setOnClickListener(this);
        cityInput = (EditText)rootView.findViewById(R.id.et_city);
        cityInput.setOnClickListener(this);
        // Fires a dealer request on any non-empty city change while the state field has text,
        // including text set in code. For example, choosing city X with state Y calls
        // fetchDealers("Y", "X"). Clearing the city never sends a request.
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    if (stateInput.getText().toString().trim().length() > 0) {
                        AppUtils.logMessage("city: " + editable);
                        fetchDealers(stateInput.getText().toString(), editable.toString());
                    }
                }
            }
        });
        // stateWatcher is not attached yet, so this default does not trigger a city request.
        if (customer != null && !TextUtils.isEmpty(customer.getState())) {
            stateInput.setText(customer.getState());
        }
        dealersList = (RecyclerView)rootView.findViewById(R.id.rv_dealers);
        Button searchButton = (Button)rootView.findViewById(R.id.btn_search_dealer);
        searchButton.setOnClickListener(this);
        RelativeLayout continueOrder = (RelativeLayout)rootView.findViewById(R.id.rl_order_summary);
        continueOrder.setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.rl_dealer_back)).setOnClickListener(this);
        // The cart total comes from the host activity and is shown through
        // AppUtils.formatTwoDecimals.
        float cartTotal = ((MainActivity)getActivity()).getCartTotal();
        ((TextView)rootView.findViewById(R.id.tv_dealer_cart_amount)).setText(AppUtils.formatTwoDecimals(cartTotal));
        deliveryModeGroup = (RadioGroup)rootView.findViewById(R.id.rdg_delivery_mode);
        // Clears both fields, then refills them from the profile for the three known buttons. The
        // city is set while the state is still empty, so the city watcher sends no dealer request
        // here. Setting the state afterwards requests cities only if stateWatcher has been
        // attached. An unknown id leaves both fields empty.
        deliveryModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cityInput.setText("");
                stateInput.setText("");
                switch (checkedId) {
                    case R.id.rb_from_dealer:
                        if (customer != null && !TextUtils.isEmpty(customer.getCity())) {
                            cityInput.setText(customer.getCity());
                        }
                        if (customer != null && !TextUtils.isEmpty(customer.getState())) {
                            stateInput.setText(customer.getState());
                        }
                        // Drops the old dealer list, so a dealer chosen under the previous mode
                        // cannot be used to continue.
                        dealerAdapter = null;
                        dealersList.setAdapter(null);
                        break;
                    case R.id.rb_payment_at_counter:
                        if (customer != null && !TextUtils.isEmpty(customer.getCity())) {
                            cityInput.setText(customer.getCity());
                        }
                        if (customer != null && !TextUtils.isEmpty(customer.getState())) {
                            stateInput.setText(customer.getState());
                        }
                        dealerAdapter = null;
                        dealersList.setAdapter(null);
                        break;
                    case R.id.rb_via_courier:
                        if (customer != null && !TextUtils.isEmpty(customer.getCity())) {
                            cityInput.setText(customer.getCity());
                        }
                        if (customer != null && !TextUtils.isEmpty(customer.getState())) {
                            stateInput.setText(customer.getState());
                        }
                        dealerAdapter = null;
                        dealersList.setAdapter(null);
                        break;
                }
            }
        });
    }

    /**
     * Builds a new dialog on each tap from the current states list. Choosing an item sets the
     * state text; stateWatcher, once attached, then requests that state's cities before clearCity
     * runs.
     */
    private void showStateDialog(View v) {
        final Dialog dialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_state_city, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_state));
        ListView listView = (ListView) view.findViewById(R.id.lv_items);
        final StateAdapter adapter = new StateAdapter(getContext(), states);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Marker state = adapter.getItemAt(position);
                stateInput.setText(state.getText());
                // Empties the city and the cached cities, so a later city tap asks the server for
                // the new state's cities.
                clearCity();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Dismisses a city dialog that is still showing, so a late city response and a tap cannot
     * stack two dialogs. Any exception while building or showing the dialog is logged, not thrown.
     */
    private void showCityDialog(View v, List<Stock> cities) {
        try {
            if (cityDialog != null) {
                if (cityDialog.isShowing()) {
                    cityDialog.dismiss();
                }
            }
            cityDialog = new Dialog(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_state_city, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_city));
            ListView listView = (ListView) view.findViewById(R.id.lv_items);
            final RegionAdapter adapter = new RegionAdapter(getContext(), this.cities);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Stock city = adapter.getRegionAt(position);
                    // Setting the label fires the city watcher, which requests dealers for the
                    // current state and this city.
                    cityInput.setText(city.getLabel());
                    cityDialog.dismiss();
                }
            });
            cityDialog.setContentView(view);
            cityDialog.show();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_dealer:
                // Search fetches dealers only after validateInputs passes; the state is sent
                // untrimmed.
                if (validateInputs()) {
                    fetchDealers(stateInput.getText().toString(), cityInput.getText().toString());
                }
                break;
            case R.id.et_state:
                showStateDialog(v);
                // The watcher is removed before it is added because TextView keeps duplicates.
                // Without the removal, each tap on the state field would add another copy and
                // fetch cities once more per change.
                stateInput.removeTextChangedListener(stateWatcher);
                stateInput.addTextChangedListener(stateWatcher);
                break;
            case R.id.et_city:
                // Reuses the cached cities when there are any. Otherwise it fetches them, and the
                // response opens the dialog. A blank state makes fetchCities return without a
                // request.
                if (cities != null && cities.size() > 0) {
                    showCityDialog(v, cities);
                } else {
                    fetchCities(stateInput.getText().toString());
                }
                break;
            case R.id.rl_dealer_back:
                ((MainActivity) getActivity()).navigateBack();
                break;
            case R.id.rl_order_summary:
                // Continuing needs a city, then a dealer adapter with a non-negative selected
                // position. The dealer id, discount and shipping charge all come from that one
                // selected dealer.
                if (cityInput != null && TextUtils.isEmpty(cityInput.getText())) {
                    AppUtils.showToast(getActivity(), getString(R.string.select_city));
                } else if (dealerAdapter != null && dealerAdapter.selectedPosition >= 0) {
                    OrderSummaryFragment summaryFragment = OrderSummaryFragment.newInstance();
                    summaryFragment.setDealerId(String.valueOf(dealerAdapter.getAddressAt(dealerAdapter.selectedPosition).getDealerId()));
                    summaryFragment.setDealerDiscount(dealerAdapter.getAddressAt(dealerAdapter.selectedPosition).getPercentDiscount());
                    summaryFragment.setDeliveryModeId(String.valueOf(deliveryModeId));
                    summaryFragment.setShippingCost(dealerAdapter.getAddressAt(dealerAdapter.selectedPosition).getShippingCharge());
                    int checkedRadioButtonId = ((RadioGroup) rootView.findViewById(R.id.cRdgPaymentOptions)).getCheckedRadioButtonId();
                    RadioButton mRdbPaymentOptionActive = (RadioButton) rootView.findViewById(checkedRadioButtonId);
                    String schemeCode = dealerAdapter.getAddressAt(dealerAdapter.selectedPosition).getSchemeCode();
                    // A dealer with an empty scheme code, or no payment option checked (they failed to
                    // load), blocks navigation and shows the server-error toast instead.
                    if (!TextUtils.isEmpty(schemeCode) && mRdbPaymentOptionActive != null) {
                        // The payment mode passed on is the checked button's label, which is the
                        // payment option key from paymentOptions.
                        summaryFragment.setPaymentMode(mRdbPaymentOptionActive.getText().toString());
                        summaryFragment.setProductName(schemeCode);
                        MainActivity.showFragment(summaryFragment);
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.internal_server_error));
                    }
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.select_dealer_to_continue));
                }
                break;
        }
    }

    /**
     * Requests cities on every change to the state text, including text set in code. Blank text
     * returns early inside fetchCities. It is attached only after the first tap on the state
     * field.
     */
    private TextWatcher stateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            fetchCities(s.toString());
        }
    };

    /**
     * Checks the state before the city and returns on the first failure, so at most one field
     * error shows at a time.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(stateInput.getText().toString().trim()) && stateInput.getText().toString().equalsIgnoreCase("")) {
            AppUtils.showFieldError(stateInput, getString(R.string.select_state));
            return false;
        }
        if (TextUtils.isEmpty(cityInput.getText().toString().trim())) {
            AppUtils.showFieldError(cityInput, getString(R.string.enter_city));
            return false;
        }
        return true;
    }

    /**
     * Sends the state, the city and the current deliveryModeId. An exception while building or
     * sending the request is logged.
     */
    private void fetchDealers(String state, String city) {
        loader.show();
        JSONObject params = new JSONObject();
        try {
            params.put("state", state);
            params.put("city", city);
            params.put("DeliveryModeID", deliveryModeId);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/ShowLanguageStateCityWiseDealer", params, new ResponseListener() {

                @Override
                public void onSessionExpired(Object msg) {
                    String response = (String) msg;
                    handleSessionExpired(response);
                }

                @Override
                public void onInfo(Object msg) {
                    String message = (String) msg;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object msg) {
                    String message = (String) msg;
                    handleFailure(message);
                }

                @Override
                public void onSuccess(Object msg) {
                    String response = (String) msg;
                    handleDealers(response);
                }

                // Each response builds a new AddressAdapter, so a dealer chosen in an earlier list
                // is not kept. The layout manager is set again on every response.
                public void handleDealers(String response) {
                    List<Equipment> dealers = ResponseParser.parseDealers(response);
                    dealerAdapter = new AddressAdapter(getActivity(), dealers);
                    dealersList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    dealersList.setHasFixedSize(true);
                    dealersList.setAdapter(dealerAdapter);
                    loader.hide();
                }

                // Clearing the city leaves the field empty, so the city watcher does not send
                // another request.
                public void handleInfo(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                // The loader is left showing here. The isShowing check keeps several expired
                // requests from showing the session dialog more than once.
                public void handleSessionExpired(String message) {
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!manager.isShowing()) {
                        manager.show();
                    }
                }
            }, true);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Sends empty parameters. On success it only stores the list; the state dialog reads it when
     * next opened.
     */
    private void fetchStates() {
        loader.show();
        JSONObject params = new JSONObject();
        try {
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/ShowLanguageWiseState", params, new ResponseListener() {

                @Override
                public void onSessionExpired(Object msg) {
                    String response = (String) msg;
                    handleSessionExpired(response);
                }

                @Override
                public void onInfo(Object msg) {
                    String message = (String) msg;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object msg) {
                    String message = (String) msg;
                    handleFailure(message);
                }

                @Override
                public void onSuccess(Object msg) {
                    String response = (String) msg;
                    handleStates(response);
                }

                public void handleStates(String response) {
                    states = ResponseParser.parseStates(response);
                    loader.hide();
                }

                public void handleInfo(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleSessionExpired(String message) {
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!manager.isShowing()) {
                        manager.show();
                    }
                }
            }, true);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Rebuilds the delivery radio group from one payment option's map. Old buttons are removed,
     * the weight sum is set to the number of modes, and each button is tagged with its id key.
     * Whichever entry the HashMap yields first is checked.
     */
    private void populateDeliveryOptions(HashMap<String, String> deliveryModes) {
        RadioGroup deliveryOptions = (RadioGroup) rootView.findViewById(R.id.rdg_delivery_options);
        deliveryOptions.removeAllViews();
        deliveryOptions.invalidate();
        if (deliveryModes != null && deliveryModes.size() > 0) {
            deliveryOptions.setWeightSum(deliveryModes.size());
        }
        boolean checked = false;
        for (Map.Entry<String, String> entry : deliveryModes.entrySet()) {
            RadioButton element = (RadioButton) getLayoutInflater().inflate(R.layout.element_deliveryoption_single_item, null);
            element.setTag(entry.getKey());
            element.setText(entry.getValue());
            // The listener is attached before the button is checked below, so checking the first
            // button also runs it.
            element.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The tag is the entry key, so a key "3" sets deliveryModeId to 3.
                        deliveryModeId = Integer.valueOf(buttonView.getTag().toString());
                        System.out.println("Delivery mode: "+deliveryModeId);
                        // The city is set while the state still holds its value, so a non-empty
                        // state makes the city watcher send a dealer request with the new mode id.
                        // The adapter is then cleared, and that response fills the list again when
                        // it arrives.
                        if (customer != null && !TextUtils.isEmpty(customer.getCity())) {
                            cityInput.setText(customer.getCity());
                        }
                        if (customer != null && !TextUtils.isEmpty(customer.getState())) {
                            stateInput.setText(customer.getState());
                        }
                        dealerAdapter = null;
                        dealersList.setAdapter(null);
                    }
                }
            });
            deliveryOptions.addView(element);
            if (!checked) {
                element.setChecked(true);
                checked = true;
                deliveryModeId = Integer.valueOf(entry.getKey());
            }
        }
    }

    /**
     * A blank or all-space state returns before the loader is shown, so no request is sent. A null
     * state passes this guard.
     */
    private void fetchCities(String state) {
        if (state != null) {
            if (state.trim().equalsIgnoreCase("")) {
                return;
            }
        }
        loader.show();
        JSONObject params = new JSONObject();
        try {
            params.put("state", state);
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/ShowLanguageStateWiseCity", params, new ResponseListener() {

                @Override
                public void onSessionExpired(Object msg) {
                    String response = (String) msg;
                    handleSessionExpired(response);
                }

                @Override
                public void onInfo(Object msg) {
                    String message = (String) msg;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object msg) {
                    String message = (String) msg;
                    handleFailure(message);
                }

                @Override
                public void onSuccess(Object msg) {
                    String response = (String) msg;
                    handleCities(response);
                }

                // Stores the cities, then opens the city dialog at once, so a single state change
                // leads straight to city selection.
                public void handleCities(String response) {
                    cities = ResponseParser.parseCities(response);
                    showCityDialog(null, cities);
                    loader.hide();
                }

                public void handleInfo(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleSessionExpired(String message) {
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!manager.isShowing()) {
                        manager.show();
                    }
                }
            }, true);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * The dealer adapter is emptied in place but stays non-null.
     */
    private void clearCity() {
        cityInput.setText("");
        cities = Collections.emptyList();
        if (dealerAdapter != null) {
            dealerAdapter.clear();
            dealerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends empty parameters. On success the parsed map builds the payment radio group and,
     * through it, the delivery options.
     */
    private void fetchPaymentOptions() {
        loader.show();
        JSONObject params = new JSONObject();

        try {
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://shop.example/eCom_API_V2/Service1.svc/GetPaymentOptions", params, new ResponseListener() {
                @Override
                public void onSessionExpired(Object msg) {
                    String response = (String) msg;
                    handleSessionExpired(response);
                }

                @Override
                public void onInfo(Object msg) {
                    String message = (String) msg;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object msg) {
                    String message = (String) msg;
                    handleFailure(message);
                }

                @Override
                public void onSuccess(Object msg) {
                    String response = (String) msg;
                    handlePaymentOptions(response);
                }

                public void handlePaymentOptions(String response) {
                    paymentOptions = ResponseParser.parsePaymentDeliveryModes(response);
                    populatePaymentOptions();
                    loader.hide();
                }

                public void handleInfo(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    loader.hide();
                    clearCity();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleSessionExpired(String message) {
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if (!manager.isShowing()) {
                        manager.show();
                    }
                }
            }, true);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Does nothing while paymentOptions is null.
     */
    private void populatePaymentOptions() {
        if (paymentOptions != null) {
            RadioGroup mRdgPaymentOption = (RadioGroup) rootView.findViewById(R.id.cRdgPaymentOptions);

            // Each payment option carries its own delivery modes as tag
            mRdgPaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                    HashMap<String, String> paymentMethod = (HashMap<String, String>) checkedRadioButton.getTag();
                    populateDeliveryOptions(paymentMethod);
                }
            });

            boolean first = false;
            for (Map.Entry<String, HashMap<String, String>> paymentMethod : paymentOptions.entrySet()) {
                System.out.println(paymentMethod.getKey() + " = " + paymentMethod.getValue());
                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.element_paymentoption_single_item, null);
                rb.setText(paymentMethod.getKey());
                rb.setTag(paymentMethod.getValue());
                if (!first) {
                    // The first option gets a fixed id so it can be found and checked after the
                    // loop. Its delivery options are built here and built again when it is
                    // checked, and each build resets deliveryModeId.
                    rb.setId(R.id.first_payment_option_rb);
                    populateDeliveryOptions(paymentMethod.getValue());
                    first = true;
                }
                mRdgPaymentOption.addView(rb);
            }
            ((RadioButton) mRdgPaymentOption.findViewById(R.id.first_payment_option_rb)).setChecked(true);
        }
    }
}
