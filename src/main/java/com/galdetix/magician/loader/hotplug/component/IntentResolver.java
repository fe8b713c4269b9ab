/*
 * Compares the services listed in the patch (the inherited patchServices) with the services the
 * installed package declares, and resolves intents against them. getServices reads the installed
 * list once and caches it. registerNewServices then puts each patch service whose class name is
 * not in that list into newServices and passes it to HotPatchInfo.addNewService. matchServiceInfo
 * searches only newServices, while getServiceInfo and resolveService search every patch service.
 * All three return copies whose applicationInfo is the patch ApplicationInfo when one is
 * available. Except containsService, these methods call ensureLoaded first so the inherited
 * collections are filled.
 */
package com.galdetix.magician.loader.hotplug.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.annotation.NonNull;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.common.ArrayCheck;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Looks up the services declared in the patch.
 */
public class IntentResolver extends HotPatchInfo {

    /**
     * Installed-package services shared with isNewServiceInfo. It stays null while the package
     * lookup keeps throwing, so each getServices call retries until one succeeds.
     */
    private static ServiceInfo[] cachedServices = null;

    /**
     * Queries PackageManager for the app's own package with GET_SERVICES. After the first success
     * the cached array is returned unchanged. If the lookup throws before anything is cached, the
     * result is null.
     */
    public static ServiceInfo[] getServices(Context context) {
        if (cachedServices == null) {
            ServiceInfo[] services = null;
            try {
                services = context.getPackageManager().
                        getPackageInfo(
                                context.getPackageName(), PackageManager.GET_SERVICES
                        ).services;
                // A package with no services reports null here. Storing an empty array instead
                // lets the result be cached, and isNewServiceInfo then treats every patch service
                // as new.
                if (services == null) services = new ServiceInfo[0];
                cachedServices = services;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return cachedServices;
    }

    public static void registerNewServices(Context context) {
        ensureLoaded(context);

        // Called only to fill cachedServices before isNewServiceInfo reads it; the returned array
        // is not used.
        getServices(context);

        StringBuilder stringBuilder = new StringBuilder("newServiceExistsInPatch - get new service in patch : ");
        boolean hasNewServiceInPatch = false;

        for (int i = patchServices.size() - 1; i >= 0; i--) {
            ServiceEntry entry = patchServices.get(i);
            ServiceInfo info = entry.info;
            if (!isNewServiceInfo(info)) {
                continue;
            }

            hasNewServiceInPatch = true;
            // Keyed by class name. If entries 0 and 3 share a name, the reverse loop puts 3 first
            // and 0 then replaces it, yet addNewService receives both.
            newServices.put(info.name, entry);
            HotPatchInfo.addNewService(info);

            if (RuntimeEnv.debug) {
                stringBuilder.append(" @").append(info.name);
            }
        }
        if (RuntimeEnv.debug) {
            if (hasNewServiceInPatch) {
                stringBuilder.append(" for all !");
            } else {
                stringBuilder.append("has no new service in patch");
            }
            MagicianLog.i("Magician.SF", stringBuilder.toString());
        }
        MagicianLog.d("Magician.SF", "newServiceExistsInPatch: new Services :" + (newServices.isEmpty() ? " empty " : Arrays.toString(newServices.keySet().toArray())));
    }

    /**
     * True only for names that registerNewServices has already stored. Patch services that the
     * installed package also declares are never included.
     */
    public static boolean containsService(String classImpl) {
        return newServices.keySet().contains(classImpl);
    }

    /**
     * Returns a copy of the first newServices entry that matches, in the map's iteration order, or
     * null. An explicit component is compared by class name only, so its package is ignored. An
     * implicit intent is tried against each filter of each entry.
     */
    public static ServiceInfo matchServiceInfo(@NonNull Context context, @NonNull Intent intent) {
        ensureLoaded(context);

        getServices(context);

        ServiceInfo serviceFind = null;
        ServiceInfo ret = null;

        Set<Map.Entry<String, ServiceEntry>> entrySet = newServices.entrySet();

        ComponentName componentName = intent.getComponent();
        for (Map.Entry<String, ServiceEntry> entry : entrySet) {
            ServiceEntry value = entry.getValue();

            if (componentName != null) {
                if (value.info.name.equals(componentName.getClassName())) {
                    serviceFind = value.info;
                }
            } else {
                List<IntentFilter> filters = value.filters;
                if (filters == null || filters.size() <= 0) {
                    continue;
                }

                for (IntentFilter filter : filters) {
                    // match returns a negative NO_MATCH code on failure and a positive match
                    // category on success, so any value of zero or more counts as accepted.
                    if (filter.match(context.getContentResolver(), intent, true, "") >= 0) {
                        serviceFind = value.info;
                        break;
                    }
                }
            }

            if (serviceFind != null) {
                ApplicationInfo applicationInfo = getPatchApplicationInfo();
                // A new ServiceInfo is built so that assigning applicationInfo below leaves the
                // stored patch entry untouched.
                ret = new ServiceInfo(serviceFind);
                ret.metaData = serviceFind.metaData;
                // Falls back to the host app's ApplicationInfo when getPatchApplicationInfo
                // returns null.
                ret.applicationInfo = applicationInfo == null ? context.getApplicationInfo() : applicationInfo;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns false as soon as an installed service has the same class name. It reads
     * cachedServices directly, so getServices must have run first.
     */
    protected static boolean isNewServiceInfo(ServiceInfo info) {

        for (int i = ArrayCheck.sizeOf(cachedServices) - 1; i >= 0; i--) {
            if (info.name.equals(cachedServices[i].name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scans all patch services, not only the new ones. The first exact class-name match is
     * returned as a copy, and null is returned when nothing matches.
     */
    public static ServiceInfo getServiceInfo(Context context, String serviceClassName) {
        ensureLoaded(context);

        for (ServiceEntry entry : patchServices) {
            ServiceInfo serviceInfoTmp = entry.info;
            if (!serviceInfoTmp.name.equals(serviceClassName)) continue;
            ApplicationInfo applicationInfo = getPatchApplicationInfo();
            ServiceInfo serviceInfo = new ServiceInfo(serviceInfoTmp);
            serviceInfo.metaData = serviceInfoTmp.metaData;
            serviceInfo.applicationInfo = applicationInfo == null ? context.getApplicationInfo() : applicationInfo;
            return serviceInfo;
        }
        return null;
    }

    /**
     * Returns null when either argument is null or the patch has no services. An explicit
     * component goes through matchServiceInfo, so only new services qualify, and the result
     * carries priority 0 with a null filter and a match of 0.
     */
    public static ResolveInfo resolveService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }
        ensureLoaded(context);
        if (patchServices.isEmpty()) {
            return null;
        }

        ServiceInfo info = null;
        // Starting at -1 lets a matching filter of priority 0 win. The strict comparison below
        // keeps the first filter on a tie: with matching priorities 0, 5 and 5, the first 5 is
        // kept. A filter of priority -1 or lower is never chosen.
        int priority = -1;
        int match = 0;
        IntentFilter resolved = null;

        if (intent.getComponent() != null) {
            info = matchServiceInfo(context, intent);
            if (info != null) {
                priority = 0;
            }
        } else {
            for (ServiceEntry entry : patchServices) {
                List<IntentFilter> filters = entry.filters;
                if (filters == null) {
                    continue;
                }
                for (IntentFilter filter : filters) {
                    // This overload needs no ContentResolver; the type is taken straight from
                    // intent.getType().
                    int matchResult = filter.match(intent.getAction(),
                            intent.getType(),
                            intent.getScheme(),
                            intent.getData(),
                            intent.getCategories(),
                            "Magician.SF");
                    boolean isMatched = matchResult != IntentFilter.NO_MATCH_TYPE
                            && matchResult != IntentFilter.NO_MATCH_DATA
                            && matchResult != IntentFilter.NO_MATCH_ACTION
                            && matchResult != IntentFilter.NO_MATCH_CATEGORY;
                    int filterPriority = filter.getPriority();
                    if (isMatched && filterPriority > priority) {
                        // Looks the entry up again by name to obtain the copy bound to the patch
                        // ApplicationInfo.
                        info = getServiceInfo(context, entry.info.name);
                        resolved = filter;
                        priority = filterPriority;
                        match = matchResult;
                    }
                }
            }
        }

        if (info != null) {
            ResolveInfo ret = new ResolveInfo();
            ret.serviceInfo = info;
            ret.filter = resolved;
            ret.match = match;
            ret.priority = priority;
            // The resolving package reported is always the host app's own package name.
            ret.resolvePackageName = context.getPackageName();
            ret.icon = info.icon;
            ret.labelRes = info.labelRes;
            return ret;
        }
        return null;
    }
}
