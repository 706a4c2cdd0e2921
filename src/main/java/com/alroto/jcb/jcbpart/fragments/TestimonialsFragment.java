/*
 * Fetches every testimonial for the signed-in user and lists them vertically. onCreateView
 * inflates the layout, finds the list and starts the request. The layout manager and adapter are
 * attached only when the reply arrives, so the list stays empty until then. The host must be
 * MainActivity, because the user id is read from its profile. Info and failure replies hide the
 * dialog and toast the message, and session expiry opens the shared session dialog.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.adapter.TestimonialAdapter;
import com.alroto.jcb.jcbpart.modal.App;
import com.alroto.jcb.jcbpart.modal.Booking;
import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.network.HttpMethod;
import com.alroto.jcb.jcbpart.network.ResponseListener;
import com.alroto.jcb.jcbpart.util.AppLogger;
import com.alroto.jcb.jcbpart.util.AppUtils;
import com.alroto.jcb.jcbpart.json.ResponseParser;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

public class TestimonialsFragment extends Fragment {

    /**
     * Assigned in onCreateView and filled later by handleSuccess.
     */
    RecyclerView recyclerView;
    View rootView   =   null;
    LoadingDialog progressDialog    =   null;
    TestimonialAdapter adapter  =   null;

    public TestimonialsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView    =   inflater.inflate(R.layout.fragment_testimonials, container, false);
        recyclerView    =   rootView.findViewById(R.id.rcvTestimonials);
        loadTestimonials();
        return rootView;
    }

    private void loadTestimonials() {
        // The dialog is created on each load here, not in onCreateView.
        progressDialog  =   new LoadingDialog(getActivity());
        progressDialog.showLoading();
        JSONObject requestObject    =   new JSONObject();
        try {
            // Casts the host to MainActivity to read the user id. With any other host the cast
            // throws, and the catch below logs the exception.
            requestObject.put("UserID", ((MainActivity) getActivity()).getUserProfile().getUserId());
            ApiClient.getInstance().sendRequest(HttpMethod.POST, "https://parts.example/eCom_API_V2/Service1.svc/GetAllTestimonials", requestObject, new ResponseListener() {
                @Override
                public void onSessionExpired(Object object) {
                    String receivedJson = (String) object;
                    showSessionDialog(receivedJson);
                }

                @Override
                public void onInfo(Object object) {
                    String message  = (String)object;
                    handleInfo(message);
                }

                @Override
                public void onFailure(Object object) {
                    String message  = (String)object;
                    handleFailure(message);
                }

                @Override
                public void onSuccess(Object object) {
                    String message    = (String)object;
                    handleSuccess(message);
                }

                public void handleSuccess(String receivedJson) {
                    // The parser returns Booking items, and TestimonialAdapter renders them as the
                    // testimonial rows.
                    List<Booking>  media   =  ResponseParser.parseMediaItems(receivedJson);
                    adapter =   new TestimonialAdapter(getActivity(), media);

                    // The vertical layout manager is attached before the adapter on each
                    // successful load.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                    progressDialog.hideLoading();
                }

                public void handleInfo(String message) {
                    progressDialog.hideLoading();
                    AppUtils.showToast(getActivity(), message);
                }

                public void handleFailure(String message) {
                    progressDialog.hideLoading();
                    AppUtils.showToast(getActivity(), message);
                }

                public void showSessionDialog(String sessionMessage) {
                    SessionManager manager = SessionManager.getInstance(App.getInstance().getActivity());
                    if(!manager.isShowing())
                        manager.show();
                }
            }, true);
        } catch(Exception e) {
            // Exceptions from building or sending the request are only logged.
            AppLogger.logError(e);
        } finally {
            requestObject   =   null;
        }
    }

}
