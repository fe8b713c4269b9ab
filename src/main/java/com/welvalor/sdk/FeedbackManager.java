/*
 * Static entry points for the feedback SDK. initFeedbackManager can hand OkGo a client from
 * OkHttpClientProvider with retries off. The two enter methods first check FeedbackConfig and then
 * start FeedbackMainActivity or ProblemsMainActivity. The app id and key must be provided before
 * either screen opens, and a pass id is also required for the problem screen. DEBUG controls
 * whether a failed check throws or is silently ignored.
 */
package com.welvalor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvalor.sdk.activity.FeedbackMainActivity;
import com.welvalor.sdk.activity.ProblemsMainActivity;
import com.welvalor.sdk.base.OkHttpClientProvider;
import com.lzy.okgo.OkGo;

import okhttp3.OkHttpClient;

public class FeedbackManager {

    public static final int TYPE_FEEDBACK = 0;

    public static final int TYPE_PROBLEM = 1;

    /**
     * When true, a missing application, app key or pass id throws a RuntimeException instead of
     * returning quietly.
     */
    public static boolean DEBUG = false;

    public static void setDebugMode(boolean debug){
        DEBUG = debug;
    }

    /**
     * A null application aborts the call. OkGo is only configured when needOkGoInit is true, so
     * callers that set up OkGo themselves can pass false.
     */
    public static void initFeedbackManager(Application context, boolean needOkGoInit){
        if(null == context){
            if(DEBUG) throw new RuntimeException("init feedback manager error! param application should not be null!");
            return;
        }
        if (needOkGoInit){
            OkHttpClient client = OkHttpClientProvider.getClient();
            OkGo.getInstance()
                    .init(context)                            //必须调用初始化
                    .setOkHttpClient(client)//建议设置OkHttpClient，不设置将使用默认的
                    .setRetryCount(0);                              //全局的重试次数
        }
    }

    /**
     *
     * @param context ：应用的上下文
     */
    public static void enterFeedbackActivity(Context context, String from, String memo){
        // Validates the shared config before building the intent; without an app id and key
        // nothing is started.
        FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();
        if(!feedbackConfig.isAppKeyProvided()){
            if(DEBUG) throw new RuntimeException("have you provided appid or secretkey? It's necessary!");
            return;
        }
        try {
            Intent intent = new Intent(context, FeedbackMainActivity.class);
            // Needed because context may be a non-Activity context, and starting an activity from
            // one requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras are added only when non-empty, so the target activity reads null for blank
            // values.
            if(!TextUtils.isEmpty(from)){
                intent.putExtra("extra_from", from);
            }
            if(!TextUtils.isEmpty(memo)){
                intent.putExtra("extra_memo", memo);
            }
            // Any failure while starting the activity is caught and printed, so the caller never
            // sees an exception from here.
            context.startActivity(intent);
        } catch (Exception e){e.printStackTrace();}
    }

    public static void enterProblemActivity(Context context, String from, String memo){
        FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();
        if(!feedbackConfig.isAppKeyProvided()){
            if(DEBUG) throw new RuntimeException("have you provided appid or secretkey? It's necessary!");
            return;
        }
        // The problem screen needs a pass id in addition to the app key; set it with providePassId
        // first.
        if(TextUtils.isEmpty(feedbackConfig.getPassId())){
            if(DEBUG) throw new RuntimeException("have you provided your passid? It's necessary!");
            return;
        }
        try {
            Intent intent = new Intent(context, ProblemsMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(!TextUtils.isEmpty(from)){
                intent.putExtra("extra_from", from);
            }
            if(!TextUtils.isEmpty(memo)){
                intent.putExtra("extra_memo", memo);
            }
            context.startActivity(intent);
        } catch(Exception e){e.printStackTrace();}
    }

}
