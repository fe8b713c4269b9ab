/*
 * Activity with no content that finishes itself as soon as it is created.
 */
package com.torvivik.activity;

import android.os.Bundle;

import com.torvivik.base.BaseActivity;

public class PddBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
