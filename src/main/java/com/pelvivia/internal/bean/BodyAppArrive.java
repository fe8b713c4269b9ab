/*
 * Builds the payload of the one-time arrival report: the current wall-clock time, the throttle in
 * milliseconds, the UID, the IMSI and the ICCID. toString serialises the fields to JSON.
 */
package com.pelvivia.internal.bean;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.json.WlbJsonUtils;

/**
 * Data of the one-time report that the device has been connected for the throttle time.
 */
public class BodyAppArrive implements IJsonAble {

    long timeMillis;
    long throttleMillis;
    String uid;
    String imsi;
    String iccid;

    /**
     * Null without a client or before the device has a UID.
     */
    public static BodyAppArrive createBodyAppArrive(IClientImpl client, long throttleMillis) {
        Context context = client == null ? null : client.getContext();
        String uid = WlbIdentifier.getUID(context, "");
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        BodyAppArrive body = new BodyAppArrive();
        // Unlike BodyActive, the time is taken here instead of passed in, so it records when the
        // body was built.
        body.timeMillis = System.currentTimeMillis();
        body.throttleMillis = throttleMillis;
        body.uid = uid;
        body.imsi = WlbDeviceUtils.getIMSI(context, "");
        // Missing SIM identifiers become empty strings; only an empty UID prevents the body.
        body.iccid = WlbDeviceUtils.getICCID(context, "");
        return body;
    }

    @Override
    public String toString() {
        return WlbJsonUtils.packToJsonStr(this);
    }
}
