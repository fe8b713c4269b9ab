/*
 * Inflates the same tab layout as the password tab but keeps the button text from the layout. On a
 * tap it starts LoginOrRegByMsgStep1Activity with the extra "type" set to "login".
 */
package com.zendevan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendevan.R;
import com.zendevan.activity.LoginOrRegByMsgStep1Activity;

/** The SMS-code tab: opens the SMS login (phone, then code). */
public class PhoneLoginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_tab_belongto_uc2345, container, false);
        view.findViewById(R.id.btn_login_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getActivity() as the Intent's context, so the tap assumes the fragment is
                // still attached.
                startActivity(new Intent(getActivity(), LoginOrRegByMsgStep1Activity.class).putExtra("type", "login"));
            }
        });
        return view;
    }
}
