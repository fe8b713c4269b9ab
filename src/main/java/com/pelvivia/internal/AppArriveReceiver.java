/*
 * Reports a one-time app-arrive event once a device with a SIM card has been connected to a
 * network for longer than a configured number of hours. registerIfNeed installs a single receiver
 * for connectivity changes and for a private alarm action. Each broadcast, plus one check at
 * registration, updates a NetConnectRecord kept in the global preferences, working on a worker
 * thread. If enough time has been counted, the data is posted and a success flag is stored, after
 * which broadcasts are ignored; otherwise an alarm is set for the remaining time.
 */
package com.pelvivia.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.bean.BodyAppArrive;
import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.internal.response.SendDataResponse;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbNetworkUtils;
import com.pelvivia.util.WlbUtilities;
import com.pelvivia.util.json.IJsonAble;

import java.util.concurrent.TimeUnit;

public class AppArriveReceiver extends BroadcastReceiver {

    public static final String KEY_APP_ARRIVE_COMPLETE = "app_arrive_complete";
    private static final String KEY_APP_ARRIVE_NET_RECORD = "app_arrive_net_record";
    private static final String ACTION_APP_ARRIVE_ACTION = "com.pelvivia.ACTION_APP_ARRIVE";
    private static AppArriveReceiver sReceiver;
    /**
     * Hours from WlbConfigure (called with 6) converted to milliseconds; for example, 6 hours
     * gives 21,600,000 ms.
     */
    private final long mThrottleMillis;
    /**
     * In-memory copy of the record, loaded from preferences once and then reused so that each
     * update builds on the previous state.
     */
    private NetConnectRecord mRecord;

    private AppArriveReceiver() {
        int hours = WlbConfigure.getAppArriveIntervalHours(6);
        mThrottleMillis = TimeUnit.HOURS.toMillis(hours);
    }

    private void checkAndSendArriveData(final Context context) {
        if (WlbDeviceUtils.hasSimCard(context)) {
            NetConnectRecord record = updateConnectRecord(context);
            long totalConnectedMillis = record.getTotalConnectedMillis();
            final long throttleMillis = getThrottleMillis();

            // Example with a 6-hour threshold: if 4 hours have been counted so far, an alarm is
            // set 2 hours from now. It arrives as ACTION_APP_ARRIVE_ACTION and repeats this check.
            if (totalConnectedMillis > throttleMillis) {
                sendArriveData(context);
            } else {
                sendArriveDataDelay(context, throttleMillis - totalConnectedMillis);
            }
        }
    }

    private void checkAndSendArriveDataAsync(final Context context) {
        WorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every Throwable is swallowed, so a failed check simply waits for the next
                // broadcast.
                try { checkAndSendArriveData(context); } catch (Throwable ignore) {}
            }
        });
    }

    private NetConnectRecord getOrCreateRecord(Context context) {
        NetConnectRecord record;
        if (mRecord != null) {
            record = mRecord;
        } else {
            record = SdkUsages.getGlobalPref(context).getJsonAbleObject(KEY_APP_ARRIVE_NET_RECORD, NetConnectRecord.class);
            if (record == null) {
                record = new NetConnectRecord();
            }
            mRecord = record;
        }
        return record;
    }

    private long getThrottleMillis() {
        return mThrottleMillis;
    }

    public static boolean isAppArriveComplete(Context context) {
        return SdkUsages.getGlobalPref(context).getBoolean(KEY_APP_ARRIVE_COMPLETE, false);
    }

    private static boolean isFeatureEnable(Context context) {
        return WlbConfigure.isAppArriveEnable()
                && WlbUtilities.isOnMainProcess(context);
    }

    public static synchronized void registerIfNeed(Context context) {
        // The static sReceiver makes registration happen at most once per process. The method is
        // synchronized so that concurrent callers cannot both pass this check.
        if (context == null || sReceiver != null) {
            return;
        }

        // The application context is used for registration and later work, so the receiver is not
        // tied to the caller's lifetime.
        context = context.getApplicationContext();

        if (!isFeatureEnable(context) || isAppArriveComplete(context)) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ACTION_APP_ARRIVE_ACTION);

        AppArriveReceiver receiver = new AppArriveReceiver();
        context.registerReceiver(receiver, filter);

        /**
         * 初始检查一次
         */
        receiver.checkAndSendArriveDataAsync(context);
        sReceiver = receiver;
    }

    private void saveRecordLoacal(Context context, NetConnectRecord record) {
        SdkUsages.getGlobalPref(context).putJsonAbleObject(KEY_APP_ARRIVE_NET_RECORD, record);
    }

    private void sendArriveData(Context context) {
        IClientImpl clientAbility = WlbClientManager.getMainClient(context);
        if (clientAbility != null) {
            BodyAppArrive body = BodyAppArrive.createBodyAppArrive(clientAbility, getThrottleMillis());
            SendDataResponse response = HttpRequestHelper.postAppArriveData(clientAbility, body);
            // Only a successful response marks completion. On null or failure nothing is stored,
            // and the next connectivity change or alarm tries again.
            if (response != null && response.isSuccess()) {
                setAppArriveComplete(context);
            }
        }
    }

    private static void sendArriveDataDelay(Context context, long millis) {
        if (context == null || millis <= 0) {
            return;
        }
        long triggerAtMillis = System.currentTimeMillis() + millis;

        Intent intent = new Intent(ACTION_APP_ARRIVE_ACTION);
        // Restricting the intent to this package keeps the alarm broadcast inside the app.
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0,
                intent,
                0);
        final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null ) {
            // The PendingIntent is identical on every call, so setting it again replaces any
            // earlier alarm rather than adding another one.
            manager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    public static void setAppArriveComplete(Context context) {
        SdkUsages.getGlobalPref(context).putBoolean(KEY_APP_ARRIVE_COMPLETE, true);
    }

    private NetConnectRecord updateConnectRecord(Context context) {
        boolean netConnected = WlbNetworkUtils.isNetworkConnected(context);
        NetConnectRecord record = getOrCreateRecord(context);
        // The current connectivity state is folded in and the record is saved at once, so counted
        // time survives a process restart.
        record.onConnectChanged(netConnected);
        saveRecordLoacal(context, record);
        return record;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && !isAppArriveComplete(context)) {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || action.equals(ACTION_APP_ARRIVE_ACTION)) {
                checkAndSendArriveDataAsync(context);
            }
        }
    }

    public static class NetConnectRecord implements IJsonAble {
        private boolean oldNetConnected;
        private long totalConnectedMillis;
        private long lastConnectTimeMillis;

        public long getTotalConnectedMillis() {
            return totalConnectedMillis;
        }

        public void onConnectChanged(boolean connected) {
            long currentTimeMillis = System.currentTimeMillis();
            // Time is added only for the span since the last change, and only when the previous
            // state was connected; a non-positive span, such as after a clock change, is dropped.
            // Example: connected at t, then a call at t + 1,800,000 ms while still connected adds
            // 30 minutes and restarts the span at the new time. A disconnected call stores -1, so
            // no span is open.
            if (oldNetConnected && lastConnectTimeMillis > 0) {
                long subTime = currentTimeMillis - lastConnectTimeMillis;
                if (subTime > 0) {
                    totalConnectedMillis += subTime;
                }
            }

            lastConnectTimeMillis = connected ? currentTimeMillis : -1;
            oldNetConnected = connected;
        }
    }

}
