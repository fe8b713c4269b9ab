/*
 * A project client whose behaviour depends on the process. In the main process, events pass
 * through a DebounceBuffer whose flush writes them to a DbEventRecorder, and an EventsCommiter
 * uploads from that recorder. The main project may also run an ActiveCommiter when app-active
 * reporting is enabled. In any other process, events are wrapped with the project name and sent to
 * the service, and the buffer, commiters and database are never created. getCommonMsg gathers
 * project, app, device and location fields into one JSON object.
 */
package com.pelvivia.internal.client;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.DebounceBuffer;
import com.pelvivia.internal.WorkerHandler;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.client.ability.IEventRecorder;
import com.pelvivia.internal.commiter.AbsCommiter;
import com.pelvivia.internal.commiter.ActiveCommiter;
import com.pelvivia.internal.commiter.EventsCommiter;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.internal.event.EventRemote;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbLocationUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbNetworkUtils;
import com.pelvivia.util.WlbProjectInfoUtils;
import com.pelvivia.util.WlbUtilities;
import com.pelvivia.util.sp.IPrefAccessor;
import com.pelvivia.util.sp.WlbSpUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The client of one project. In the main process its events are batched into a database and
 * uploaded by the commit loop; in other processes they go to WlbService in the main process.
 */
public class ProjectClient implements IClientImpl {

    private static final String TAG = "ProjectClient";
    /**
     * Reported as sdk_version in every common message.
     */
    private static final String SDK_VERSION = "5.1.1";

    private final Context mContext;
    private final String mProjectName;
    private final String mAppKey;
    private final String mChannel;
    /**
     * Volatile, so a value set on one thread is seen without locking by getVersionName and
     * getCommonMsg on any other thread.
     */
    private volatile String mVersionName;
    private volatile int mVersionCode;
    private final IPrefAccessor mPref;
    /**
     * Fixed at construction. The buffer and the events commiter exist only when it is true, and
     * every method checks it before using them.
     */
    private final boolean mOnMainProcess;
    private DebounceBuffer<IEvent> mBuffer;
    private AbsCommiter mEventsCommiter;
    /**
     * Null unless this is the main project in the main process with app-active reporting enabled;
     * startCommit checks for that.
     */
    private AbsCommiter mActiveCommiter;

    ProjectClient(ClientBuilder builder) {
        mContext = builder.context;
        mProjectName = builder.projectName;
        mAppKey = builder.appKey;
        mChannel = builder.channel;
        mVersionName = builder.versionName;
        mVersionCode = builder.versionCode;
        mPref = WlbSpUtils.getPrefAccessor(mContext, "wlb_project_" + mProjectName);
        mOnMainProcess = WlbUtilities.isOnMainProcess(mContext);
        if (mOnMainProcess) {
            // The buffer's flush callback and the events commiter share this one recorder, so the
            // events uploaded are the events stored.
            final IEventRecorder recorder = new DbEventRecorder(this);
            mBuffer = new DebounceBuffer<IEvent>(new DebounceBuffer.FlushCallback<IEvent>() {
                @Override
                public void onFlush(List<IEvent> list) {
                    recorder.recordEvents(list);
                }
            });
            mEventsCommiter = new EventsCommiter(this, recorder);
            // isMainProject is asked once, at construction. The active commiter exists only if the
            // answer was true then.
            if (isMainProject() && WlbConfigure.isAppActiveEnable()) {
                mActiveCommiter = new ActiveCommiter(this);
            }
        }
    }

    @Override
    public void addEvent(IEvent event) {
        // Invalid events are dropped in both processes, before buffering or sending across.
        if (!EventUtils.isEventValid(event)) {
            return;
        }
        if (mOnMainProcess) {
            mBuffer.add(event);
        } else {
            // Nothing is buffered in this branch; WlbServiceClient queues the packed event until
            // its service is bound.
            WlbServiceClient.get(mContext).send(EventRemote.create(mProjectName, event));
        }
    }

    @Override
    public void sendNow() {
        // Outside the main process this does nothing, because there is no local buffer or
        // commiter.
        if (mOnMainProcess) {
            mBuffer.flushAsync();
            // Posted after the flush, so the commit sees the events just stored.
            WorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEventsCommiter.triggerNow();
                }
            });
        }
    }

    @Override
    public void flushAndSendNow() {
        // Walks every client from WlbClientManager, including this one, so calling it on any
        // client flushes and sends them all.
        for (IClientImpl client : WlbClientManager.listClient()) {
            client.sendNow();
        }
    }

    @Override
    public void startCommit() {
        if (mOnMainProcess) {
            mEventsCommiter.startLoopCommit();
            if (mActiveCommiter != null) {
                mActiveCommiter.startLoopCommit();
            }
        }
    }

    @Override
    public void onSdkLaunch() {
        // Each launch gets a fresh random id and the current time.
        addEvent(EventFactory.createEventLaunchStart(UUID.randomUUID().toString(), System.currentTimeMillis()));
    }

    /**
     * A counted event: one occurrence of eventId, as WlbPropEvent builds it without properties.
     */
    @Override
    public void onEvent(String eventId) {
        // A null or empty id is ignored. For example, onEvent("open") adds a count event with
        // actionID "open", count 1, the version name or "unknown", and the current time under the
        // key timeMills.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("actionID", eventId);
            info.put("count", 1);
            info.put("version", getVersionName("unknown"));
            info.put("timeMills", System.currentTimeMillis());
            addEvent(EventFactory.createCountPropEvent(info));
        } catch (Exception e) {
            // A JSON error drops the event; it is only logged.
            WlbLogger.t(TAG).e(e, "onEvent error");
        }
    }

    @Override
    public void onSelfDefinedEvent(JSONObject json) {
        addEvent(EventFactory.createEventSelfDefined(json));
    }

    @Override
    public void reportError(String tag, String msg) {
        // An unset version name is reported as "unknown".
        addEvent(EventFactory.createEventError(tag, msg, getVersionName("unknown")));
    }

    @Override
    public void reportError(String tag, Throwable throwable) {
        // The throwable's stack trace string becomes the error message.
        reportError(tag, WlbUtilities.getStackTraceString(throwable));
    }

    @Override
    public void setPassId(String passId) {
        WlbProjectInfoUtils.setPassId(mContext, passId);
    }

    @Override
    public void setPhone(String phone) {
        WlbProjectInfoUtils.setPhone(mContext, phone);
    }

    @Override
    public void setVersionName(String versionName) {
        // As in PackageUtils2.getVersionName: a set name wins over the app's own only when non-empty.
        if (!TextUtils.isEmpty(versionName)) {
            mVersionName = versionName;
        }
    }

    @Override
    public void setVersionCode(int versionCode) {
        // As in PackageUtils2.getVersionCode: a set code wins only when positive.
        if (versionCode > 0) {
            mVersionCode = versionCode;
        }
    }

    @Override
    public void requestLocation(Context context) {
        // Uses the context passed in, not the client's own.
        WlbLocationUtils.requestLocationOnce(context);
    }

    @Override
    public JSONObject getCommonMsg() {
        // Fields are put in order. An exception stops the filling, and the partly filled object is
        // still returned after logging.
        JSONObject json = new JSONObject();
        try {
            Context ctx = mContext;
            json.put("project", mProjectName);
            json.put("appkey", mAppKey);
            // putOpt leaves channel out when it is null; an unset version name is sent as an empty
            // string.
            json.putOpt("channel", mChannel);
            json.put("version_name", getVersionName(""));
            // Stays 0 unless the builder or setVersionCode gave a positive code.
            json.put("version_code", mVersionCode);
            json.put("sdk_version", SDK_VERSION);
            json.put("package", ctx.getPackageName());
            json.put("uid", WlbIdentifier.getUID(ctx, ""));
            json.put("uuid", WlbIdentifier.getUUID(ctx, ""));
            json.put("imei", WlbDeviceUtils.getIMEIUseCache(ctx, ""));
            json.put("imsi", WlbDeviceUtils.getIMSI(ctx, ""));
            json.put("android_id", WlbDeviceUtils.getAndroidIDUseCache(ctx, ""));
            json.put("mac", WlbDeviceUtils.getMACUseCache(ctx, ""));
            json.put("passid", WlbProjectInfoUtils.getPassId(ctx, ""));
            json.put("phone", WlbProjectInfoUtils.getPhone(ctx, ""));
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("resolution", WlbDeviceUtils.getResolution(ctx));
            json.put("network", WlbNetworkUtils.getNetworkTypeDes(ctx));
            // Latitude and longitude are included only when a last location is known.
            WlbLocationUtils.WlbLocation location = WlbLocationUtils.getLastLocation(ctx);
            if (location != null) {
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
            }
        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "getCommonMsg error");
        }
        return json;
    }

    @Override
    public String getVersionName(String defValue) {
        String versionName = mVersionName;
        // A null or empty stored name returns defValue. This class passes "unknown" for event
        // content and "" for the common message.
        return TextUtils.isEmpty(versionName) ? defValue : versionName;
    }

    @Override
    public String getProjectName() {
        return mProjectName;
    }

    @Override
    public boolean isMainProject() {
        // Not cached: each call asks WlbProjectInfoUtils again.
        return WlbProjectInfoUtils.isMainProject(mContext, mProjectName);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public IPrefAccessor getProjectPrefAccessor() {
        return mPref;
    }
}
