/*
 * Signs users in by one of two paths: a registered user posts a name and password, while a guest
 * enters a mobile number, gets an OTP, verifies it and then fills in a registration form. A
 * separate forgot-password path sends an OTP to a mobile number and then posts that code with a
 * new password. Each server call goes through ApiClient with an anonymous ResponseListener whose
 * callbacks hide the shared loading dialog and show toasts. A successful login or registration
 * stores the profile and auth token in PrefsManager, then fetches the home-page sections and
 * starts MainActivity. Dialogs, their views, countdown timers and picker lists are kept in fields,
 * so the callbacks of later requests act on views that an earlier dialog builder bound.
 */
package com.alroto.jcb.jcbpart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.adapter.UserTypeAdapter;
import com.alroto.jcb.jcbpart.adapter.RegionAdapter;
import com.alroto.jcb.jcbpart.adapter.StateAdapter;
import com.alroto.jcb.jcbpart.fragments.SessionManager;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Contact;
import com.alroto.jcb.jcbpart.modal.Marker;
import com.alroto.jcb.jcbpart.modal.ModelYear;
import com.alroto.jcb.jcbpart.modal.Stock;
import com.alroto.jcb.jcbpart.modal.UserProfile;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.sms.OtpListener;
import com.alroto.jcb.jcbpart.sms.SmsReceiver;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.util.PrefsManager;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implementing View.OnClickListener lets a single onClick serve both the login button and the
 * forgot-password link. Every dialog button uses its own anonymous listener instead.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Shared by the requests in this class and created in onResume, so it is null until the first
     * resume. Requests that show it rely on their own callbacks to hide it again. loadHomePage,
     * requestGuestOtp and verifyGuestOtp never show it.
     */
    LoadingDialog loadingDialog;
    EditText userNameInput = null;
    EditText passwordInput = null;
    /**
     * Takes either a 10-character number or an email, as validateInput allows. Whatever it holds
     * is sent as Mobile for the guest OTP and its verification, and is copied into the
     * registration form.
     */
    EditText guestMobileInput = null;


    /**
     * The checked button decides, in both validateInput and onClick, which inputs are checked and
     * which request is sent.
     */
    RadioGroup loginOptionGroup = null;

    /**
     * Null means the next guest OTP request builds a new dialog. verifyGuestOtp nulls it only on
     * success. Cancel and failed verification only dismiss it, so the same dialog and its bound
     * views are used again.
     */
    Dialog otpDialog = null;

    TextView resendOtpView = null;
    TextView validateOtpView = null;
    TextView otpMessageView = null;
    EditText otpInput = null;

    /**
     * Replaced with a new timer on each resend. onOtpReceived, the validate button and a
     * successful verification cancel whichever timer is current at that moment.
     */
    CountDownTimer otpTimer = null;

    /**
     * Holds the form that showRegistrationDialog built most recently. Its register button looks up
     * the field views from this dialog, and registerGuest's reply handler dismisses it.
     */
    Dialog registrationDialog = null;
    /**
     * Built on the first forgot-password OTP request and set back to null only after a successful
     * reset. Until then every resend and every later reset attempt reuses the same dialog.
     */
    Dialog forgotOtpDialog = null;

    TextView forgotResendOtpView = null;
    TextView forgotValidateOtpView = null;
    TextView forgotOtpMessageView = null;
    EditText forgotOtpInput = null;

    /**
     * Counts down for the reset dialog in the same way otpTimer does for the guest dialog. A
     * resend replaces it, and resetPassword's success cancels it.
     */
    CountDownTimer forgotOtpTimer = null;

    /**
     * Rebuilt on each tap of the forgot-password link. requestForgotOtp's success dismisses it, so
     * it stays open while the OTP request fails or is still pending.
     */
    Dialog forgotPasswordDialog = null;
    EditText forgotMobileInput = null;

    /**
     * These inputs belong to the registration dialog and are reassigned each time it is built.
     * userTypeInput also carries the chosen type id in its tag, alongside the displayed name.
     */
    EditText userTypeInput = null;
    EditText stateInput = null;
    EditText cityInput = null;

    /**
     * These lists start as immutable empty lists. They are only ever replaced whole by fetch
     * results and never added to. Each registration picker opens only when its list is non-empty.
     */
    List<ModelYear> userTypes = Collections.emptyList();

    List<Stock> cities = Collections.emptyList();
    List<Marker> states = Collections.emptyList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameInput = findViewById(R.id.et_user_name);
        passwordInput = findViewById(R.id.et_password);
        guestMobileInput = findViewById(R.id.et_guest_login);

        TextView forgetPassword = findViewById(R.id.tv_forget_password);
        forgetPassword.setOnClickListener(this);

        // The button label starts as continue_caps, the same label the guest option sets. The
        // radio listener below switches it to login for registered users.
        Button loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        ((Button) findViewById(R.id.btn_login)).setText(R.string.continue_caps);

        loginOptionGroup = findViewById(R.id.rdg_login_option);
        // Changing the option swaps which inputs are visible and which label the button shows.
        // Text typed into hidden inputs stays, but onClick and validateInput read only the inputs
        // of the checked option.
        loginOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_registered_user:
                        findViewById(R.id.et_guest_login).setVisibility(View.GONE);
                        findViewById(R.id.ll_jcb_login).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_guest_sentence).setVisibility(View.GONE);
                        ((Button) findViewById(R.id.btn_login)).setText(R.string.login);
                        break;
                    case R.id.rb_guest_user:
                        findViewById(R.id.et_guest_login).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_jcb_login).setVisibility(View.GONE);
                        findViewById(R.id.tv_guest_sentence).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.btn_login)).setText(R.string.continue_caps);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its configured fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog is created on the first resume and kept, so a request's show and hide
        // act on the same instance even when the user leaves and returns in between.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The fetch callbacks build SessionManager from App's stored activity. Storing this
        // activity on each resume keeps that reference on the login screen while it is in front.
        App.getInstance().setActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The login button validates first and then branches on the checked option. With no option
        // checked, getCheckedRadioButtonId returns -1, validateInput returns true and neither
        // request is sent.
        switch (view.getId()) {
            case R.id.btn_login:
                if (validateInput()) {
                    int selectedOptionId = loginOptionGroup.getCheckedRadioButtonId();
                    if (selectedOptionId == R.id.rb_registered_user) {
                        loginUser(userNameInput.getText().toString().trim(),
                                passwordInput.getText().toString().trim());
                    } else if (selectedOptionId == R.id.rb_guest_user) {
                        requestGuestOtp();

                    }
                }
                break;
            case R.id.tv_forget_password:
                showForgotPasswordDialog();
                break;
        }
    }

    private boolean validateInput() {
        boolean valid = true;
        int selectedId = loginOptionGroup.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_registered_user) {
            if (TextUtils.isEmpty(userNameInput.getText().toString().trim())) {
                AppUtils.showFieldError(userNameInput, getString(R.string.enter_username));
                valid = false;
            } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                AppUtils.showFieldError(passwordInput, getString(R.string.enter_password));
                valid = false;
            } else if (!TextUtils.isEmpty(userNameInput.getText().toString().trim()) &&
                    !TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                valid = true;
            }

        } else if (selectedId == R.id.rb_guest_user) {
            if (TextUtils.isEmpty(guestMobileInput.getText().toString().trim())) {
                AppUtils.showFieldError(guestMobileInput, getString(R.string.enter_mobile));
                valid = false;
            } else {
                try {
                    // The parsed value is thrown away; parsing only decides whether the number
                    // branch or the email branch applies.
                    Long.parseLong(guestMobileInput.getText().toString().trim());
                    if (guestMobileInput.getText().toString().trim().length() < 10 ||
                            guestMobileInput.getText().toString().trim().length() > 10) {
                        valid = false;
                        AppUtils.showFieldError(guestMobileInput, getString(R.string.enter_valid_mobile));
                    } else {
                        valid = true;
                    }
                } catch (NumberFormatException nfEx) {
                    // An input that is neither a number nor an email, such as "abc", fails the
                    // pattern here and shows the email error rather than the mobile error.
                    if (!Patterns.EMAIL_ADDRESS.matcher(guestMobileInput.getText()).matches()) {
                        valid = false;
                        AppUtils.showFieldError(guestMobileInput, getString(R.string.enter_valid_email));
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Sends the trimmed name and password. The loading dialog is shown before the request body is
     * built, and the success, failure and info callbacks hide it.
     */
    private void loginUser(String name, String password) {
        loadingDialog.show();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("UName", name);
            requestBody.put("Password", password);
            // onSuccess passes the successful reply to handleResponse. onSessionExpired comes for an
            // invalid auth token and calls handleSessionExpired, which does nothing in this
            // request. Every other request in this class uses the same routing.
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/ValidateLogins",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        // Only a reply with a profile and a non-empty auth token is stored
                        // (JCB_USER, REGISTERED_USER, the raw response, GST number and token) and
                        // leads to loading the home page.
                        public void handleResponse(String response) {
                            loadingDialog.hide();
                            UserProfile userProfile = ResponseParser.parseUser(response);
                            // A null profile and a profile without an auth token both count as a
                            // rejected login. Only the unauthorised toast appears, and nothing is
                            // written to preferences.
                            if ((userProfile == null) || (TextUtils.isEmpty(userProfile.getAuthToken()))) {
                                // Show Toast
                                AppUtils.showToast(getApplicationContext(), getString(R.string.unauthorised_login));
                            } else {
                                // Two boolean flags mark this as a registered-user login.
                                // registerGuest sets only REGISTERED_USER and stores no GST
                                // number, so these two keys tell the two sign-up paths apart.
                                PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.JCB_USER, true);
                                PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.REGISTERED_USER, true);
                                PrefsManager.getInstance().putString(PrefsManager.PrefKey.USER_DETAILS, response);
                                PrefsManager.getInstance().putString(PrefsManager.PrefKey.GST_NUMBER, userProfile.getGstNo());
                                PrefsManager.getInstance().putString(PrefsManager.PrefKey.AUTH_TOKEN, userProfile.getAuthToken());
                                AppLogger.setUserId(userProfile.getUserId());
                                AppLogger.setCrashKey(userProfile.getUserId(), userProfile.getFullName());
                                // Preferences are written before the home-page request is sent. If
                                // that request fails, its toast appears and the user stays on this
                                // screen with the credentials already stored.
                                loadHomePage();

                            }

                        }

                        public void handleFailure(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleInfo(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleSessionExpired(String message) {
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * finish removes the login screen, so pressing Back in MainActivity does not return here.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A new dialog is built on every tap of the link and forgotMobileInput is rebound to it.
     * requestForgotOtp and showForgotOtpDialog later read the number from this field.
     */
    private void showForgotPasswordDialog() {
        forgotPasswordDialog = new Dialog(this);
        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPasswordDialog.setContentView(R.layout.dialog_forget_password);
        forgotPasswordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and outside touches are ignored. The dialog closes only through Cancel or
        // through a successful OTP request.
        forgotPasswordDialog.setCancelable(false);
        forgotPasswordDialog.setCanceledOnTouchOutside(false);
        forgotMobileInput = forgotPasswordDialog.findViewById(R.id.et_forget_pass_username);

        Button cancelButton = forgotPasswordDialog.findViewById(R.id.btn_cancel);
        Button submitButton = forgotPasswordDialog.findViewById(R.id.btn_submit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPasswordDialog.dismiss();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness and a minimum of 10 trimmed characters are checked here. For
                // example, 9 characters show the error, while 10 or more call requestForgotOtp,
                // which posts the trimmed text.
                if (TextUtils.isEmpty(forgotMobileInput.getText().toString().trim())) {
                    AppUtils.showFieldError(forgotMobileInput, getString(R.string.enter_mobile));
                } else if (!TextUtils.isEmpty(forgotMobileInput.getText().toString().trim())) {
                    if (forgotMobileInput.getText().toString().trim().length() < 10) {
                        AppUtils.showFieldError(forgotMobileInput, getString(R.string.enter_valid_mobile));
                    } else {
                        requestForgotOtp();
                    }

                }
            }
        });

        forgotPasswordDialog.show();
    }

    /**
     * Posts page index "1" as a string. Login and registration both call this once their profile
     * is stored. It does not show or hide the loading dialog itself, and it opens MainActivity
     * only on a successful reply.
     */
    public void loadHomePage() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("PageIndex", "1");
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/HomePageSplash",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            // All five sections are parsed from the same reply and stored as
                            // strings under their own keys. All of them are written before
                            // openMainActivity runs.
                            String category = ResponseParser.parseCategoryData(response);
                            PrefsManager.getInstance().putString(PrefsManager.PrefKey.CATEGORIES, category);

                            String dealOfDay = ResponseParser.parseDealOfTheDayData(response);
                            PrefsManager.getInstance().putString(PrefsManager.PrefKey.DEAL_OF_DAY, dealOfDay);

                            String todaysDeal = ResponseParser.parseTodaysOfferData(response);
                            PrefsManager.getInstance().putString(PrefsManager.PrefKey.TODAYS_DEAL, todaysDeal);

                            String genuineParts = ResponseParser.parseGenuinePartsData(response);
                            PrefsManager.getInstance().putString(PrefsManager.PrefKey.GENUINE_PART_BANNER, genuineParts);

                            String whatsNew = ResponseParser.parseWhatsNewData(response);
                            PrefsManager.getInstance().putString(PrefsManager.PrefKey.WHATS_NEW, whatsNew);
                            openMainActivity();

                        }

                        public void handleFailure(String message) {
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleInfo(String message) {
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        // The shared session dialog is shown only when it is not already visible,
                        // so repeated expiries in a row show one dialog.
                        public void handleSessionExpired(String message) {
                            SessionManager session = SessionManager.getInstance(LoginActivity.this);
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }


    /**
     * resendOtpView, validateOtpView, otpMessageView, otpInput and otpTimer belong to this dialog;
     * showForgotOtpDialog binds the reset dialog's own to the fields named forgotResendOtpView and
     * so on.
     */
    private void showOtpDialog() {
        // The dialog is built here but not shown. requestGuestOtp's success callback shows it once
        // the server has accepted the OTP request.
        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.dialog_enter_otp);
        otpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        otpDialog.setCancelable(false);
        otpDialog.setCanceledOnTouchOutside(false);
        TextView cancelView = otpDialog.findViewById(R.id.tv_cancel);
        resendOtpView = otpDialog.findViewById(R.id.tv_resend_otp);
        validateOtpView = otpDialog.findViewById(R.id.tv_validate_otp);
        otpMessageView = otpDialog.findViewById(R.id.tv_otp_message);
        otpInput = otpDialog.findViewById(R.id.et_otp);

        // Codes reported through SmsReceiver fill the input, stop the countdown and enable
        // Validate without waiting for the timer to finish.
        SmsReceiver.setOtpListener(new OtpListener() {

            @Override
            public void onOtpReceived(String otp) {
                otpInput.setText(otp);
                otpTimer.cancel();
                otpMessageView.setText(getString(R.string.submit_otp));
                otpInput.setEnabled(true);
                validateOtpView.setEnabled(true);
            }
        });

        // Counts down 5 seconds in 1-second ticks. Each tick writes the remaining whole seconds
        // into otp_sent; for example, 3400 ms left gives 3, because toSeconds truncates. When it
        // finishes, the input, Resend and Validate are enabled for manual entry.
        otpTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                otpMessageView.setText(String.format(getString(R.string.otp_sent), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished), "s"));
            }

            @Override
            public void onFinish() {
                otpMessageView.setText(getString(R.string.enter_manually));
                otpInput.setEnabled(true);
                resendOtpView.setEnabled(true);
                validateOtpView.setEnabled(true);
            }
        }.start();

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otpDialog != null) {
                    otpDialog.dismiss();
                }
            }
        });

        // Disables the three controls and starts a fresh 5-second timer in otpTimer before asking
        // for a new code. Because otpDialog is already set, requestGuestOtp reuses this dialog
        // instead of building another.
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpInput.setText("");
                otpInput.setEnabled(false);
                resendOtpView.setEnabled(false);
                validateOtpView.setEnabled(false);

                otpTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        otpMessageView.setText(String.format(getString(R.string.otp_sent), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished), "s"));
                    }

                    @Override
                    public void onFinish() {
                        otpMessageView.setText(getString(R.string.enter_manually));
                        otpInput.setEnabled(true);
                        resendOtpView.setEnabled(true);
                        validateOtpView.setEnabled(true);
                    }
                }.start();
                requestGuestOtp();
            }
        });

        validateOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code only shows a toast. Otherwise verification is sent and the
                // countdown is stopped, so its onFinish cannot re-enable the controls while the
                // reply is pending.
                if (TextUtils.isEmpty(otpInput.getText().toString().trim())) {
                    AppUtils.showToast(LoginActivity.this, getString(R.string.hint_otp));
                } else {
                    verifyGuestOtp();
                    if (otpTimer != null) {
                        otpTimer.cancel();
                    }
                }
            }
        });

    }

    /**
     * Builds the OTP dialog on first use, then posts the trimmed guest value as Mobile. The dialog
     * appears only when the server replies with success.
     */
    private void requestGuestOtp() {
        if (otpDialog == null) {
            showOtpDialog();
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Mobile", guestMobileInput.getText().toString().trim());
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/GuestMobileOTP",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            try {
                                // After a resend the dialog is already showing, so this branch is
                                // skipped and a code already filled in stays. It runs for the
                                // first request, or after the dialog was dismissed by Cancel or a
                                // failed verification.
                                if (otpDialog != null && !otpDialog.isShowing()) {
                                    otpDialog.show();
                                    otpInput.setText("");
                                }
                            } catch (Exception ex) {
                                AppLogger.logError(ex);
                            }

                        }

                        public void handleFailure(String message) {
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleInfo(String message) {
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleSessionExpired(String message) {
                            SessionManager session = SessionManager.getInstance(LoginActivity.this);
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Posts the guest value together with the trimmed code. Only a success reply moves the user on
     * to the registration form.
     */
    private void verifyGuestOtp() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Mobile", guestMobileInput.getText().toString().trim());
            requestBody.put("OTP", otpInput.getText().toString().trim());
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/GuestMobileOTPVerify",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            if (otpDialog != null) {
                                otpDialog.dismiss();
                            }
                            // With otpDialog null, a later guest request builds a new dialog with
                            // a fresh countdown. The SMS listener is cleared because no OTP dialog
                            // is waiting for a code any more.
                            otpDialog = null;
                            showRegistrationDialog();
                            SmsReceiver.clearOtpListener();
                            otpTimer.cancel();
                        }

                        public void handleFailure(String message) {
                            // The dialog is dismissed but kept. Pressing Continue again reuses it,
                            // and requestGuestOtp's success shows it with an empty input.
                            otpInput.setText("");
                            if (otpDialog != null) {
                                otpDialog.dismiss();
                            }
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleInfo(String message) {
                            otpInput.setText("");
                            if (otpDialog != null) {
                                otpDialog.dismiss();
                            }
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleSessionExpired(String message) {
                            SessionManager session = SessionManager.getInstance(LoginActivity.this);
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SmsReceiver listener refers to views in this activity's dialogs, so it is cleared
        // when the activity is destroyed.
        SmsReceiver.clearOtpListener();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SmsReceiver.clearOtpListener();
    }

    /**
     * Starts both list fetches before the form is built, so they run while the form is being
     * filled in. userTypes is reset to an empty list first, so the picker cannot show an earlier
     * result before the new one arrives.
     */
    private void showRegistrationDialog() {
        try {
            userTypes = new ArrayList<>();
            fetchUserTypes();
            fetchStates();
            registrationDialog = new Dialog(this);
            registrationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            registrationDialog.setContentView(R.layout.dialog_registration);
            registrationDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            registrationDialog.setCancelable(false);
            registrationDialog.setCanceledOnTouchOutside(false);

            EditText mobileNumber = registrationDialog.findViewById(R.id.et_mobile_number);
            // Prefilled with the same guest value that was just verified by OTP. The field stays
            // editable, and whatever it holds when Register is pressed is what gets sent.
            mobileNumber.setText(guestMobileInput.getText());

            userTypeInput = registrationDialog.findViewById(R.id.et_user_type);

            userTypeInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty list opens the picker, while an empty one only fetches again.
                    // fetchUserTypes does not open the picker on success, so the user has to tap a
                    // second time.
                    if (userTypes != null && userTypes.size() > 0) {
                        showUserTypeDialog(userTypes);
                    } else {
                        fetchUserTypes();
                    }
                }
            });

            stateInput = registrationDialog.findViewById(R.id.et_state);
            stateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as the user-type field. fetchStates stores the list without
                    // opening the picker, so a second tap is needed.
                    if (states != null && states.size() > 0) {
                        showStateDialog();
                    } else {
                        fetchStates();
                    }
                }
            });

            cityInput = registrationDialog.findViewById(R.id.et_city);
            cityInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cities exist only after a state has been chosen. With no cities, a filled-in
                    // state triggers fetchCities, whose success opens the city picker directly. An
                    // empty state shows the select_state error on the state field.
                    if (cities != null && cities.size() > 0) {
                        showCityDialog();
                    } else {
                        if (!TextUtils.isEmpty(stateInput.getText())) {
                            fetchCities(stateInput.getText().toString());
                        } else {
                            AppUtils.showFieldError(stateInput, getString(R.string.select_state));
                        }
                    }

                }
            });

            CheckBox privacyCheckBox = registrationDialog.findViewById(R.id.chk_accept_privacy_policy);
            // The clickable part starts at the first occurrence of a fixed phrase inside the
            // localized text and runs to the end of that text. If the string lacks the phrase,
            // indexOf returns -1 and setSpan throws. The outer catch then logs the exception, and
            // the form is not shown.
            String privacyPolicy = getString(R.string.accept_privacy_policy);
            SpannableString privacyPolicyContent = new SpannableString(privacyPolicy);
            privacyPolicyContent.setSpan(new ClickableSpan() {
                                             @Override
                                             public void onClick(View widget) {
                                                 AppUtils.openUrlInTab(LoginActivity.this,
                                                         getString(R.string.privacy_policy_url));
                                             }

                                             @Override
                                             public void updateDrawState(TextPaint tp) {
                                                 super.updateDrawState(tp);
                                                 tp.setUnderlineText(true);
                                             }
                                         },
                    privacyPolicy.indexOf("JCB Genuine Parts Privacy Policies"),
                    privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyCheckBox.setText(privacyPolicyContent);
            privacyCheckBox.setLinkTextColor(Color.BLUE);
            // LinkMovementMethod is what delivers taps to the span's onClick. The transparent
            // highlight hides the selection colour when the link is tapped.
            privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            privacyCheckBox.setHighlightColor(Color.TRANSPARENT);

            TextView registerButton = registrationDialog.findViewById(R.id.tv_register);

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText name = registrationDialog.findViewById(R.id.et_name);
                    EditText mobile = registrationDialog.findViewById(R.id.et_mobile_number);
                    EditText email = registrationDialog.findViewById(R.id.et_email);
                    EditText password = registrationDialog.findViewById(R.id.et_password);
                    EditText confirmPassword = registrationDialog.findViewById(R.id.et_confirm_password);
                    EditText referralCodeInput = registrationDialog.findViewById(R.id.et_referral_code);


                    // Checks run in form order and stop at the first failure, showing one error. A
                    // user type equal to the registration_type placeholder text counts as
                    // unselected and reaches the final else. Email is optional, but when given it
                    // must match the platform pattern.
                    if (TextUtils.isEmpty(userTypeInput.getText())) {
                        AppUtils.showFieldError(userTypeInput, getString(R.string.select_registration_type));
                    } else if (!TextUtils.isEmpty(userTypeInput.getText()) &&
                            !getString(R.string.registration_type).equalsIgnoreCase(userTypeInput.getText().toString())) {
                        if (TextUtils.isEmpty(name.getText())) {
                            AppUtils.showFieldError(name, getString(R.string.enter_name));
                        } else if (TextUtils.isEmpty(mobile.getText())) {
                            AppUtils.showFieldError(mobile, getString(R.string.enter_mobile));
                        } else if (!TextUtils.isEmpty(email.getText()) &&
                                !Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                            AppUtils.showFieldError(email, getString(R.string.enter_valid_email));
                        } else if (TextUtils.isEmpty(password.getText())) {
                            AppUtils.showFieldError(password, getString(R.string.enter_password));
                        }
                        else if (!TextUtils.isEmpty(password.getText()) && password.getText().toString().trim().length() < 8) {
                            // The same invalid_password_length message is shown for a password
                            // shorter than 8 trimmed characters and for one that
                            // AppUtils.isValidPassword rejects.
                            AppUtils.showFieldError(password, getString(R.string.invalid_password_length));
                        } else if (!TextUtils.isEmpty(password.getText()) && !AppUtils.isValidPassword(password.getText().toString().trim())) {
                            AppUtils.showFieldError(password, getString(R.string.invalid_password_length));
                        } else if (TextUtils.isEmpty(confirmPassword.getText())) {
                            AppUtils.showFieldError(confirmPassword, getString(R.string.enter_confirm_password));
                        } else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                            // Length was measured on trimmed text, but this comparison uses the
                            // untrimmed texts. For example, "abcdefgh " passes the length check
                            // and needs the same trailing space in the confirmation.
                            AppUtils.showFieldError(confirmPassword, getString(R.string.password_confirm_password_not_matched));
                        } else if (TextUtils.isEmpty(stateInput.getText())) {
                            AppUtils.showFieldError(stateInput, getString(R.string.select_state));
                        } else if (TextUtils.isEmpty(cityInput.getText())) {
                            AppUtils.showFieldError(cityInput, getString(R.string.select_city));
                        }  else if (!privacyCheckBox.isChecked()) {
                            AppUtils.showToast(LoginActivity.this, getString(R.string.
                                    accept_privacy_policy_to_proceed));
                        }
                        else {
                            // The tag holds the Integer that showUserTypeDialog set, and its
                            // string form is parsed back in registerGuest; for example, tag 3
                            // becomes "3" and then 3 again. State and city are sent as their
                            // display text.
                            registerGuest(userTypeInput.getTag().toString(), name.getText().toString(),
                                    mobile.getText().toString(), email.getText().toString(),
                                    password.getText().toString(), referralCodeInput.getText().toString(),
                                    cityInput.getText().toString(), stateInput.getText().toString());
                        }
                    } else {
                        AppUtils.showFieldError(userTypeInput, getString(R.string.select_registration_type));
                    }
                }
            });

            // Cancel only dismisses the form. A new one is built on the next successful OTP
            // verification.
            TextView cancelButton = registrationDialog.findViewById(R.id.tv_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    registrationDialog.dismiss();
                }
            });

            registrationDialog.show();

        } catch (Exception ex) {
            AppLogger.logError(ex);
        }

    }

    /**
     * Sends the form fields, with UserType as a number and a fixed RegistrationType. A tag that is
     * not numeric makes parseInt throw before anything is sent, and the catch logs the exception.
     */
    private void registerGuest(String userType, String name, String mobile, String email,
                               String password, String referralCode, String city, String state) {
        JSONObject requestBody = new JSONObject();
        loadingDialog.show();
        try {
            requestBody.put("UserType", Integer.parseInt(userType));
            requestBody.put("Name", name);
            requestBody.put("Mobile", mobile);
            requestBody.put("Email", email);
            requestBody.put("Password", password);
            requestBody.put("ReferralCode", referralCode);
            requestBody.put("City", city);
            requestBody.put("State", state);
            requestBody.put("RegistrationType", "Android");

            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/RegisterGuestUser",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            UserProfile userProfile = ResponseParser.parseUser(response);
                            // A reply without a profile or token is treated as a rejection, as in
                            // loginUser. Unlike loginUser's handler, the accepted branch stores no
                            // GST number and leaves JCB_USER unset.
                            if ((userProfile == null) || (TextUtils.isEmpty(userProfile.getAuthToken()))) {
                                // Show Toast
                                AppUtils.showToast(getApplicationContext(), getString(R.string.unauthorised_login));
                            } else {
                                PrefsManager.getInstance().putBoolean(PrefsManager.PrefKey.REGISTERED_USER, true);
                                PrefsManager.getInstance().putString(PrefsManager.PrefKey.USER_DETAILS, response);
                                PrefsManager.getInstance().putString(PrefsManager.PrefKey.AUTH_TOKEN, userProfile.getAuthToken());
                                AppLogger.setUserId(userProfile.getUserId());
                                AppLogger.setCrashKey(userProfile.getUserId(), userProfile.getFullName());
                                loadHomePage();

                            }
                            // These run in both branches, so a rejected reply also closes the
                            // registration form after its toast.
                            registrationDialog.dismiss();
                            loadingDialog.hide();

                        }

                        public void handleFailure(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleInfo(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleSessionExpired(String message) {
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }


    /**
     * Mirrors showOtpDialog for the reset flow, using its own set of fields, and adds mobile,
     * password and confirmation inputs. As with the guest dialog, it is built here and shown only
     * by requestForgotOtp's success callback.
     */
    private void showForgotOtpDialog() {
        forgotOtpDialog = new Dialog(this);
        forgotOtpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotOtpDialog.setContentView(R.layout.dialog_forget_password_enter_otp);
        forgotOtpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        forgotOtpDialog.setCancelable(false);
        forgotOtpDialog.setCanceledOnTouchOutside(false);
        TextView cancelView = forgotOtpDialog.findViewById(R.id.tv_cancel);
        forgotResendOtpView = forgotOtpDialog.findViewById(R.id.tv_resend_otp);
        forgotValidateOtpView = forgotOtpDialog.findViewById(R.id.tv_validate_otp);
        forgotOtpMessageView = forgotOtpDialog.findViewById(R.id.tv_otp_message);
        forgotOtpInput = forgotOtpDialog.findViewById(R.id.et_otp);
        final EditText mobileNumberInput = forgotOtpDialog.findViewById(R.id.et_mobile_number);
        // The number is copied only when the dialog is built. Because the dialog is kept until a
        // reset succeeds, a later request for another number still shows the first one here unless
        // it is edited.
        mobileNumberInput.setText(forgotMobileInput.getText().toString().trim());

        // Codes reported through SmsReceiver fill the reset code input, stop its countdown and
        // enable Validate.
        SmsReceiver.setOtpListener(new OtpListener() {

            @Override
            public void onOtpReceived(String otp) {
                forgotOtpInput.setText(otp);
                forgotOtpTimer.cancel();
                forgotOtpMessageView.setText(getString(R.string.submit_otp));
                forgotOtpInput.setEnabled(true);
                forgotValidateOtpView.setEnabled(true);
            }
        });

        forgotOtpTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                forgotOtpMessageView.setText(String.format(getString(R.string.otp_sent), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished), "s"));
            }

            @Override
            public void onFinish() {
                forgotOtpMessageView.setText(getString(R.string.enter_manually));
                forgotOtpInput.setEnabled(true);
                forgotResendOtpView.setEnabled(true);
                forgotValidateOtpView.setEnabled(true);
            }
        }.start();

        // Cancel dismisses the dialog but keeps forgotOtpDialog set. A later forgot-password
        // submit reuses this dialog, and the success callback shows it again with an empty code.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotOtpDialog.dismiss();
            }
        });

        // Clears the code, disables the controls and restarts a 5-second countdown before sending
        // a new OTP request. requestForgotOtp sees the dialog already exists and only posts.
        forgotResendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotOtpInput.setText("");
                forgotOtpInput.setEnabled(false);
                forgotResendOtpView.setEnabled(false);
                forgotValidateOtpView.setEnabled(false);

                forgotOtpTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        forgotOtpMessageView.setText(String.format(getString(R.string.otp_sent), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished), "s"));
                    }

                    @Override
                    public void onFinish() {
                        forgotOtpMessageView.setText(getString(R.string.enter_manually));
                        forgotOtpInput.setEnabled(true);
                        forgotResendOtpView.setEnabled(true);
                        forgotValidateOtpView.setEnabled(true);
                    }
                }.start();
                requestForgotOtp();
            }
        });

        forgotValidateOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code must be present before the rest is checked. Mobile, password and
                // confirmation then follow the same order and rules as the registration form, and
                // the first failure shows one error.
                if (TextUtils.isEmpty(forgotOtpInput.getText().toString().trim())) {
                    AppUtils.showToast(LoginActivity.this, getString(R.string.hint_otp));
                } else {
                    EditText passwordInput = forgotOtpDialog.findViewById(R.id.et_password);
                    EditText confirmPasswordInput = forgotOtpDialog.findViewById(R.id.et_confirm_password);
                      if (TextUtils.isEmpty(mobileNumberInput.getText())) {
                        AppUtils.showFieldError(mobileNumberInput, getString(R.string.enter_mobile));
                    } else if (TextUtils.isEmpty(passwordInput.getText())) {
                        AppUtils.showFieldError(passwordInput, getString(R.string.enter_password));
                    }
                    else if (!TextUtils.isEmpty(passwordInput.getText()) && passwordInput.getText().toString().trim().length() < 8) {
                        AppUtils.showFieldError(passwordInput, getString(R.string.invalid_password_length));
                    } else if (!TextUtils.isEmpty(passwordInput.getText()) && !AppUtils.isValidPassword(passwordInput.getText().toString().trim())) {
                        AppUtils.showFieldError(passwordInput, getString(R.string.invalid_password_length));
                    } else if (TextUtils.isEmpty(confirmPasswordInput.getText())) {
                        AppUtils.showFieldError(confirmPasswordInput, getString(R.string.enter_confirm_password));
                    } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                        AppUtils.showFieldError(confirmPasswordInput, getString(R.string.password_confirm_password_not_matched));
                    }
                    else {
                        // The mobile number and OTP are sent as typed, without trimming. The
                        // countdown is stopped so it cannot re-enable the controls while the reset
                        // is pending.
                        resetPassword(mobileNumberInput.getText().toString(), forgotOtpInput.getText().toString(),
                                passwordInput.getText().toString());
                        if (forgotOtpTimer != null) {
                            forgotOtpTimer.cancel();
                        }
                    }

                }
            }
        });

    }


    /**
     * Shows the loading dialog and builds the reset OTP dialog on first use, then posts the
     * trimmed number from the forgot-password input. Resend also calls this, when both dialogs
     * already exist.
     */
    private void requestForgotOtp() {
        loadingDialog.show();
        if (forgotOtpDialog == null) {
            showForgotOtpDialog();
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Mobile", forgotMobileInput.
                    getText().toString().trim());
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/SendOTP",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            // The number-entry dialog closes only after the server has accepted
                            // the request, so a failure leaves it open for correction. The OTP
                            // dialog is shown and cleared only when it is not already showing,
                            // which skips this step during a resend.
                            forgotPasswordDialog.dismiss();
                            if (forgotOtpDialog != null && !forgotOtpDialog.isShowing()) {
                                forgotOtpDialog.show();
                                forgotOtpInput.setText("");
                            }
                            loadingDialog.hide();

                        }

                        public void handleFailure(String message) {
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleInfo(String message) {
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleSessionExpired(String message) {
                            SessionManager session = SessionManager.getInstance(LoginActivity.this);
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Posts the number, the code and the new password. On a success reply the reset dialog is
     * dropped and the reply's status message is shown as a toast.
     */
    private void resetPassword(String mobileNumber, String otp, String password) {
        loadingDialog.show();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Mobile", mobileNumber);
            requestBody.put("OTP", otp);
            requestBody.put("Password", password);
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/ForgotPasswordWithOTP",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        // Nulling forgotOtpDialog makes the next forgot-password flow build a new
                        // dialog with a fresh countdown. The toast text is the status message of the
                        // parsed Contact.
                        public void handleResponse(String response) {
                            forgotOtpDialog.dismiss();
                            forgotOtpDialog = null;
                            Contact contact = ResponseParser.parseResponse(response);
                            AppUtils.showToast(LoginActivity.this, contact.getStatusMessage());
                            SmsReceiver.clearOtpListener();
                            // Cancelled after the dialog is gone, so a countdown still running
                            // cannot update its views.
                            forgotOtpTimer.cancel();
                            loadingDialog.hide();
                        }

                        public void handleFailure(String message) {
                            forgotOtpInput.setText("");
                            // The dialog is dismissed but not nulled. Tapping the link and
                            // submitting again reuses it, with the code cleared.
                            forgotOtpDialog.dismiss();
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleInfo(String message) {
                            forgotOtpInput.setText("");
                            forgotOtpDialog.dismiss();
                            AppUtils.showToast(LoginActivity.this, message);
                            loadingDialog.hide();
                        }

                        public void handleSessionExpired(String message) {
                            SessionManager session = SessionManager.getInstance(LoginActivity.this);
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * The list is built from the userTypes field. A choice puts getUserType() in the text and the
     * getUserTypeId() value in the tag as an Integer, which is later sent as UserType.
     */
    private void showUserTypeDialog(List<ModelYear> userTypes) {
        try {
            final Dialog dialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_state_city, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_registration_type));
            // Reuses the state and city list layout, with its title replaced for user types.
            ListView items = view.findViewById(R.id.lv_items);
            final UserTypeAdapter adapter = new UserTypeAdapter(this, this.userTypes);
            adapter.notifyDataSetChanged();
            items.setAdapter(adapter);
            items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position maps to an item through the adapter. The name goes into the
                    // text and the id into the tag, which the register button reads.
                    ModelYear modelYear = adapter.getUserTypeAt(position);
                    int userType = modelYear.getUserTypeId();
                    userTypeInput.setText(modelYear.getUserType());
                    userTypeInput.setTag(userType);
                    dialog.dismiss();

                }
            });

            dialog.setContentView(view);
            dialog.show();
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

    /**
     * Posts an empty body. A success reply replaces userTypes whole without opening the picker, so
     * the user-type field opens it on the next tap.
     */
    private void fetchUserTypes() {
        loadingDialog.show();
        JSONObject requestBody = new JSONObject();
        try {
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/GetAllUserType",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            userTypes = ResponseParser.parseUserTypes(response);
                            loadingDialog.hide();
                        }

                        public void handleFailure(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleInfo(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleSessionExpired(String message) {
                            // Built from App's stored activity rather than this one, which
                            // onResume keeps pointing here while the login screen is in front.
                            SessionManager session = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }


    /**
     * Posts an empty body. A success reply replaces states whole, so the next tap on the state
     * field opens the picker.
     */
    private void fetchStates() {
        loadingDialog.show();
        JSONObject requestBody = new JSONObject();
        try {
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/ShowLanguageWiseStateAll",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            states = ResponseParser.parseStates(response);
                            loadingDialog.hide();
                        }

                        public void handleFailure(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleInfo(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleSessionExpired(String message) {
                            SessionManager session = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }


    private void fetchCities(String state) {
        // A blank state name is ignored; a null one is still sent
        if (state != null && state.trim().equalsIgnoreCase("")) {
            return;
        }
        loadingDialog.show();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("state", state);
            ApiClient.getInstance().sendRequest(HttpMethod.POST,
                    "https://api.parts-shop.example/ECom_API_V2/Service1.svc/ShowLanguageStateWiseCityAll",
                    requestBody, new ResponseListener() {
                        @Override
                        public void onSessionExpired(Object response) {
                            handleSessionExpired((String) response);

                        }

                        @Override
                        public void onInfo(Object response) {
                            handleInfo((String) response);
                        }

                        @Override
                        public void onFailure(Object error) {
                            handleFailure((String) error);
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((String) response);
                        }

                        // Replaces cities and opens the picker at once. Both choosing a state and
                        // tapping an empty city field therefore lead straight to the city list.
                        public void handleResponse(String response) {
                            cities = ResponseParser.parseCities(response);
                            showCityDialog();
                            loadingDialog.hide();
                        }

                        public void handleFailure(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleInfo(String message) {
                            loadingDialog.hide();
                            AppUtils.showToast(LoginActivity.this, message);
                        }

                        public void handleSessionExpired(String message) {
                            SessionManager session = SessionManager.getInstance(App.getInstance().getActivity());
                            if (!session.isShowing()) {
                                session.show();
                            }
                        }

                    }, true);
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }


    }

    /**
     * Builds a new picker over the current states list on each call. Choosing a state sets its
     * text and fetches that state's cities, whose success opens the city picker, so state and city
     * are chosen in one sequence.
     */
    private void showStateDialog() {

        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_state_city, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_state));
        ListView items = view.findViewById(R.id.lv_items);
        final StateAdapter adapter = new StateAdapter(this, states);
        adapter.notifyDataSetChanged();
        items.setAdapter(adapter);
        items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Marker state = adapter.getItemAt(position);
                stateInput.setText(state.getText());
                dialog.dismiss();
                fetchCities(state.getText());

            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows the current cities list, and choosing one puts its label into the city field. It is
     * opened both by a tap on the city field and by fetchCities' success.
     */
    private void showCityDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_state_city, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.select_city));
            ListView items = view.findViewById(R.id.lv_items);
            final RegionAdapter adapter = new RegionAdapter(this, cities);
            adapter.notifyDataSetChanged();
            items.setAdapter(adapter);
            items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Stock stock = adapter.getRegionAt(position);
                    cityInput.setText(stock.getLabel());
                    dialog.dismiss();

                }
            });

            dialog.setContentView(view);
            dialog.show();
        } catch (Exception ex) {
            AppLogger.logError(ex);
        }
    }

}
