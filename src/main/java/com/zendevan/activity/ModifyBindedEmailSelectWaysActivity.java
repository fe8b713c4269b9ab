/*
 * Lets the user choose how to verify before changing the bound email: through the bound phone or
 * through the bound email. Both values come from the User passed as the Serializable "userInfo"
 * extra. Each row shows its account masked and, when tapped, starts the matching verification
 * screen with the unmasked value as an extra.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevan.AppConfig;
import com.zendevan.EmailUtils;
import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.model.User;

/**
 * 修改绑定邮箱 - 选择验证方式
 */
public class ModifyBindedEmailSelectWaysActivity extends ImmersiveActivity {

    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_binded_email_belongto_uc2345);

        View content = findViewById(R.id.ll_content);
        content.setBackgroundColor(AppConfig.getInstance().getBackgroundColor());

        // Read once here and captured by both click listeners, which is why it is final. A missing
        // extra would fail at the first getPhone call.
        final User user = (User) getIntent().getSerializableExtra("userInfo");
        LinearLayout singleEmailLayout = (LinearLayout) findViewById(R.id.llSingleEmail);
        LinearLayout bothLayout = (LinearLayout) findViewById(R.id.llBoth);

        // title bar
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("选择验证方式");

        RelativeLayout modifyPhoneLayout;
        RelativeLayout modifyEmailLayout;

        // Always hides the single-email layout and shows the two-option one, so both rows are
        // offered whatever the User holds.
        singleEmailLayout.setVisibility(View.GONE);
        bothLayout.setVisibility(View.VISIBLE);

        modifyPhoneLayout = (RelativeLayout) findViewById(R.id.btnModifyBindedByPhone);
        TextView phoneTv = (TextView) findViewById(R.id.tvPhone);
        phoneTv.setText("手机  " + EmailUtils.maskAccount(user.getPhone()));
        modifyPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ModifyBindedEmailSelectWaysActivity.this,
                        ModifyBindedEmailByPhoneActivity.class);
                // Passes the raw number under "extra_mobile", the key
                // ModifyBindedEmailByPhoneActivity reads; the masked text is only for display.
                i.putExtra("extra_mobile", user.getPhone());
                startActivity(i);
            }
        });

        modifyEmailLayout = (RelativeLayout) findViewById(R.id.btnModifyBindedByEmail);
        TextView emailTv = (TextView) findViewById(R.id.tvEmail);
        emailTv.setText("邮箱  " + EmailUtils.maskAccount(user.getEmail()));
        modifyEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ModifyBindedEmailSelectWaysActivity.this,
                        ModifyBindedEmailByEmailActivity.class);
                // Raw email under "extra_email". This screen stays open underneath, so back
                // returns to the choice.
                i.putExtra("extra_email", user.getEmail());
                startActivity(i);
            }
        });

    }

}
