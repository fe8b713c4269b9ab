/*
 * First step of changing the bound phone. It shows the current number from the "phone" extra in
 * masked form, and the change button opens ModifyBindedPhoneStep2Activity with the same raw number
 * under "phone". This screen sends no network request itself.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendevan.AppConfig;
import com.zendevan.EmailUtils;
import com.zendevan.ImmersiveActivity;
import com.zendevan.PreferenceStore;
import com.zendevan.R;
import com.zendevan.TitleBarView;

/**
 * 修改绑定手机号
 */
public class ModifyBindedPhoneActivity extends ImmersiveActivity {

    private TextView phoneText;
    private Button changeButton;
    String cookie;
    private String phone;
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_binded_phone_step1_belongto_uc2345);
        View ll = findViewById(R.id.ll_content);
        ll.setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
        // The cookie is read here, but no request on this screen uses it.
        cookie = PreferenceStore.getString(getApplication(), "Cookie");

        // Must be set before initViews runs, because initViews masks it into the label.
        phone = getIntent().getStringExtra("phone");
        initViews();
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changeButton.setBackgroundDrawable(
                createButtonDrawable(AppConfig.getInstance().getButtonNormalColor(),
                        AppConfig.getInstance().getButtonPressedColor()));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ModifyBindedPhoneActivity.this,
                        ModifyBindedPhoneStep2Activity.class);
                // Uses the same key as the one read above, so the number passes unchanged to step
                // 2.
                i.putExtra("phone", phone);
                startActivity(i);
            }
        });
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.tvPhone);
        phoneText.setText("已绑定手机：" + EmailUtils.maskAccount(phone));
        changeButton = (Button) findViewById(R.id.btnChange);
        changeButton.setText("更改手机号");
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("手机号");
        titleBar.setBtnRightVisibility(View.GONE);
    }
}
