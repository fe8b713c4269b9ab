/*
 * Reflection and JSON helpers shared by the packer and the unpacker. A primitive field type is
 * mapped to its wrapper class so one class check covers both forms. Values are written to and read
 * from org.json objects by wrapper class, and a field's generic type arguments are read out for
 * List and Map handling. The only state is a static primitive-to-wrapper table, filled once at
 * class load and only read after that.
 */
package com.pelvivia.util.json;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonPacker {

    /**
     * The keys are int, float, double, long and boolean only, so short, byte and char have no
     * entry.
     */
    private final static Map<Class, Class> WRAPPER_CLASS_MAP;


    static {

        WRAPPER_CLASS_MAP = new HashMap<>();
        WRAPPER_CLASS_MAP.put(int.class, Integer.class);
        WRAPPER_CLASS_MAP.put(float.class, Float.class);
        WRAPPER_CLASS_MAP.put(double.class, Double.class);
        WRAPPER_CLASS_MAP.put(long.class, Long.class);
        WRAPPER_CLASS_MAP.put(boolean.class, Boolean.class);
    }

    /**
     * Long, Double, Boolean and Integer values are unboxed so that JSONObject.put takes its
     * primitive overload. Any other class, Float included, goes through put(String, Object).
     */
    protected static void putJsonValue(JSONObject jsonObject, String name, Class cls, Object value)
            throws JSONException {

        if (cls == Long.class) {
            jsonObject.put(name, ((Long) value).longValue());
        } else if (cls == Double.class) {
            jsonObject.put(name, ((Double) value).doubleValue());
        } else if (cls == Boolean.class) {
            jsonObject.put(name, ((Boolean) value).booleanValue());
        } else if (cls == Integer.class) {
            jsonObject.put(name, ((Integer) value).intValue());
        } else {
            jsonObject.put(name, value);
        }
    }

    /**
     * Maps each actual type argument to a class, so Map<String, Integer> gives {String.class,
     * Integer.class}. A raw or non-generic field gives null.
     */
    protected static Class[] getParameterCls(Field field) {

        Type genericType = field.getGenericType();
        Class[] clazz = null;

        if (genericType instanceof ParameterizedType) {

            ParameterizedType pt = (ParameterizedType) genericType;
            Type[] tt = pt.getActualTypeArguments();

            clazz = new Class[tt.length];

            int i = 0, count = tt.length;

            while (i < count) {
                clazz[i] = (Class<?>) tt[i];
                i++;
            }
        }

        return clazz;
    }

    /**
     * A primitive with no table entry, such as short, gives null.
     */
    protected static Class getWrapperClass(Class cls) {

        if (cls.isPrimitive()) {
            cls = WRAPPER_CLASS_MAP.get(cls);
        }


        return cls;
    }

    /**
     * Picks the org.json getter that matches cls; a missing key makes these getters throw
     * JSONException. Float has no getter of its own, so a Double or Integer value is turned into a
     * Float, and any other value is returned as found.
     */
    protected static Object getJsonValue(JSONObject jObj, String key, Class cls)
            throws JSONException {

        Object v;

        if (cls == Long.class) {
            v = jObj.getLong(key);
        } else if (cls == JSONObject.class) {
            v = jObj.getJSONObject(key);
        } else if (cls == Double.class) {
            v = jObj.getDouble(key);
        } else if (cls == Boolean.class) {
            v = jObj.getBoolean(key);
        } else if (cls == Integer.class) {
            v = jObj.getInt(key);
        } else if (cls == Float.class) {
            v = jObj.get(key);
            if (v.getClass() == Double.class) {
                v = new Float((Double) v);
            } else if (v.getClass() == Integer.class) {
                v = new Float((Integer) v);
            }

        } else {
            v = jObj.get(key);
        }

        return v;
    }

}
