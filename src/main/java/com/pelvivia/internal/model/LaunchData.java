/*
 * Decides launch boundaries and page timing from activity resume and pause callbacks. The session
 * id, launch start, stay total and last pause time live in the main client's project preferences,
 * so they outlive the process. onResume compares wall-clock time with the stored pause time to
 * decide on a new launch. onPause adds the page's visible time to the stay total and stamps the
 * pause time the next onResume reads. Both methods lock the class and share the static resume
 * timestamp.
 */
package com.pelvivia.internal.model;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.internal.event.EventPageStart;
import com.pelvivia.internal.event.EventPageUsage;
import com.pelvivia.util.sp.IPrefAccessor;

import java.util.UUID;

/**
 * Launches and page visits of the host app, recorded on its main client. A launch starts when a
 * page resumes more than a minute after the last pause; the end of the previous launch (with its
 * foreground time) is reported then. Each page reports its start and its visible time.
 */
public class LaunchData {

    /**
     * For example, a resume 70 s after the last pause starts a new launch, while one 50 s after
     * continues the current launch.
     */
    private static final long LAUNCH_GAP_MILLIS = 60 * 1000;

    private static final String KEY_SESSION = "launch_session";
    private static final String KEY_LAUNCH_TIME = "launch_time_millis";
    private static final String KEY_STAY_MILLIS = "launch_stay_millis";
    private static final String KEY_PAUSE_TIME = "launch_pause_time_millis";

    /**
     * Zero when no page is between resume and pause; onPause ignores a call while it is zero, so a
     * stray pause adds nothing.
     */
    private static long sResumeElapsed;

    public static synchronized void onResume(Activity activity) {
        IClientImpl client = WlbClientManager.getMainClient(activity.getApplicationContext());
        if (client == null) {
            return;
        }
        IPrefAccessor pref = client.getProjectPrefAccessor();
        long now = System.currentTimeMillis();
        String session = pref.getString(KEY_SESSION, "");
        // On the first run the session is empty, yet a launch-end event is still built from it and
        // the stored zeros.
        if (TextUtils.isEmpty(session) || now - pref.getLong(KEY_PAUSE_TIME, 0) > LAUNCH_GAP_MILLIS) {
            client.addEvent(EventFactory.createEventLaunchEnd(session, pref.getLong(KEY_LAUNCH_TIME, 0),
                    pref.getLong(KEY_STAY_MILLIS, 0)));
            session = UUID.randomUUID().toString();
            pref.putString(KEY_SESSION, session);
            pref.putLong(KEY_LAUNCH_TIME, now);
            pref.putLong(KEY_STAY_MILLIS, 0);
            client.addEvent(EventFactory.createEventLaunchStart(session, now));
        }
        client.addEvent(EventPageStart.create(activity.getClass().getName(), session, client.getVersionName("")));
        sResumeElapsed = SystemClock.elapsedRealtime();
    }

    public static synchronized void onPause(Activity activity) {
        IClientImpl client = WlbClientManager.getMainClient(activity.getApplicationContext());
        if (client == null || sResumeElapsed <= 0) {
            return;
        }
        // Elapsed realtime measures the visit without being moved by clock changes, while the
        // stored pause stamp is wall-clock because onResume compares it with currentTimeMillis.
        long duration = SystemClock.elapsedRealtime() - sResumeElapsed;
        sResumeElapsed = 0;
        client.addEvent(EventPageUsage.create(activity.getClass().getName(), duration, 1, client.getVersionName("")));
        IPrefAccessor pref = client.getProjectPrefAccessor();
        pref.putLong(KEY_STAY_MILLIS, pref.getLong(KEY_STAY_MILLIS, 0) + Math.max(duration, 0));
        pref.putLong(KEY_PAUSE_TIME, System.currentTimeMillis());
    }
}
