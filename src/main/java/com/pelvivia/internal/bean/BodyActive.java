/*
 * Builds the payload of an install report from the client's context: the device UID, the IMSI, the
 * days used and an old-user flag, plus the time and throttle the caller gives. toString serialises
 * the fields through WlbJsonUtils.
 */
package com.pelvivia.internal.bean;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.internal.model.ActiveStrategy;
import com.pelvivia.internal.model.SdkUsages;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.json.WlbJsonUtils;

/**
 * Data of an install report: "newly" until the newly report went out for this SIM, then "active".
 */
public class BodyActive implements IJsonAble {

    String type;
    long timeMillis;
    int throttleSeconds;
    String uid;
    String imsi;
    int usedDays;
    boolean oldUserBeforeGuid;

    /**
     * Null without a client or before the device has a UID.
     */
    public static BodyActive create(IClientImpl client, long timeMillis, int throttleSeconds) {
        Context context = client == null ? null : client.getContext();
        String uid = WlbIdentifier.getUID(context, "");
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        BodyActive body = new BodyActive();
        // The type is fixed when the body is created. A body built before the newly report is
        // marked sent still says "newly".
        body.type = ActiveStrategy.hasSendNewly(context) ? "active" : "newly";
        body.timeMillis = timeMillis;
        body.throttleSeconds = throttleSeconds;
        body.uid = uid;
        // A missing IMSI becomes an empty string and does not stop the report; only an empty UID
        // does that.
        body.imsi = WlbDeviceUtils.getIMSI(context, "");
        body.usedDays = SdkUsages.getUsedDays(context);
        body.oldUserBeforeGuid = SdkUsages.isOldUserBeforeGuid(context);
        return body;
    }

    @Override
    public String toString() {
        return WlbJsonUtils.packToJsonStr(this);
    }
}
