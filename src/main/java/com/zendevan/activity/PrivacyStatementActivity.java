/*
 * Shows a text statement read from the app's assets under a title bar. The title comes from the
 * intent's "title" extra and falls back to the user agreement string. loadStatement then maps that
 * title to an asset file, so only titles equal to the privacy statement or user agreement resource
 * strings load any text. Reading uses the AppConfig application context and UTF-8 decoding, and an
 * IOException only leaves the text view as it was.
 */
package com.zendevan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendevan.ImmersiveActivity;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyStatementActivity extends ImmersiveActivity {
    private TextView contentText;
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol_belongto_uc2345);
        initViews();
        findViewById(R.id.ll_content).setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
    }

    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        contentText = (TextView) findViewById(R.id.tv_protocol);
        // A missing intent and an empty extra both fall back to the user agreement, which makes
        // loadStatement open userprotocol.txt.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            titleBar.setTitle(getResources().getString(R.string.user_agreement));
            loadStatement(AppConfig.getInstance().getAppContext(), getResources().getString(R.string.user_agreement));
        } else {
            String title = getIntent().getStringExtra("title");
            titleBar.setTitle(title);
            loadStatement(AppConfig.getInstance().getAppContext(), title);
        }
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 加载用户协议或者隐私声明的文本
     *
     * @param context 上下文环境
     * @param title   标题 隐私声明或用户协议
     */
    private void loadStatement(Context context, String title) {
        // A null context or an empty title returns before any asset is opened, leaving the text
        // view unchanged.
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }

        InputStream is = null;
        InputStreamReader reader = null;
        try {
            if (TextUtils.equals(title, getResources().getString(R.string.user_privacy_statement))) {
                is = context.getAssets().open("privacystatement.txt");//隐私声明
            }else if(TextUtils.equals(title, getResources().getString(R.string.user_agreement))){
                is = context.getAssets().open("userprotocol.txt");//用户协议
            }
            // A title that matches neither resource string leaves is null, so nothing is read and
            // the view keeps its current text.
            if (is == null) {
                return;
            }
            reader = new InputStreamReader(is, "utf-8");
            // The buffer length is the stream's available() byte count, and read calls repeat
            // until the end of the text; only the chars read are shown (UTF-8 text has fewer chars than bytes).
            int len = is.available();
            char[] buf = new char[len];
            StringBuilder sb = new StringBuilder();
            int read;
            // For example, an asset holding 3 Chinese characters is 9 bytes in UTF-8: buf gets 9
            // chars, the first read returns 3 and appends them, and the next read returns -1,
            // which ends the loop.
            while ((read = reader.read(buf, 0, len)) > 0) {
                sb.append(buf, 0, read);
            }
            String statement = sb.toString();
            contentText.setText(statement);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally so they are released whether reading succeeded or
            // threw; a failure while closing is only printed.
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
