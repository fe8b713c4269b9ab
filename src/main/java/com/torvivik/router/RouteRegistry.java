/*
 * Gets LogisticsCenter's non-public register(String) by reflection and passes it the class name of
 * each table. A failed lookup registers nothing, while a failed table is logged and skipped. The
 * list ends with KotlinRoutes, whose root entry for group "web" replaces the generated one. That
 * group's WebGroup loads the generated web routes, then adds the Kotlin page. register must run
 * before ARouter.init.
 */
package com.torvivik.router;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.routes.ARouter$$Group$$web;
import com.torvivik.tbevent.TBEventWebViewActivity;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Hands ARouter the route tables before ARouter.init. ARouter looks for them by scanning the app's dex files,
 * which it can't do here; its register plugin instead makes LogisticsCenter.register each table, and this does
 * the same: the tables of arouter-api and those arouter-compiler writes for this module ("app"). The compiler
 * runs under javac and doesn't see Kotlin pages, so their routes are written here as it would write them.
 */
public class RouteRegistry {
    /**
     * Common prefix of the generated table class names; each entry below appends its kind and
     * module.
     */
    private static final String TABLES = "com.alibaba.android.arouter.routes.ARouter$$";

    public static void register() {
        Method register;
        try {
            // setAccessible is needed because the method is not public.
            register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Order matters: the module's root must come before KotlinRoutes so that the later "web"
        // entry wins.
        for (String table : new String[]{TABLES + "Root$$arouterapi", TABLES + "Providers$$arouterapi",
                TABLES + "Root$$app", TABLES + "Interceptors$$app", KotlinRoutes.class.getName()}) {
            try {
                // The method is static, so no receiver is passed; each table is tried on its own.
                register.invoke(null, table);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Registered after the module's root, so its groups take the place of the generated ones. */
    public static class KotlinRoutes implements IRouteRoot {
        @Override
        public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
            // The map is keyed by group name, so this entry replaces the generated group class for
            // "web".
            routes.put("web", WebGroup.class);
        }
    }

    /** Group "web": the generated routes and the Kotlin TBEventWebViewActivity. */
    public static class WebGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // The generated routes are loaded first, so the added entry would replace a generated
            // one with the same path.
            new ARouter$$Group$$web().loadInto(atlas);
            // No parameter types, priority -1 and extra Integer.MIN_VALUE are the values
            // arouter-compiler writes for a page without parameters or extras.
            atlas.put("/web/tb", RouteMeta.build(RouteType.ACTIVITY, TBEventWebViewActivity.class, "/web/tb", "web", null, -1, Integer.MIN_VALUE));
        }
    }
}
