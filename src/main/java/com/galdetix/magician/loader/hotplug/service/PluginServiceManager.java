/*
 * Runs plugin Service instances inside a host stub service by creating them through the platform
 * ActivityThread via reflection and then dispatching the stub's lifecycle calls to them by hand.
 * Each public entry point reads the plugin's original intent from the
 * "com.galdetix.magician.OldIntent" extra, resolves it to a ServiceInfo, creates the plugin
 * service on first use, and forwards to a private handler. Created services are tracked in three
 * maps keyed by ServiceInfo name and creation token, which must stay in step; handleOnDestroyOne
 * and destroyAll are the places that remove entries. stopService sends a stop request back through
 * the stub, and onStart turns it into an unbind followed by a destroy.
 */
package com.galdetix.magician.loader.hotplug.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.galdetix.magician.loader.reflect.ReflectFields;
import com.galdetix.magician.loader.reflect.ReflectMethods;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.hotplug.compat.ActivityThreadHolder;
import com.galdetix.magician.loader.hotplug.compat.CompatInfoHolder;
import com.galdetix.magician.loader.hotplug.resolver.IntentResolver;
import com.galdetix.magician.loader.process.ProcessIndexes;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PluginServiceManager {

    /**
     * Single shared instance; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    private static volatile PluginServiceManager instance = null;
	private final static String packageName = ServiceStub.class.getPackage().getName();
    /**
     * The %1$S conversion writes the suffix in upper case, and an empty suffix gives the bare stub
     * class name in the stub's package.
     */
    private final static String serviceClassNameFormat = packageName
            + "." + ServiceStub.class.getSimpleName() + "%1$S";

	/**
	 * Creation token to live service; the token is the key ActivityThread used when it created the
	 * service, and stopServiceToken looks services up by it.
	 */
	private Map<Object, Service> tokenToService = new HashMap<>();
    /**
     * ServiceInfo.name to live service, used by every lifecycle handler to find an already created
     * instance.
     */
    private Map<String, Service> nameToService = new HashMap<>();
	/**
	 * Per-token counter of the start ids this class hands to onStartCommand, compared against in
	 * stopServiceToken.
	 */
	private Map<Object, Integer> lastStartIds = new HashMap<>();
    /**
     * Proxy connection to the pair of the intent it was bound with and the caller's original
     * connection.
     */
    private Map<Object, Pair<Intent, Object>> proxyConnections =
            new HashMap<>();

	private PluginServiceManager() {}

	/**
	 * Double-checked locking: the unsynchronized first check avoids taking the lock once the
	 * instance exists.
	 */
	public static PluginServiceManager getInstance() {
        if (instance == null) {
            synchronized (PluginServiceManager.class) {
                if (null == instance) {
                    instance = new PluginServiceManager();
                }
            }
        }
        return instance;
	}

    public boolean hasServices() {
        // True only when both maps hold at least one entry.
        return tokenToService.size() > 0 && nameToService.size() > 0;
    }
	
	/**
	 * Linear scan comparing by identity; returns null when the service is not tracked.
	 */
	private Object findToken(Service service) {
		for (Object token : tokenToService.keySet()) {
			Service value = tokenToService.get(token);
			if (value == service) {
				return token;
			}
		}
		
		return null;
	}

    public void addProxyConnection(Object proxyConnection, Intent intent, Object originalConnection) {
        proxyConnections.put(proxyConnection, new Pair<>(intent, originalConnection));
    }
	
	private ClassLoader resolveClassLoader(Context context) {
        return context.getClassLoader();
    }

    /**
     * Builds an ActivityThread$CreateServiceData by reflection, lets ActivityThread instantiate
     * and create the service, then takes the instance back out of ActivityThread.mServices so it
     * is tracked only here.
     */
    private void createService(ServiceInfo serviceInfo)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {

		Object activityThread = ActivityThreadHolder.getActivityThread();

        // 构造要传递和设置给activityThread的数据
        ServiceToken token = new ServiceToken();
        // The nested class is loaded by name from the runtime ActivityThread class, so its fields
        // must be named token, info and compatInfo.
        Constructor<?> localConstructor = Class.forName(ActivityThreadHolder.getActivityThreadClass().getName()
                + "$CreateServiceData").getDeclaredConstructor();
        if (!localConstructor.isAccessible()) {
            localConstructor.setAccessible(true);
        }
        Object createServiceData = localConstructor.newInstance();
        ReflectFields.setField(createServiceData, "token", token);
        ReflectFields.setField(createServiceData, "info", serviceInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ReflectFields.setField(createServiceData, "compatInfo", CompatInfoHolder.getCompatInfo());
        }

		// 调用系统 ActivityThread.getInstance().handleCreateService(createServiceData);
		try {
            // Tries the one-argument handleCreateService first; if that method does not exist, the
            // catch retries with an extra int argument of 0.
            ReflectMethods.invoke(activityThread, "handleCreateService", createServiceData);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            ReflectMethods.invoke(activityThread, "handleCreateService", createServiceData, 0);
        }

		// 从 activityThread.mServices 中取到创建好的 service
        Object mServicesObject = ReflectFields.getField(activityThread, "mServices");
        // 调用系统 activityThread.mServices.get(token);
        Service service = (Service) ReflectMethods.invoke(mServicesObject, "get", token);

		// 保存创建的实例数据
        // 调用系统 activityThread.mServices.remove(token);
        ReflectMethods.invoke(mServicesObject, "remove", token);
		// The same instance is stored under both the token and the component name, so later
		// lookups by either key reach it.
		tokenToService.put(token, service);
		nameToService.put(serviceInfo.name, service);

        MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_service_create");

    }

	/**
	 * Returns -1 when the intent does not resolve or no instance exists; otherwise returns the
	 * value of the plugin's onStartCommand.
	 */
	private int handleOnStartOne(Context context, Intent intent, int flags) {
		ServiceInfo info = IntentResolver.resolveService(context, intent);
		if (null == info) {
			return -1;
		}

        Service service = nameToService.get(info.name);
        MagicianLog.d("Magician.SM","handleOnStartOne: " + info.name + "  not null : " + (service != null));
        if (null != service) {
            // Gives the intent the context's class loader before the plugin reads its extras.
            ClassLoader clazzLoader = resolveClassLoader(context);
            IntentShareUtil.fixIntentClassLoader(intent, clazzLoader);
			Object token = findToken(service);
			// Start ids are generated here, not taken from the stub: a missing entry starts at -1,
			// so the first start gets id 0, the next 1, and so on.
			Integer id = lastStartIds.get(token);
			if (id == null) {
				id = -1;
			}
			id++;
			lastStartIds.put(token, id);
			int result = service.onStartCommand(intent, flags, id);
            ServiceMemoryCleaner.clean();
			return result;
		}
		return -1;
	}

    private void handleOnTaskRemovedOne(Context context, Intent intent) {
		// onTaskRemoved exists only from API 14, so earlier versions return without doing
		// anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}

		ServiceInfo info = IntentResolver.resolveService(context, intent);
		if (null ==info) {
			return;
		}

        Service service = nameToService.get(info.name);
        MagicianLog.d("Magician.SM", "handleOnTaskRemovedOne: " + info.name + "  not null : " + (service != null));
        if (null != service) {
            ClassLoader clazzLoader = resolveClassLoader(context);
            IntentShareUtil.fixIntentClassLoader(intent, clazzLoader);
			service.onTaskRemoved(intent);
		}
        ServiceMemoryCleaner.clean();
		return;
	}

    /**
     * Calls onDestroy and then removes the service from all three maps; if the name is not
     * tracked, only the memory clean-up runs.
     */
    private void handleOnDestroyOne(ServiceInfo info) {
        Service service = nameToService.get(info.name);
		if (service != null) {
			service.onDestroy();
            MagicianLog.d("Magician.SM", "handleOnDestroyOne: " + info.name + "  remove service ");
            nameToService.remove(info.name);
            Object token = findToken(service);
			tokenToService.remove(token);
            lastStartIds.remove(token);
		}
        ServiceMemoryCleaner.clean();
	}

    /**
     * Returns the plugin's binder, or null when the intent does not resolve or no instance exists,
     * in which case a bind failure is reported.
     */
    private IBinder handleOnBindOne(Context context, Intent intent) {
		ServiceInfo info = IntentResolver.resolveService(context, intent);
		if (null == info) {
			return null;
		}

        Service service = nameToService.get(info.name);
        MagicianLog.d("Magician.SM", "handleOnBindOne: " + info.name + "  not null : " + (service != null));
        if (service != null) {
            ClassLoader clazzLoader = resolveClassLoader(context);
            IntentShareUtil.fixIntentClassLoader(intent, clazzLoader);
			return service.onBind(intent);
        } else {
            MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_service_bind_fail");
        }

		return null;
	}

    private void handleOnRebindOne(Context context, Intent intent) {
        MagicianLog.d("Magician.SM", "handleOnRebindOne: " + this);

		ServiceInfo info = IntentResolver.resolveService(context, intent);
		if (null == info) {
			return;
		}

        Service service = nameToService.get(info.name);
        MagicianLog.d("Magician.SM", "handleOnRebindOne: " + info.name + "  not null : " + (service != null));

        if (service != null) {
            ClassLoader clazzLoader = resolveClassLoader(context);
            IntentShareUtil.fixIntentClassLoader(intent, clazzLoader);

			service.onRebind(intent);
		}
	}

    /**
     * Returns the plugin's onUnbind result, or false when the intent does not resolve or no
     * instance exists.
     */
    private boolean handleOnUnbindOne(Context context, Intent intent) {
        MagicianLog.d("Magician.SM", "handleOnUnbindOne: " + this);

		ServiceInfo info = IntentResolver.resolveService(context, intent);
		if (null == info) {
			return false;
		}

        Service service = nameToService.get(info.name);
        MagicianLog.d("Magician.SM", "handleOnUnbindOne: " + info.name + "  not null : " + (service != null));

        if (null != service) {
            ClassLoader clazzLoader = resolveClassLoader(context);
            IntentShareUtil.fixIntentClassLoader(intent, clazzLoader);

			return service.onUnbind(intent);
        } else {
            MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_service_unbind_fail");
        }
		return false;
    }

	public int onStart(Context context,
					   Intent intent,
					   int flags,
					   int startId)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
		// The stub's intent carries the plugin's original intent as a parcelable extra; all
		// lookups below use that inner intent.
		Intent oldIntent = intent
                .getParcelableExtra("com.galdetix.magician.OldIntent");
        String action = intent.getStringExtra("magician.service");

		int result = -1;
        // A stop request built by stopService is recognized by the "magician.service" extra and
        // turns into unbind plus destroy instead of a start.
        if (!TextUtils.isEmpty(action)
                && TextUtils.equals(action, "magician.service.ACTION_STOPSERVICE")) {
			// 处理stopService事件分发
			ServiceInfo info = IntentResolver.resolveService(context, oldIntent);
			if (null != info) {
				MagicianLog.d("Magician.SM", "magician action : " + action + " - " + info.toString());
				handleOnUnbindOne(context, oldIntent);
				handleOnDestroyOne(info);
			}
		} else {
			// 开始执行对应的onStart事件
			if (oldIntent != null) {
                ServiceInfo info = IntentResolver.resolveService(context, oldIntent);
				if (null == info) {
					return result;
				}
                Service service = nameToService.get(info.name);
                MagicianLog.d("Magician.SM", "onStart: " + info.name + "  not null : " + (service != null));
                // Lazily creates the plugin service the first time any start reaches it, so
                // onStartCommand always follows onCreate.
                if (null == service) {
					createService(info);
				}
                MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_oncreate");
                // The incoming startId is not forwarded; handleOnStartOne assigns its own
                // per-service id.
                result = handleOnStartOne(context, oldIntent, flags);
			}
		}

		return result;
	}

    public void onTaskRemoved(Context context, Intent intent)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
        MagicianLog.d("Magician.SM", "onTaskRemoved: " + this);

		// If the stub intent carries no original intent, nothing is dispatched.
		Intent oldIntent = intent
                .getParcelableExtra("com.galdetix.magician.OldIntent");
		if (oldIntent != null)  {
            ServiceInfo info = IntentResolver.resolveService(context, oldIntent);
            if (null == info) {
                return;
            }
            Service service = nameToService.get(info.name);
            MagicianLog.d("Magician.SM", "onStart: " + info.name + "  not null : " + (service != null));
            // Creates the service if needed so onTaskRemoved reaches a live instance.
            if (null == service) {
				createService(info);
			}
			handleOnTaskRemovedOne(context, oldIntent);
		}
	}

	public IBinder onBind(Context context, Intent intent)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
        MagicianLog.d("Magician.SM", "onBind: " + this);

		Intent oldIntent = intent
                .getParcelableExtra("com.galdetix.magician.OldIntent");
		IBinder result = null;
		// Returns null when there is no original intent; otherwise the service is created if
		// missing and bound.
		if (oldIntent != null) {
			ServiceInfo info = IntentResolver.resolveService(context, oldIntent);
            Service service = nameToService.get(info.name);
            MagicianLog.d("Magician.SM", "onBind: " + info.name + "  not null : " + (service != null));
            if (null == service) {
				createService(info);
			}
            MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_onbind");
            result = handleOnBindOne(context, oldIntent);
		}
		return result;
	}

	public void onRebind(Context context, Intent intent)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
        MagicianLog.i("Magician.SM", "onRebind: " + this);

		Intent oldIntent = intent
                .getParcelableExtra("com.galdetix.magician.OldIntent");
		// Same flow as onBind: create on demand, then forward onRebind.
		if (oldIntent != null) {
			ServiceInfo info = IntentResolver.resolveService(context, oldIntent);
            Service service = nameToService.get(info.name);
            MagicianLog.i("Magician.SM", "onRebind: " + info.name + "  not null : " + (service != null));
            if (null == service) {
				createService(info);
			}
			handleOnRebindOne(context, oldIntent);
            MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_onrebind");
        }
	}

	/**
	 * Unlike the other entry points, this one never creates a service; it returns false when no
	 * instance is tracked for the resolved name.
	 */
	public boolean onUnbind(Context context, Intent intent) {
        MagicianLog.i("Magician.SM", "onUnbind: " + this);

		Intent oldIntent = intent
                .getParcelableExtra("com.galdetix.magician.OldIntent");
		boolean result = false;
		if (oldIntent != null) {
            ServiceInfo info = IntentResolver.resolveService(context, oldIntent);
            Service service = nameToService.get(info.name);
            MagicianLog.i("Magician.SM", "onUnbind: " + info.name + "  not null : " + (service != null));
            if (service != null) {
                MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_onunbind");
                result = handleOnUnbindOne(context, oldIntent);
            }
		}
		return result;
	}

    /**
     * Removes the proxy connection mapping and unbinds with the intent recorded for it; returns
     * false if the connection is unknown or was recorded with a null intent.
     */
    public boolean unbind(Context context, Object proxyConnection) {
        MagicianLog.i("Magician.SM", "unbind: " + this);
        if (!proxyConnections.containsKey(proxyConnection)) {
            return false;
        }
        Pair<Intent, Object> pair = proxyConnections.remove(proxyConnection);
        Intent intent = pair.first;
        if (null == intent) {
            return false;
        }
        MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_unbind");
        // onUnbind reads the OldIntent extra from this intent, so it only acts when the recorded
        // intent is a stub intent carrying that extra.
        return onUnbind(context, intent);
    }

    /**
     * Maps a proxy connection back to the caller's original connection, or null when it was never
     * added.
     */
    public Object getProxyConnection(Object proxyConnection) {
        MagicianLog.i("Magician.SM", "getProxyConnection: ");

        Pair<Intent, Object> pair = proxyConnections.get(proxyConnection);
        return pair != null ? pair.second : null;
    }
	
	/**
	 * Returns 0 when the intent does not resolve to a plugin service; otherwise it sends a stop
	 * request to the matching stub and returns 1.
	 */
	public int stopService(Context context, Intent intent) {
		ServiceInfo info = IntentResolver.resolveService(context, intent);
		if (null == info
                || !IntentResolver.isPluginService(info.name)) {
			return 0;
		}
		MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_stop");
        ServiceInfo proxyInfo = ServiceInvocationHandler.getStubServiceInfo(context, info);

        Intent proxyIntent = new Intent();
        // Appending a random number gives each stop request its own action string.
        proxyIntent.setAction(proxyInfo.name + new Random().nextInt());
        proxyIntent.setClassName(proxyInfo.packageName, proxyInfo.name);
        proxyIntent.putExtra("com.galdetix.magician.OldIntent", intent);
        // This extra is the marker that onStart checks to route the call to unbind and destroy.
        proxyIntent.putExtra("magician.service", "magician.service.ACTION_STOPSERVICE");
        proxyIntent.setFlags(intent.getFlags());
        context.startService(proxyIntent);
        return 1;
    }
	
	/**
	 * Returns true only when the token maps to a tracked service, at least one start was counted,
	 * the startId matches, and the component name resolves.
	 */
	public boolean stopServiceToken(Context context,
									ComponentName name,
									IBinder token,
									int startId) {
        MagicianLog.i("Magician.SM", "stopServiceToken: ComponentName : " + (name != null ? name.toString() : "null") + " - startId : " + startId);
		Service service = tokenToService.get(token);
		if (service != null) {
			Integer lastStartId = lastStartIds.get(token);
            MagicianLog.i("Magician.SM", "stopServiceToken: Service : " + service.getClass().getSimpleName() + " - lastid : " + lastStartId);
            if (lastStartId == null) {
				return false;
			}
			// A negative startId stops the service whatever its last id; otherwise it must equal
			// the last id handed out, e.g. startId 1 when the last id is 2 returns false.
			if ((startId >= 0) && (startId != lastStartId)) {
				return false;
			}
			// 直接解绑并销毁该实例
			Intent intent = new Intent();

			// The intent is built only from the component name so that IntentResolver can find the
			// ServiceInfo for the unbind and destroy calls.
			intent.setComponent(name);
            ServiceInfo info = IntentResolver.resolveService(context, intent);
			if (null !=info) {
                handleOnUnbindOne(context, intent);
				handleOnDestroyOne(info);
                MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_stoptoken");
                return true;
			}
		}
		return false;
	}

    /**
     * Calls onDestroy on every tracked service and clears the three service maps; proxyConnections
     * is left as it is.
     */
    public void destroyAll() {
        MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_servicestub_ondestory");
        for (Service service : tokenToService.values()) {
            service.onDestroy();
        }
		tokenToService.clear();
        lastStartIds.clear();
        nameToService.clear();
        ServiceMemoryCleaner.clean();
    }

    /**
     * Returns null for a null context; a stub class that the package manager does not know is
     * reported and rethrown as a RuntimeException.
     */
    static ServiceInfo getServiceInfo2(Context context, String processName) {
        if (context == null) {
            return null;
        }
        String suffix = "";
        // Only sub-process names add a suffix to the stub class name; any other process uses the
        // stub with no suffix.
        if (ProcessIndexes.isSubProcessName(processName)) {
            suffix = ProcessIndexes.normalizeName(processName);
        }
        try {
            String serviceClassName = String.format(serviceClassNameFormat, suffix);
            ComponentName componentName = new ComponentName(context, serviceClassName);
            return context.getPackageManager().getServiceInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            MagicianReporter.reportError("Magician.SM", e);
            throw new RuntimeException(e);
        }
    }

}
