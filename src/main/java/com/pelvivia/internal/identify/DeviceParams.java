/*
 * Takes a snapshot of the device's hardware and system identifiers. createNewestParams gathers
 * them all in one pass, the getters expose them, and equals lets two snapshots be compared to tell
 * whether any identifier has changed.
 */
package com.pelvivia.internal.identify;

import android.content.Context;
import android.os.Build;

import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.json.IJsonAble;

public class DeviceParams implements IJsonAble {
    private String imei1;
    private String imei2;
    private String meid;
    private String mac;
    private String bluetooth;
    private String device;
    private String serial;
    private String androidId;

    /**
     * Returns null when context is null. Otherwise each lookup passes "" as its fallback default,
     * and device is read straight from Build.DEVICE instead of going through WlbDeviceUtils.
     */
    public static DeviceParams createNewestParams(Context context) {
        if (null == context) {
            return null;
        }

        DeviceParams p = new DeviceParams();
        p.imei1 = WlbDeviceUtils.getIMEI(context, "");
        p.imei2 = WlbDeviceUtils.getIMEI2(context, "");
        p.meid = WlbDeviceUtils.getMEID(context, "");
        p.mac = WlbDeviceUtils.getMAC(context, "");
        p.bluetooth = WlbDeviceUtils.getBtAddress(context, "");
        p.androidId = WlbDeviceUtils.getAndroidID(context, "");
        p.serial = WlbDeviceUtils.getSerial("");
        p.device = Build.DEVICE;

        return p;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DeviceParams)) {
            return false;
        }

        DeviceParams other = (DeviceParams) obj;

        // Compares all eight identifiers by value, so two snapshots are equal only when every
        // field matches; a change in any single identifier, such as the MAC, makes them unequal.
        return other.imei1.equals(imei1) && other.imei2.equals(imei2) && other.meid.equals(meid)
                && other.mac.equals(mac) && other.bluetooth.equals(bluetooth)
                && other.serial.equals(serial) && other.device.equals(device)
                && other.androidId.equals(androidId);
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public String getDevice() {
        return device;
    }

    public String getImei1() {
        return imei1;
    }

    public String getImei2() {
        return imei2;
    }

    public String getMac() {
        return mac;
    }

    public String getMeid() {
        return meid;
    }

    public String getSerial() {
        return serial;
    }
}
