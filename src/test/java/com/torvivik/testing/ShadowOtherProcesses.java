/*
 * Shadows ContextImpl.bindService. A bind whose explicit component resolves to a service declared
 * in a process other than the package's default is refused with false. Every other bind falls
 * through to Robolectric's own handling.
 */
package com.torvivik.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The test JVM is the app's main process (see ShadowMainProcess) and has none of its other processes: a bind
 * to a service that the manifest puts in another process (Umeng push's ACCS services run in ":channel") is
 * not carried out, and bindService answers false, as the system does for a service it can't bind. Robolectric
 * would otherwise connect every bind with a null component and binder, which ACCS's connection can't take.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowOtherProcesses extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Only explicit intents are checked. An implicit one has no component and goes straight to
        // the superclass.
        ComponentName component = service.getComponent();
        if (component != null) {
            try {
                ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(component, 0);
                // A null processName, or one equal to the package name, means the service runs in
                // the main process. A service declared with ":channel" has a processName of the
                // package name plus ":channel", so it is refused.
                if (info.processName != null && !info.processName.equals(info.packageName)) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not a service of this app: Robolectric's answer stands
            }
        }
        // Services this app does not declare also end up here, because the NameNotFoundException
        // is swallowed.
        return super.bindService(service, conn, flags);
    }
}
