/*
 * Keeps one client per project name in a process-wide registry, creating it from a ClientBuilder
 * on first request and starting its commits at once. A map gives lookup by name, while a parallel
 * list keeps creation order for listing and for onReady. Two cached clients sit on top of the
 * registry: one built from the host app's own project and package info, and one for the SDK itself
 * under a fixed project name. Both are obtained through getClient, so they also appear in the map
 * and the list.
 */
package com.pelvivia.internal.client;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.annotations.Nullable;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.util.WlbApkInfoUtils;
import com.pelvivia.util.WlbProjectInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理 Client 实例
 */
public class WlbClientManager {

    private static final String WLB_SELF_PROJECT_NAME = "mbangsdk";
    private static final String WLB_SELF_APPKEY = "YOUR_WLB_APP_KEY";

    /**
     * The map and the list always hold the same clients, because getClient adds to both while
     * holding the class lock.
     */
    private static final Map<String, IClientImpl> sClientMap = new HashMap<>();
    private static final List<IClientImpl> sClientList = new ArrayList<>();

    private static IClientImpl sMainProjectClient;
    private static IClientImpl sWlbSelfClient;

    /**
     * Returns null for an invalid builder; otherwise returns the client already registered for
     * builder.projectName, so a second builder with the same name gets the first client and its
     * other settings are ignored.
     */
    public static synchronized IClientImpl getClient(ClientBuilder builder) {
        IClientImpl client;
        if (!builder.isValid()) {
            client = null;
        } else {
            String projectName = builder.projectName;
            client = sClientMap.get(projectName);
            if (null == client) {
                client = new ProjectClient(builder);
                // A new client starts committing before it is registered, and only the first
                // builder for a name causes this call.
                client.startCommit();
                sClientList.add(client);
                sClientMap.put(projectName, client);
            }
        }
        return client;
    }

    @Nullable
    public static synchronized IClientImpl getClientOfProject(String projectName) {
        IClientImpl client;
        if (TextUtils.isEmpty(projectName)) {
            client = null;
        } else {
            client = sClientMap.get(projectName);
        }
        return client;
    }

    /**
     * 获取代表宿主APP的client
     *
     * @param context applicationContext
     * @return client
     */
    public static @Nullable IClientImpl getMainClient(Context context) {
        IClientImpl client;
        if (null == context) {
            client = null;
        } else if (null != sMainProjectClient) {
            client = sMainProjectClient;
        } else {
            // Missing values fall back to an empty project name and app key, an "unknown" version
            // name and a version code of -1; if these leave the builder invalid, getClient returns
            // null.
            String projectName = WlbProjectInfoUtils.getProjectName(context, "");
            String appKey = WlbProjectInfoUtils.getAppKey(context, "");
            String versionName = WlbApkInfoUtils.getAppVersionName(context, "unknown");
            int versionCode = WlbApkInfoUtils.getAppVersionCode(context, -1);
            String channel = WlbProjectInfoUtils.getMainChannel(context, "");

            ClientBuilder builder = new ClientBuilder(context);
            builder.projectName(projectName)
                    .appKey(appKey)
                    .versionName(versionName)
                    .versionCode(versionCode)
                    .channel(channel);
            client = WlbClientManager.getClient(builder);

            // A null result is cached as null, so the next call reads the project info again and
            // retries instead of staying without a client.
            sMainProjectClient = client;
        }
        return client;
    }

    /**
     * 获取SDK自身的client
     *
     * @param context applicationContext
     * @return client
     */
    public static @Nullable IClientImpl getSelfClient(Context context) {
        IClientImpl client;
        if (null == context) {
            client = null;
        } else if (null != sWlbSelfClient) {
            client = sWlbSelfClient;
        } else {
            // The SDK's own client reports the host's project name as its channel, or "unknown"
            // when none is found.
            String channel = WlbProjectInfoUtils.getProjectName(context, "unknown");
            String version = "5.1.1";

            ClientBuilder builder = new ClientBuilder(context);
            builder.projectName(WLB_SELF_PROJECT_NAME)
                    .appKey(WLB_SELF_APPKEY)
                    .versionName(version)
                    .versionCode(7)
                    .channel(channel);
            client = WlbClientManager.getClient(builder);

            sWlbSelfClient = client;
        }
        return client;
    }

    /**
     * 初始化宿主APP与SDK自身的client
     */
    public static void init(Context context) {
        if (null != context) {
            sMainProjectClient = getMainClient(context);
            sWlbSelfClient = getSelfClient(context);
        }
    }

    /**
     * Returns a copy so callers can iterate without holding the class lock while other threads add
     * clients.
     */
    public static synchronized List<IClientImpl> listClient() {
        return new ArrayList<>(sClientList);
    }

    /**
     * Calls startCommit again on every registered client, including the ones getClient already
     * started.
     */
    public static synchronized void onReady() {
        for (IClientImpl client : sClientList) {
            client.startCommit();
        }
    }
}
