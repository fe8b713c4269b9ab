/*
 * Intercepts activity-manager calls and redirects intents aimed at patch activities to a stub
 * activity chosen by the target process's ProcessHandle. The original component is kept in an
 * intent extra. intercept dispatches on the method name. Start calls and getIntentSender rewrite
 * their intent arguments, names found in the handlers map go to ServiceInvocationHandler
 * instances, and getContentProvider swaps a patch authority for a stub authority and restores it
 * on the returned holder. Every other call passes through unchanged. When rewriteIntent cannot
 * place a patch activity, the real call is skipped and 199 or null is returned.
 */
package com.galdetix.magician.loader.hotplug.intercept;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.Pair;

import com.galdetix.magician.loader.ProcessHandle;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.hotplug.ActivityRouter;
import com.galdetix.magician.loader.hotplug.component.HotPatchInfo;
import com.galdetix.magician.loader.hotplug.hook.proxy.InvocationInterceptor;
import com.galdetix.magician.loader.hotplug.service.ServiceInvocationHandler;
import com.galdetix.magician.loader.process.ProcessIndexes;
import com.galdetix.magician.loader.process.ProcessManagerProxy;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;
import com.galdetix.magician.loader.shareutil.ShareReflectUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * the handler used for {@link android.app.IActivityManager} to intercept activity
 */
public class ActivityInterceptHandler implements InvocationInterceptor {
  private static final String TAG = "Magician.AMSIntrcptHndlr";

  /**
   * Keyed by method name. It is consulted only after the activity method names, so those names
   * always take the activity paths.
   */
  private final Map<String, ServiceInvocationHandler> handlers;

  /**
   * Compared with getIntentSender's first argument to decide whether its intents start activities.
   */
  private static final int intentSenderActivityType;

  static {
    // fallback when ActivityManager.INTENT_SENDER_ACTIVITY can't be read
    int type = 2;
    // The field is read by reflection only below API 27; from 27 on, the fallback value stays.
    if (Build.VERSION.SDK_INT < 27) {
      try {
        Field field = ShareReflectUtil.findField(ActivityManager.class, "INTENT_SENDER_ACTIVITY");
        type = (int) field.get(null);
      } catch (Throwable thr) {
        MagicianLog.printErrStackTrace(TAG, thr);
      }
    }
    intentSenderActivityType = type;
  }

  /**
   * Holds a single attribute, so index 0 of the styled attributes is windowIsTranslucent.
   */
  private final static int[] windowTranslucentAttrs =
          new int[]{
                  android.R.attr.windowIsTranslucent
          };

  private final Context context;

  public ActivityInterceptHandler(Context context) {
    Context ctx = context;
    // Unwraps ContextWrapper layers until it reaches a non-wrapper or a wrapper whose base is
    // null. That innermost context supplies the class loader, resources and PackageManager used
    // here.
    while (ctx instanceof ContextWrapper) {
      Context base = ((ContextWrapper) ctx).getBaseContext();
      if (base == null) {
        break;
      }
      ctx = base;
    }
    this.context = ctx;

    handlers = ServiceInvocationHandler.createHandlers(this.context);
  }

  @Override
  public Object intercept(Object origin, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
    // Dispatch uses only the name, so every overload of a method takes the same path.
    String methodName = method.getName();
    MagicianLog.d(TAG, origin.getClass().getName() +
            " - invoke : " + methodName);

    if ("startActivity".equals(methodName)) {
      return interceptStartActivity(origin, method, args);
    } else if ("startActivities".equals(methodName)) {
      return interceptStartActivities(origin, method, args);
    } else if ("startActivityAndWait".equals(methodName)) {
      return invokeStartActivityAndWait(origin, method, args);
    } else if ("startActivityWithConfig".equals(methodName)) {
      return interceptStartActivity(origin, method, args);
    } else if ("startActivityAsUser".equals(methodName)) {
      return interceptStartActivity(origin, method, args);
    } else if ("getIntentSender".equals(methodName)) {
      return interceptGetIntentSender(origin, method, args);
    } else if (handlers.containsKey(methodName)) {
      return handlers.get(methodName).intercept(origin, method, args);
    } else if ("getContentProvider".equals(methodName)) {
      return interceptGetContentProvider(origin, method, args);
    } else {
      return method.invoke(origin, args);
    }
  }

  /**
   * Turns interceptStartActivity's 199 result into null for this call. Every other result is
   * returned unchanged.
   */
  private Object invokeStartActivityAndWait(Object origin, Method method, Object[] args)
          throws IllegalAccessException, InvocationTargetException {
    Object result = interceptStartActivity(origin, method, args);
    if (result instanceof Integer) {
      int result0 = (Integer) result;
      if (result0 == 199) {
        return null;
      }
    }
    return result;
  }

  private Object interceptStartActivity(Object origin, Method method, Object[] args)
          throws IllegalAccessException, InvocationTargetException {

    // Only the first Intent argument is rewritten. Without any Intent argument, the call is
    // forwarded as is.
    int intentIndex = -1;
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof Intent) {
        intentIndex = i;
        break;
      }
    }

    if (intentIndex != -1) {
      // The copy is rewritten and placed into args, so the caller's Intent object is never
      // changed.
      Intent intent = new Intent((Intent)args[intentIndex]);

      // 199 is returned when the patch activity can't be mapped to a stub
      if (!rewriteIntent(intent)) {
        return 199;
      }

      args[intentIndex] = intent;
    }

    return method.invoke(origin, args);
  }

  private Object interceptStartActivities(Object origin, Method method, Object[] args)
          throws IllegalAccessException, InvocationTargetException {

    int intentIndex = -1;
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof Intent[]) {
        intentIndex = i;
        break;
      }
    }

    if (intentIndex != -1) {
      // Elements are replaced in the caller's array. If a later intent fails, the call returns 199
      // and the elements already replaced stay replaced.
      Intent[] intentArray = (Intent[]) args[intentIndex];
      for (int i = 0; i < intentArray.length; i++) {
        Intent intent = new Intent(intentArray[i]);
        if (!rewriteIntent(intent)) {
          return 199;
        }
        intentArray[i] = intent;
      }
    }

    return method.invoke(origin, args);
  }


  private Object interceptGetIntentSender(Object origin, Method method, Object[] args)
          throws IllegalAccessException, InvocationTargetException {

    int intentIndex = -1;
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof Intent[]) {
        intentIndex = i;
        break;
      }
    }

    if (intentIndex != -1) {
      // The first argument is taken as the intent-sender type. Only the activity type causes the
      // intents to be rewritten.
      int type = (int) args[0];
      if (type == intentSenderActivityType) {
        Intent[] intentArray = (Intent[]) args[intentIndex];
        for (int i = 0; i < intentArray.length; i++) {
          Intent intent = new Intent(intentArray[i]);

          if (!rewriteIntent(intent)) {
            return null;
          }

          intentArray[i] = intent;
        }
      }
    }

    return method.invoke(origin, args);
  }

  private boolean rewriteIntent(Intent intent) {
    // An intent that already carries the old-component marker is left alone and accepted, so it is
    // not rewritten twice.
    if (IntentShareUtil.hasOldComponent(intent, context.getClassLoader())) {
      return true;
    }

    String host = null;
    String targetClassName = null;
    if (intent.getComponent() != null) {
      host = intent.getComponent().getPackageName();
      targetClassName = intent.getComponent().getClassName();
    } else {
      // Resolved through PackageManager first and, only if that fails, through ActivityRouter.
      ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
      if (info == null) {
        info = ActivityRouter.resolveActivity(intent);
      }
      // A target is taken only from a filter with CATEGORY_DEFAULT. Otherwise targetClassName
      // stays null and is still passed to isPatchActivity.
      if (info != null && info.filter != null && info.filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
        host = info.activityInfo.packageName;
        targetClassName = info.activityInfo.name;
      }
    }

    if (ActivityRouter.isPatchActivity(targetClassName)) {
      ActivityInfo activityInfo = ActivityRouter.getActivityInfo(targetClassName);
      try {
        boolean isTranslucent = isTranslucent(activityInfo);

        // The stub is picked by the client for the process the patch activity declares. A missing
        // client is reported and treated as a failure.
        ProcessHandle client = ProcessManagerProxy.getClient(activityInfo.processName);
        if (client != null) {
          String newActivity = client.pickStubActivity(targetClassName, activityInfo.launchMode, isTranslucent);
          MagicianLog.d(TAG, "processActivityIntent - replace activity : "
                  + targetClassName + " to " + newActivity);
          // A null or empty stub name means no stub is available, and the caller then aborts the
          // start.
          if (!ShareTinkerInternals.isNullOrNil(newActivity)) {
            replaceComponent(intent, host, targetClassName, newActivity);
            return true;
          } else {
            return false;
          }
        } else {
          MagicianReporter.reportEvent(RuntimeEnv.patchState, "fetch_process_client_failed");
          return false;
        }
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * The stub keeps the original package as host. The original ComponentName goes into the extra
   * before the component is replaced.
   */
  private void replaceComponent(Intent intent, String host, String old, String target) {
    ComponentName oldComponent = new ComponentName(host, old);
    IntentShareUtil.fixIntentClassLoader(intent, context.getClassLoader());

    intent.putExtra("tinker_iek_old_component", oldComponent);
    intent.setComponent(new ComponentName(host, target));
    MagicianReporter.reportEvent(RuntimeEnv.patchState, "magician_activity_replace");
  }

  /**
   * Applies the activity's theme resource to a fresh theme and reads windowIsTranslucent. Any
   * failure yields false, and the TypedArray is recycled in every case.
   */
  private boolean isTranslucent(ActivityInfo activityInfo) {
    int themeResId = activityInfo.getThemeResource();
    Resources.Theme theme = context.getResources().newTheme();
    theme.applyStyle(themeResId, true);
    TypedArray a = null;
    try {
      a = theme.obtainStyledAttributes(windowTranslucentAttrs);
      return a.getBoolean(0, false);
    } catch (Throwable e) {
    } finally {
      if (a != null) {
        a.recycle();
      }
    }
    return false;
  }

  /**
   * When an argument names a patch provider, it is replaced by the stub authority for that
   * provider's process. The call is made, and the returned holder's info.authority is then set
   * back to the original name. If that reflection fails, the error is logged and reported and the
   * call is invoked a second time with the stub argument.
   */
  private Object interceptGetContentProvider(Object origin, Method method, Object[] args)
          throws IllegalAccessException, InvocationTargetException {

    Pair<Integer, String> provider = findProviderArg(args);
    if (provider == null ||
            ShareTinkerInternals.isNullOrNil(provider.second)) {
      return method.invoke(origin, args);
    } else {
      // The original name is saved before args is overwritten, so it can be written back into the
      // holder.
      String hackProviderName = args[provider.first].toString();
      args[provider.first] = provider.second;

      Object holder = method.invoke(origin, args);

      try {
        // ContentProviderHolder:
        // public ProviderInfo info;
        Field info = ShareReflectUtil.findField(holder, "info");
        ProviderInfo raw = (ProviderInfo) info.get(holder);
        raw.authority = hackProviderName;
        return holder;
      } catch (Throwable throwable) {
        MagicianLog.printErrStackTrace(TAG, throwable);
        MagicianReporter.reportException(TAG, throwable);
      }
    }
    return method.invoke(origin, args);
  }

  /**
   * Scans the arguments left to right and returns the index of the first String that names a patch
   * provider, paired with the stub authority for that provider's process. It returns null when no
   * argument matches.
   */
  private Pair<Integer, String> findProviderArg(Object[] args) {
    Map<String, ProviderInfo> patchProviders = HotPatchInfo.getPatchProviders();
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (arg instanceof String) {
        if (patchProviders.containsKey(arg)) {
          ProviderInfo info = patchProviders.get(arg);
          String name = ProcessIndexes.getStubAuthority(info.processName);
          return new Pair<>(i, name);
        }
      }
    }

    return null;
  }
}
