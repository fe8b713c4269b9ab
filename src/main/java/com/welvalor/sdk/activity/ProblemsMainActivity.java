/*
 * Lists feedback problem types and opens the edit screen for the tapped one. On create it shows
 * the cached type list at once, then requests a fresh one; a successful response replaces both the
 * display and the cache, and a request error falls back to the cache. Every list shown ends with
 * an extra "other" entry of id 0. The memo and origin extras are passed on to the edit screen
 * unchanged.
 */
package com.welvalor.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.base.BaseActivity2;
import com.welvalor.sdk.feedback.AppInfo;
import com.welvalor.sdk.feedback.FeedbackList;
import com.welvalor.sdk.feedback2.FeedbackApi;
import com.welvalor.sdk.feedback2.FeedbackCallback;
import com.welvalor.sdk.adapter.ProblemTypeAdapter;
import com.welvalor.sdk.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表
 */
public class ProblemsMainActivity extends BaseActivity2 {

  private ListView listView;
  private ProblemTypeAdapter typeAdapter;
  private String from;
  private String memo;

  private void readIntent() {
    // The adapter is made here, before initViews binds it to the list view.
    typeAdapter = new ProblemTypeAdapter(this, null);
    Intent intent = getIntent();
    if (intent != null) {
      from = intent.getStringExtra("extra_from");
      memo = intent.getStringExtra("extra_memo");
    }
  }

  private void openEditActivity(int ptId) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("extra_problem_type_id", ptId);
      intent.putExtra("extra_memo", memo);
      intent.putExtra("extra_from", from);
      intent.setClass(this, ProblemsEditActivity.class);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initViews(Bundle bundle) {
    findViewById(R.id.feedback_top_title_main).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    findViewById(R.id.feedback_top_title_mine).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openMineActivity();
      }
    });
    listView = (ListView) findViewById(R.id.feedback_problem_type_listview);
    listView.setAdapter(typeAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
          Object object = adapterView.getItemAtPosition(position);
          // Rows that are not AppInfo are ignored; the row's id becomes extra_problem_type_id for
          // the edit screen.
          if (object != null && object instanceof AppInfo) {
            int ptId = ((AppInfo) object).getId();
            openEditActivity(ptId);

          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void showTypes(List<AppInfo> list) {
    // A null list becomes empty, so with no data the screen still offers the "other" entry alone;
    // that entry is appended to the given list itself.
    if (list == null) {
      list = new ArrayList<>();
    }
    AppInfo appInfo = new AppInfo();
    appInfo.setName(getString(R.string.feedback_problem_other_type));
    appInfo.setId(0);
    list.add(appInfo);
    typeAdapter.setProblemTypes(list);
  }

  /**
   * 加载本地缓存
   */
  private void loadTypesFromCache() {
    // Reads the raw JSON last stored by loadTypesFromNetwork; a missing or unsuccessful cache
    // shows only the "other" entry.
    String cache = SpUtils.getString(this, "sp_feedback_types_key", null);
    FeedbackList feedbackList = FeedbackList.fromJson(cache);

    if (feedbackList != null && feedbackList.isSuccess()) {
      List<AppInfo> list = feedbackList.getList();
      showTypes(list);
    } else {
      showTypes((List<AppInfo>) null);
    }
  }

  private void openMineActivity() {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClass(this, ProblemsMineActivity.class);
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取网络数据
   */
  private void loadTypesFromNetwork() {
    FeedbackApi.getProblemTypeList(this, 0x3001, new FeedbackCallback() {
      @Override
      public void onResult(long key, String jsonRes) {
        if (0x3001 == key) {
          FeedbackList feedbackList = FeedbackList.fromJson(jsonRes);
          // Only a successful response is cached, as the raw JSON string; an unsuccessful one
          // shows just the "other" entry and keeps the old cache.
          if (feedbackList != null && feedbackList.isSuccess()) {
            List<AppInfo> list = feedbackList.getList();
            showTypes(list);
            SpUtils.putString(ProblemsMainActivity.this, "sp_feedback_types_key", jsonRes);
          } else {
            showTypes((List<AppInfo>) null);
          }
        }
      }

      @Override
      public void onError(long key, Throwable error) {
        // Only a request error falls back to the cache, which onCreate has already shown once, so
        // this draws it again.
        if (0x3001 == key) {
          loadTypesFromCache();
        }
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_activity_problems_main);
    if (FeedbackConfig.getInstance().isTranslucentStatusBar()) {
      applyTranslucentStatusBar();
      setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
      setStatusBarDarkMode(FeedbackConfig.getInstance().isDarkMode());
    }
    readIntent();

    initViews(savedInstanceState);
    // Showing the cache first gives an immediate list, and the network result overwrites it when
    // it arrives.
    loadTypesFromCache();
    loadTypesFromNetwork();
  }


}
