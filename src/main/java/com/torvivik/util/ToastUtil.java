/*
 * Shows toasts from any thread through one static Toast that each call reuses, so a new message
 * replaces the current one instead of queuing behind it. Calls made off the main thread are posted
 * to a Handler on the main looper. As a result, showToast, the shared toast and the hide task run
 * only on the main thread.
 */
package com.torvivik.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvivik.os.ActivityTracker;

public class ToastUtil {

    /**
     * Shared by every call. The hide task sets it to null, so the next show creates a new Toast.
     */
    private static Toast toast = null;
    /**
     * Bound to the main looper when the class loads. It carries both the posted shows and the
     * delayed hide task.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cancels the shared toast and drops the reference. It does nothing if the toast is already
     * gone.
     */
    private static  Runnable  hideToastTask = new Runnable() {
        @Override
        public void run() {
            if(null != toast){
                toast.cancel();
                toast = null;
            }
        }
    };

    /**
     * Negative ids are ignored. Other ids are resolved to text on the main thread, inside
     * showResourceToast.
     */
    public static void showLongToast(Context context, final int rid){
        if(rid >= 0){
            if(!isMainThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResourceToast(rid, Toast.LENGTH_LONG);
                    }
                });
            }else{
                showResourceToast(rid, Toast.LENGTH_LONG);
            }
        }
    }

    public static void showLongToast(Context context, final String content){
        if(!TextUtils.isEmpty(content)){
            if(!isMainThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(content, Toast.LENGTH_LONG);
                    }
                });
            }else{
                showToast(content, Toast.LENGTH_LONG);
            }
        }
    }

    public static void showShortToast(Context context, final int rid){
        if(rid >= 0){
            if(!isMainThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResourceToast(rid, Toast.LENGTH_SHORT);
                    }
                });
            }else{
                showResourceToast(rid, Toast.LENGTH_SHORT);
            }
        }
    }

    public static void showShortToast(Context context, final String content){
        if(!TextUtils.isEmpty(content)){
            if(!isMainThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(content, Toast.LENGTH_SHORT);
                    }
                });
            }else{
                showToast(content, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 弹出Toast消息
     * @param messageId
     */
    public static void showLongToast(int messageId){
        // Resolves the string on the calling thread before any posting. An unknown id throws
        // Resources.NotFoundException here.
        showLongToast(ActivityTracker.getApplication().getString(messageId));
    }

    public static void showLongToast(final String message){
        if(!TextUtils.isEmpty(message)){
            if(!isMainThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message, Toast.LENGTH_LONG);
                    }
                });
            }else{
                showToast(message, Toast.LENGTH_LONG);
            }
        }
    }

    /***
     * 弹出Toast消息
     * @param messageId
     */
    public static void showShortToast(int messageId){
        showShortToast(ActivityTracker.getApplication().getString(messageId));
    }

    public static void showShortToast(final String message){
        if(!TextUtils.isEmpty(message)){
            if(!isMainThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message, Toast.LENGTH_SHORT);
                    }
                });
            }else{
                showToast(message, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The id is checked again because this is also reached through posted Runnables. A resolved
     * empty string shows nothing.
     */
    private static void showResourceToast(int messageId, int duration){
        if(messageId >= 0){
            String s = ActivityTracker.getApplication().getString(messageId);
            if(!TextUtils.isEmpty(s)){
                showToast(s, duration);
            }
        }
    }

    private static void showToast(String message, int duration){
        // Drops a pending hide first. Otherwise, a SHORT toast at 0 ms followed by a LONG one at
        // 500 ms would see the old cancel at 1000 ms hide the LONG toast.
        handler.removeCallbacks(hideToastTask);

        // An existing toast is updated in place with the new text and duration, so it is not shown
        // twice.
        if(toast == null){
            toast = Toast.makeText(ActivityTracker.getApplication(), message, duration);
        }else{
            toast.setText(message);
            toast.setDuration(duration);
        }

        // The hide task cancels a SHORT toast 1000 ms after the last show; a LONG toast is left to
        // run for its full duration.
        if(duration != Toast.LENGTH_LONG){
            handler.postDelayed(hideToastTask, 1000);
        }

        toast.show();
    }

    public static boolean isMainThread(){
        // Compares thread names, not thread identity, to decide whether the caller is on the main
        // thread.
        if(Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName())){
            return true;
        }
        return false;
    }
}
