/*
 * Shows the signed-in user's profile as read-only text. onCreateView inflates the layout, and
 * showProfile then fills its text views from the UserProfile held by MainActivity. One shared
 * instance is handed out by getInstance. The profile is read again each time the view is created,
 * so the screen shows whatever MainActivity holds at that moment. Empty text fields show "--"
 * instead of a blank.
 */
package com.alroto.jcb.jcbpart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.modal.UserProfile;

public class AccountInfoFragment extends Fragment {

    private static String TAG = AccountInfoFragment.class.getSimpleName();


   private static AccountInfoFragment  instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccountInfoFragment getInstance() {
      if (instance==null) {
          instance = new AccountInfoFragment();
      }
        return instance;
    }

    View rootView  = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_accountinfo, container, false);
        // Must run after inflation, because showProfile looks up its text views inside rootView.
        showProfile();
        return rootView;
    }

    private void showProfile() {
        // Casts the host to MainActivity, so the fragment works only when that activity hosts it.
        UserProfile user = ((MainActivity) getActivity()).getUserProfile();

        TextView tvUserID = (TextView)rootView.findViewById(R.id.tv_user_id);
        TextView tvUserName=  (TextView)rootView.findViewById(R.id.tv_user_name);
        TextView tvRole=  (TextView)rootView.findViewById(R.id.tv_user_type);
        TextView tvCompany  =  (TextView)rootView.findViewById(R.id.tv_user_company);
        TextView tvEmail=  (TextView)rootView.findViewById(R.id.tv_user_email);
        TextView tvLocation  =  (TextView)rootView.findViewById(R.id.tv_user_location);
        TextView tvPhone  =  (TextView)rootView.findViewById(R.id.tv_user_phone);
        TextView tvTaxID  =  (TextView)rootView.findViewById(R.id.tv_gst_number);
        // With no profile, the views keep whatever text the layout gives them.
        if (user!=null){

            // TextUtils.isEmpty treats null and "" alike, so either one becomes "--".
            String name= (!TextUtils.isEmpty(user.getFullName())) ? user.getFullName() : "--";
            String role=  (!TextUtils.isEmpty(user.getRoleName())) ? user.getRoleName() : "--";
            String company =  (!TextUtils.isEmpty(user.getCompany())) ? user.getCompany() : "--";
            String mobile = (!TextUtils.isEmpty(user.getMobile())) ? user.getMobile() : "--";
            String emailId = (!TextUtils.isEmpty(user.getEmail())) ? user.getEmail() : "--";
            String tax= (!TextUtils.isEmpty(user.getGstNo())) ? user.getGstNo() : "--";
            // Builds "City, State". For example, city "Pune" and state "Maharashtra" give "Pune,
            // Maharashtra". When both are empty, the location field is set to an empty string
            // rather than "--".
            StringBuilder location = new StringBuilder("");
            if (!TextUtils.isEmpty(user.getCity())) {
                location.append(user.getCity());
            }
            if (!TextUtils.isEmpty(user.getState())) {
                location.append(", ");
                location.append(user.getState());
            }

            // String.valueOf turns the id into text, so the "--" fallback does not apply to it.
            tvUserID.setText(String.valueOf(user.getUserId()));
            tvUserName.setText(name);
            tvRole.setText(role);
            tvCompany.setText(company);
            tvLocation.setText(location.toString());
            tvPhone.setText(mobile);
            tvEmail.setText(emailId);
            tvTaxID.setText(tax);
        }
    }
}
