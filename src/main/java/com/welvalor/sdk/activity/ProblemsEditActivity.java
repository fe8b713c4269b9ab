/*
 * Screen where the user writes feedback for one problem type and submits it. The launch extras
 * give the type id, memo and origin; onCommit adds the memo and origin to the form bundle before
 * calling FeedbackApi with key 0x4002. The edit form and a success layout are never shown
 * together; success shows the latter for two seconds and then leaves, either to a configured
 * follow-up screen or by finishing. Image picking is handed to the form's pick action, and the
 * chosen attachments come back through onActivityResult.
 */
package com.welvalor.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvalor.sdk.R;
import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.base.BaseActivity2;
import com.welvalor.sdk.feedback.Attachment;
import com.welvalor.sdk.feedback.BaseResponse;
import com.welvalor.sdk.feedback2.FeedbackApi;
import com.welvalor.sdk.feedback2.FeedbackCallback;
import com.welvalor.sdk.widget.EditFeedbackView;

import java.util.ArrayList;

public class ProblemsEditActivity extends BaseActivity2 implements EditFeedbackView.EditFeedbackCallback {

    private EditFeedbackView editView;
    private View successLayout;
    private int problemTypeId;
    private String memo;
    private String from;

    /**
     * Exactly one of the two layouts is visible at a time.
     */
    private void setEditVisible(boolean visible) {
        editView.setVisibility(visible ? View.VISIBLE : View.GONE);
        successLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16385 is the request code passed in onOpenImagePicker; the picked list is read from
        // select_result, the extra name ImageSelectActivity uses for its result.
        if (resultCode==RESULT_OK&&requestCode==16385){
            if(data!=null&&editView!=null){
                ArrayList<Attachment> files = data.getParcelableArrayListExtra("select_result");
                editView.setSelectedImages(files);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_problems_edit);
        if (FeedbackConfig.getInstance().isTranslucentStatusBar()) {
            applyTranslucentStatusBar();
            setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
            setStatusBarDarkMode(FeedbackConfig.getInstance().isDarkMode());
        }
        readIntent();
        initViews(savedInstanceState);
        // The views are looked up in initViews, so this has to come after it.
        setEditVisible(true);
    }

    protected void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, the same id the problem list gives its
            // "other" entry.
            problemTypeId = intent.getIntExtra("extra_problem_type_id", 0);
            from=intent.getStringExtra("extra_from");
            memo=intent.getStringExtra("extra_memo");
        }
    }

    protected void initViews(Bundle bundle) {
        findViewById(R.id.feedback_top_title_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editView = (EditFeedbackView) findViewById(R.id.feedback_problem_edit_layout);
        successLayout = findViewById(R.id.feedback_problem_success_layout);
        editView.setSeeMoreViewVisibility(View.GONE);
        editView.setEditFeedbackCallback(this);
        editView.setFromProblemsAction(true);

    }

    /**
     * Runs after a successful submit: with no redirect intent configured the screen just finishes;
     * otherwise it starts that intent and broadcasts action_finish_all_feedback_activity, and if
     * starting throws it finishes instead.
     */
    private Runnable finishRunnable=new Runnable() {
        @Override
        public void run() {
            Intent intent = FeedbackConfig.getInstance().getCommitSuccessDirectIntent();
            if (intent == null) {
                finish();
                return;
            }
            try{
                startActivity(intent);
                sendBroadcast(new Intent("action_finish_all_feedback_activity"));
            }catch (Exception e){
                finish();
            }
        }
    };

    @Override
    public void onOpenImagePicker(ImagePickAction pickAction) {
        if (pickAction!=null){
            pickAction.startForResult(this,16385);
        }
    }

    @Override
    public void onCommit(Bundle bundle) {
        if (bundle!=null){
            // memo and from are added only when the launch intent supplied them, so absent extras
            // leave no keys in the bundle.
            if(memo!=null){
                bundle.putString("feedback_memo", memo);
            }
            if(from!=null){
                bundle.putString("feedback_from",from);
            }
            FeedbackApi.submitFeedbackWithType(this, 0x4002, problemTypeId, bundle, new FeedbackCallback() {
              @Override
              public void onResult(long key, String jsonRes) {
                // Results are matched by the 0x4002 key given to submitFeedbackWithType; other keys are
                // ignored.
                if (0x4002 == key) {
                  BaseResponse baseResponse = BaseResponse.parse(jsonRes);
                  // A null or unsuccessful parse counts as failure and returns the user to the
                  // form with a toast.
                  if (baseResponse != null && baseResponse.isSuccess()) {
                    setEditVisible(false);
                    // The success layout stays up for 2000 ms before finishRunnable runs.
                    postDelayed(finishRunnable, 2000L);
                  } else {
                    showToast(getString(R.string.feedback_commit_problem_failed_tips));
                    setEditVisible(true);
                  }
                }
              }

              @Override
              public void onError(long key, Throwable error) {
                // A request error is handled the same way as an unsuccessful response.
                if (0x4002 == key) {
                  showToast(getString(R.string.feedback_commit_problem_failed_tips));
                  setEditVisible(true);
                }
              }
            });
        }
    }
}
