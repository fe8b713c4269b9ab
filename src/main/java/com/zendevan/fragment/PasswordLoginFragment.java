/*
 * A login tab fragment. It inflates the shared tab layout, labels the tab button with the login
 * string, and opens LoginByPhoneActivity when the button is tapped.
 */
package com.zendevan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendevan.R;
import com.zendevan.activity.LoginByPhoneActivity;

/** The password tab: opens the login with account and password. */
public class PasswordLoginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_tab_belongto_uc2345, container, false);
        Button button = (Button) view.findViewById(R.id.btn_login_tab);
        button.setText(R.string.login_in);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no extras, unlike the SMS tab, which adds type "login".
                startActivity(new Intent(getActivity(), LoginByPhoneActivity.class));
            }
        });
        return view;
    }
}
