/*
 * Edits the user's name, company and address and posts them to a remote profile-update service.
 * onCreateView wires the save button, fills the fields from MainActivity's profile and starts
 * fetching the state list. Tapping the state field opens a picker over the loaded states; choosing
 * one clears the city and fetches that state's cities, which then open in a city picker. Saving
 * validates the form, copies the fields into the profile and posts them. On success it stores the
 * data in preferences, updates MainActivity and notifies an optional listener. The states and
 * cities lists are fields shared by the network callbacks and the dialogs.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.RegionAdapter;
import com.alroto.jcb.jcbpart.adapter.StateAdapter;
import com.alroto.jcb.jcbpart.listeners.ModelCallback;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Marker;
import com.alroto.jcb.jcbpart.modal.Stock;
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

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAddressFragment  extends Fragment  implements View.OnClickListener {
    private static String TAG = AddAddressFragment.class.getSimpleName();

    private static AddAddressFragment instance = null;

    /**
     * Unlike the other fragments, this always creates a new fragment and overwrites the stored
     * static reference. Each call therefore starts with empty state and city lists.
     */
    public static AddAddressFragment newInstance(){
        instance = new AddAddressFragment();
        return instance;
    }

    /**
     * The form views, loading dialog and listener are fields so that click handlers and network
     * callbacks that run later can reach them.
     */
    View rootView = null;
    EditText firstNameField = null;
    EditText lastNameField = null;
    EditText companyField = null;
    EditText address1Field = null;
    EditText address2Field = null;
    EditText address3Field = null;
    EditText stateField = null;
    EditText cityField = null;
    EditText pincodeField = null;
    EditText phoneField  = null;
    EditText emailField  = null;
    /**
     * Created in onCreateView, shown before each request, and hidden by that request's callbacks.
     */
    LoadingDialog loadingDialog = null;
    /**
     * Optional. When it is set, a successful save passes the updated profile to it and navigates
     * back.
     */
    private ModelCallback profileUpdateListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_address, container, false);
        // Must be created before loadStates, which shows it at once.
        loadingDialog = new LoadingDialog(getActivity());

        //update Btn
        Button saveButton = (Button) rootView.findViewById(R.id.btn_save_address);
        // The button, the state field and the city field all route to this fragment's onClick, so
        // one switch handles all three.
        saveButton.setOnClickListener(this);
        bindViews();
        // Starts the state request now so the list is ready when the state field is tapped. Until
        // that request succeeds, states stays empty and the picker lists nothing.
        loadStates();
        return rootView;
    }

    private void bindViews() {

        // A null profile leaves every field blank for the user to fill in.
        UserProfile user = ((MainActivity) getActivity()).getUserProfile();

        firstNameField = (EditText) rootView.findViewById(R.id.et_fname);
        lastNameField = (EditText) rootView.findViewById(R.id.et_lname);
        companyField = (EditText) rootView.findViewById(R.id.et_company_name);
        address1Field = (EditText) rootView.findViewById(R.id.et_address1);
        address2Field = (EditText) rootView.findViewById(R.id.et_address2);
        address3Field = (EditText) rootView.findViewById(R.id.et_address3);
        stateField = (EditText) rootView.findViewById(R.id.et_state);
        // The state and city fields take clicks so that onClick can open the pickers for them.
        stateField.setOnClickListener(this);
        cityField = (EditText) rootView.findViewById(R.id.et_city);
        cityField.setOnClickListener(this);
        pincodeField = (EditText) rootView.findViewById(R.id.et_pincode);
        phoneField = (EditText) rootView.findViewById(R.id.et_phone);
        emailField = (EditText) rootView.findViewById(R.id.et_email);

        if (user!=null){
            firstNameField.setText(user.getFirstName());
            lastNameField.setText(user.getLastName());
            companyField.setText(user.getCompany());
            address1Field.setText(user.getAddress());
            stateField.setText(user.getState());
            cityField.setText(user.getCity());
            pincodeField.setText(user.getPincode());
            phoneField.setText(user.getMobile());
            emailField.setText(user.getEmail());
        }
    }

    /**
     * Set by the caller. A successful save calls the listener's onCategorySelected with the saved
     * profile.
     */
    public void setProfileUpdateListener(ModelCallback listener) {
        profileUpdateListener  =  listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save_address:{
                if (validateForm()) {
                    // When MainActivity holds a profile, that object is changed in place, so its
                    // fields change before the server answers. Otherwise a new UserProfile is
                    // filled in.
                    UserProfile user = ((MainActivity) getActivity()).getUserProfile();
                    if (user == null) {
                        user = new UserProfile();
                    }

                    // Joins the trimmed first and last names with one space. For example, "  First
                    // " and "Last" give "First Last".
                    user.setFullName(firstNameField.getText().toString().trim() +" "+ lastNameField.getText().toString().trim());
                    user.setFirstName(firstNameField.getText().toString().trim());
                    user.setLastName(lastNameField.getText().toString().trim());
                    user.setCompany(companyField.getText().toString().trim());
                    user.setAddress(address1Field.getText().toString().trim());
                    user.setState(stateField.getText().toString().trim());
                    user.setCity(cityField.getText().toString().trim());
                    user.setPincode(pincodeField.getText().toString().trim());
                    user.setMobile(phoneField.getText().toString().trim());
                    user.setEmail(emailField.getText().toString().trim());
                    // Runs only after validateForm returns true, so every required field has text
                    // at this point.
                    saveProfile(user);

                }
            }
            break;

            case R.id.et_city:{
                // Reuses the cities already fetched for the chosen state. With none loaded, it
                // fetches them for the current state text, and the city dialog then opens from
                // that request's success callback.
                if (cities!=null && cities.size()>0){
                    showCityDialog(view,cities);
                } else {
                    loadCities(stateField.getText().toString());
                }
            }
            break;

            case R.id.et_state:{
                // Opens the state picker even if the state list has not arrived; it then shows no
                // entries.
                showStateDialog(view);
            }
            break;
        }
    }

    /**
     * Checks the fields in a fixed order, stops at the first failure, marks that field and focuses
     * it. Returns true only when every check passes. The pincode and phone checks count trimmed
     * characters, so "12345" fails because 5 < 6, and a 9-digit phone fails because 9 < 10. Email
     * is optional, but when present it must match the platform's EMAIL_ADDRESS pattern.
     */
    private boolean validateForm() {
        boolean valid = false;
        // Emptiness is tested on the raw text; only the pincode and phone length checks trim it
        // first.
        if (TextUtils.isEmpty(firstNameField.getText())) {
            showFieldError(firstNameField, getString(R.string.enter_first_name));
        } else if (TextUtils.isEmpty(lastNameField.getText())) {
            showFieldError(lastNameField, getString(R.string.enter_last_name));
        } else if (TextUtils.isEmpty(companyField.getText())) {
            showFieldError(companyField, getString(R.string.enter_company));
        } else if (TextUtils.isEmpty(companyField.getText())) {
            showFieldError(companyField, getString(R.string.enter_company));
        } else if (TextUtils.isEmpty(address1Field.getText())) {
            showFieldError(address1Field, getString(R.string.enter_addresss1));
        } else if (TextUtils.isEmpty(stateField.getText())) {
            showFieldError(stateField, getString(R.string.enter_state));
        } else if (TextUtils.isEmpty(cityField.getText())) {
            showFieldError(cityField, getString(R.string.enter_city));
        }  else if (TextUtils.isEmpty(pincodeField.getText())) {
            showFieldError(pincodeField, getString(R.string.enter_pincode));
        }  else if (pincodeField.getText().toString().trim().length() < 6) {
            showFieldError(pincodeField, getString(R.string.enter_valid_pincode));
        } else if (TextUtils.isEmpty(phoneField.getText())) {
            showFieldError(phoneField, getString(R.string.enter_mobile));
        } else if (phoneField.getText().toString().trim().length() < 10) {
            showFieldError(phoneField, getString(R.string.enter_valid_mobile));
        } else if (!TextUtils.isEmpty(emailField.getText()) && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
            showFieldError(emailField, getString(R.string.enter_valid_email));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * setError shows the message on the field, and requestFocus moves the cursor there so the user
     * sees which field failed.
     */
    private void showFieldError(EditText field, String error) {
        field.setError(error);
        field.requestFocus();
    }


    /**
     * Builds a new dialog on each tap from the states loaded at startup. Picking a state fills the
     * state field, clears the city, fetches the new state's cities and closes the dialog.
     */
    private void showStateDialog(View view )
    {
        final Dialog dialog = new Dialog(getContext());

        View viewdialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_state_city, null);
        TextView tvTitle = (TextView) viewdialog.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.select_state));

        ListView listView = (ListView) viewdialog.findViewById(R.id.lv_items);
        // Uses the states field as it stands when the dialog opens, so it reflects the latest
        // successful state request.
        final StateAdapter adapter = new StateAdapter(getContext(),states);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Marker marker = adapter.getItemAt(position);
                stateField.setText(marker.getText());

                // Clears the city, because the old city belongs to the previously chosen state.
                cityField.setText("");
                // On success, loadCities replaces cities and opens the city picker for this state.
                loadCities(marker.getText());
                dialog.dismiss();
            }
        });
        dialog.setContentView(viewdialog);
        dialog.show();
    }

    /**
     * Starts as an immutable empty list and is replaced only by a successful city request. The
     * size check in onClick relies on this to decide whether to fetch.
     */
    List<Stock> cities = Collections.emptyList();
    private void showCityDialog(View view ,List<Stock> list) {
        // Any exception while building or showing the dialog is logged, and no dialog appears.
        try {
            final Dialog dialog = new Dialog(getContext());

            View viewdialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_state_city, null);
            TextView tvTitle = (TextView) viewdialog.findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.select_city));

            ListView listView = (ListView) viewdialog.findViewById(R.id.lv_items);
            // The adapter is built from the cities field, which the last city request filled.
            final RegionAdapter adapter = new RegionAdapter(getContext(),cities);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a city writes its label into the city field and closes the dialog.
                    Stock city = adapter.getRegionAt(position);
                    cityField.setText(city.getLabel());
                    dialog.dismiss();
                }
            });
            dialog.setContentView(viewdialog);
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    /**
     * Posts the profile as JSON and keeps the loading dialog up until a callback hides it. Each
     * callback receives an Object and casts it to String.
     */
    private void saveProfile(final UserProfile user) {
        loadingDialog.show();
        // Declared final so the success callback can add the role, role name and GST number to
        // this same object before storing it.
        final JSONObject postData = new JSONObject();
        try {

            // These keys are what the remote service receives; renaming one changes the request
            // body.
            postData.put("UserID",user.getUserId());
            postData.put("UserFName",user.getFirstName());
            postData.put("UserLName",user.getLastName());
            postData.put("UserCompany",user.getCompany());
            postData.put("UserAddress",user.getAddress());
            postData.put("UserState",user.getState());
            postData.put("UserCity",user.getCity());
            postData.put("UserPincode",user.getPincode());
            postData.put("UserMobile",user.getMobile());
            postData.put("UserEmail",user.getEmail());

             ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.vendor.example/Store_API_V2/Service1.svc/ProfileUpdate", postData, new ResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    String response = (String) object;
                    handleSuccess(response);
                }

                @Override
                public void onInfo(Object object) {
                    String message = (String) object;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object object) {
                    String message = (String) object;
                    handleFailure(message);
                }

                @Override
                public void onSessionExpired(Object object) {
                    String response = (String) object;
                    showSessionDialog(response);
                }

                // Adds fields the form does not edit to the posted data and stores it in
                // preferences. It then makes the edited profile MainActivity's current user and
                // shows a toast. If anything here throws, the error is logged and the loading
                // dialog stays visible.
                public void handleSuccess(String response) {
                    try {
                        postData.put("Role",user.getRole());
                        postData.put("RoleName",user.getRoleName());
                        postData.put("GSTNO",user.getGstNo());

                        saveUserDetails(postData);


                        ((MainActivity)getActivity()).setUser(user);
                        AppUtils.showToast(getActivity(), "Saved successfully");

                        // Without a listener, the user stays on this screen after a successful
                        // save.
                        if (profileUpdateListener!=null) {
                            profileUpdateListener.onCategorySelected(user);
                            ((MainActivity) getActivity()).navigateBack();
                        }
                        loadingDialog.hide();
                    } catch (Exception e) {
                        AppLogger.logError(e);
                    }
                }

                // Info and failure responses both hide the loader and show the server's message as
                // a toast.
                public void handleInfo(String message) {
                    loadingDialog.hide();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    loadingDialog.hide();
                    AppUtils.showToast(getActivity(), message);
                }

                public void showSessionDialog(String error) {
                    // ApiClient hands an invalid token to onSessionExpired, which lands here. All
                    // share one SessionManager dialog; the isShowing check keeps it from opening
                    // again.
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if( !sessionManager.isShowing())
                        sessionManager.show();
                }

            } ,true);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {

        }
    }
    /**
     * Wraps the profile JSON in an envelope: StatusCode "1", StatusData as a one-element array
     * holding the profile, and fixed pass messages. The result looks like
     * {"StatusCode":"1","StatusData":[{...}],"StatusError":"No Error","StatusMessage":"Pass"} and
     * is stored as a string under USER_DETAILS. Errors are logged, and nothing is stored.
     */
    private void saveUserDetails(JSONObject jsonData) {
        try {

            JSONObject response = new JSONObject();
            JSONArray array   = new JSONArray();
            array.put(jsonData);

            response.put("StatusCode","1");
            response.put("StatusData",array);
            response.put("StatusError","No Error");
            response.put("StatusMessage","Pass");
            PrefsManager.getInstance().putString(PrefKey.USER_DETAILS, response.toString());

        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }


    /**
     * Empty until the state request succeeds; showStateDialog reads it each time it opens.
     */
    List<Marker> states = Collections.emptyList();
    /**
     * Sends an empty JSON body. On success it parses the response into states and hides the loader
     * without opening any dialog.
     */
    private void loadStates() {
        loadingDialog.show();
        JSONObject postData = new JSONObject();
        try {

             ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.vendor.example/Store_API_V2/Service1.svc/ShowLanguageWiseStateAll", postData, new ResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    String response = (String) object;
                    handleSuccess(response);
                }

                @Override
                public void onInfo(Object object) {
                    String message = (String) object;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object object) {
                    String message = (String) object;
                    handleFailure(message);
                }

                @Override
                public void onSessionExpired(Object object) {
                    String response = (String) object;
                    showSessionDialog(response);
                }

                public void handleSuccess(String response) {
                    states = ResponseParser.parseStates(response);
                    loadingDialog.hide();
                }

                public void handleInfo(String message) {
                    loadingDialog.hide();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    loadingDialog.hide();
                    AppUtils.showToast(getActivity(), message);
                }

                // Opens the shared session dialog only when it is not already showing, the same as
                // in saveProfile.
                public void showSessionDialog(String error) {
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if( !sessionManager.isShowing())
                        sessionManager.show();
                }
            },true);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {

        }
    }

    /**
     * Posts the chosen state and, on success, opens the city picker. Text that is blank after
     * trimming, such as "  ", returns before any request is made; a null state passes this check.
     */
    private void loadCities(String state) {
        if (state!=null && state.trim().equalsIgnoreCase("")) return;
        loadingDialog.show();
        JSONObject postData = new JSONObject();
        try {
            postData.put("state",state);
             ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://api.vendor.example/Store_API_V2/Service1.svc/ShowLanguageStateWiseCityAll", postData, new ResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    String response = (String) object;
                    handleSuccess(response);
                }

                @Override
                public void onInfo(Object object) {
                    String message = (String) object;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object object) {
                    String message = (String) object;
                    handleFailure(message);
                }

                @Override
                public void onSessionExpired(Object object) {
                    String response = (String) object;
                    showSessionDialog(response);
                }

                public void handleSuccess(String response) {
                    // Replaces cities and opens the picker at once, so both the state-picker path
                    // and the city-field path end in the city dialog.
                    cities = ResponseParser.parseCities(response);
                    showCityDialog(null,cities);
                    loadingDialog.hide();
                }

                public void handleInfo(String message) {
                    loadingDialog.hide();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    loadingDialog.hide();
                    AppUtils.showToast(getActivity(), message);
                }

                public void showSessionDialog(String error) {
                    SessionManager sessionManager = SessionManager.getInstance(App.getInstance().getActivity());
                    if( !sessionManager.isShowing())
                        sessionManager.show();
                }
            },true);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {

        }
    }
}
