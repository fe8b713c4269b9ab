/*
 * Turns an IJsonAble bean into a JSONObject by reflection. Each field declared on the bean's class
 * is widened to its wrapper class and matched to a parser from a static class-to-parser table. The
 * converted value is then put under the field name or its alias. Parsers call back into getParser
 * and packToJson, so List elements, Map values and nested beans are packed the same way as
 * top-level fields. Null values, static fields, enclosing-instance references, transient-annotated
 * fields and unsupported types are skipped. An exception loses only the field being written.
 */
package com.pelvivia.util.json;

import android.text.TextUtils;

import com.pelvivia.annotations.WlbJsonAlias;
import com.pelvivia.annotations.WlbJsonTransient;
import com.pelvivia.util.WlbLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonPacker extends BaseJsonPacker {

    private static final String TAG = JsonPacker.class.getSimpleName();

    // field class to parser
    private static final Map<Class, ObjectParser> FIELD_CLASS_PARSER_MAP;


    private abstract static class ObjectParser {
        /**
         * Converts one Java value to its JSON form. paramsCls holds the field's generic type
         * arguments; it is null for list elements and map values, which are converted without type
         * arguments.
         */
        abstract Object parseField(Class fieldCls, Object value, Class[] paramsCls) throws JSONException;
    }

    /**
     * Used for values that org.json stores as they are: boxed numbers, booleans, strings and
     * JSONObject.
     */
    private static class RawObjectParser extends ObjectParser {

        @Override
        Object parseField(Class fieldCls, Object value, Class[] paramsCls) {
            return value;
        }
    }

    private static class JsonAbleParser extends ObjectParser {

        @Override
        Object parseField(Class fieldCls, Object value, Class[] paramsCls) {
            // Recursion into packToJson makes a nested bean a nested JSONObject.
            return packToJson((IJsonAble) value);
        }
    }

    private static class ListParser extends ObjectParser {

        @Override
        Object parseField(Class fieldCls, Object value, Class[] paramsCls) throws JSONException {
            JSONArray result;
            // A null result here, as for a raw List field, makes writeField drop the field. An
            // empty list gives an empty array instead.
            if (fieldCls == null || value == null) {
                result = null;
            } else if (paramsCls == null || paramsCls.length == 0) {
                result = null;
            } else {
                result = new JSONArray();
                List list = (List) value;

                if (list.size() != 0) {
                    Class elementCls = paramsCls[0];
                    ObjectParser parser = getParser(elementCls);
                    // If the element class has no parser, the array stays empty rather than null,
                    // so the field is still written as [].
                    if (parser != null) {
                        for (Object element : list) {
                            // Elements get no type arguments, so an inner list inside
                            // List<List<String>> reaches ListParser with paramsCls null and
                            // converts to null.
                            result.put(parser.parseField(elementCls, element, null));
                        }
                    }
                }
            }
            return result;
        }
    }

    private static class MapParser extends ObjectParser {

        @Override
        Object parseField(Class fieldCls, Object value, Class[] paramsCls) throws JSONException {

            JSONObject result = null;

            if (fieldCls == null || value == null) {
                result = null;
            } else if (paramsCls == null || paramsCls.length < 2) {
                result = null;
            } else {
                Map map = (Map) value;

                // Unlike an empty list, an empty map gives null, so the field is left out of the
                // JSON.
                if (map.size() == 0) {
                    result = null;
                } else {
                    Class keyCls = paramsCls[0];
                    Class valueCls = paramsCls[1];

                    ObjectParser parser = getParser(valueCls);

                    // Only maps with String keys are packed. Other key classes, or a value class
                    // with no parser, leave result null.
                    if (keyCls == String.class && parser != null) {
                        result = new JSONObject();
                        for (Object o : map.entrySet()) {
                            Map.Entry entry = (Map.Entry) o;
                            Object k = entry.getKey();
                            Object v = entry.getValue();
                            // String.valueOf turns a null key into the text "null".
                            putJsonValue(result,
                                    String.valueOf(k),
                                    valueCls,
                                    parser.parseField(valueCls, v, null));
                        }
                    }
                }
            }

            return result;
        }
    }

    static {
        RawObjectParser sRawParser = new RawObjectParser();
        ListParser sListParser = new ListParser();
        JsonAbleParser sJsonAbleParser = new JsonAbleParser();
        MapParser sMapParser = new MapParser();

        FIELD_CLASS_PARSER_MAP = new HashMap<>();
        FIELD_CLASS_PARSER_MAP.put(Boolean.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Integer.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Float.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Double.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Long.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(String.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(JSONObject.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(List.class, sListParser);
        FIELD_CLASS_PARSER_MAP.put(IJsonAble.class, sJsonAbleParser);
        FIELD_CLASS_PARSER_MAP.put(Map.class, sMapParser);
    }

    /**
     * True for fields that writeField must skip: static fields, and references to an enclosing
     * instance, whose names start with this$.
     */
    private static boolean filterField(Field field) {
        String fieldName = field.getName();
        return Modifier.isStatic(field.getModifiers()) || fieldName.startsWith("this$");
    }

    /**
     * Any class assignable to IJsonAble shares the one IJsonAble parser. Every other type must be
     * an exact key, so a field declared as ArrayList or HashMap has no parser and is logged.
     */
    private static ObjectParser getParser(Class fieldCls) {
        ObjectParser parser;

        if (fieldCls == null) {
            parser = null;
        } else if (IJsonAble.class.isAssignableFrom(fieldCls)) {
            parser = FIELD_CLASS_PARSER_MAP.get(IJsonAble.class);
        } else {
            parser = FIELD_CLASS_PARSER_MAP.get(fieldCls);
            if (parser == null) {
                WlbLogger.t(TAG).e("not support field class type: %s", fieldCls.getName());
            }
        }

        return parser;
    }


    /**
     * Only the fields declared on the bean's runtime class are read, so inherited fields are not
     * packed. A null bean gives an empty JSONObject, not null.
     */
    static <T extends IJsonAble> JSONObject packToJson(final T bean) {

        JSONObject jObj;
        if (bean == null) {

            jObj = new JSONObject();

        } else {

            Field[] fields = bean.getClass().getDeclaredFields();

            jObj = new JSONObject();

            if (fields != null && fields.length != 0) {
                for (Field field : fields) {

                    // set object to json obj
                    writeField(bean, field, jObj);
                }
            }
        }

        return jObj;
    }

    private static void writeField(Object from, Field field, JSONObject writeTo) {
        try {
            // Needed so that field.get can read private fields.
            field.setAccessible(true);

            String fieldName = field.getName();
            Class fieldCls = field.getType();
            // Primitive types become wrappers so that int and Integer fields share one parser, and
            // so that cls in putJsonValue matches the boxed value.
            fieldCls = getWrapperClass(fieldCls);
            Object fieldValue = field.get(from);
            ObjectParser parser = getParser(fieldCls);

            // A null field value is left out instead of being written as JSON null.
            if (fieldValue == null) {
                return;
            }

            if (filterField(field) || parser == null) {
                return;
            }

            if (field.getAnnotation(WlbJsonTransient.class) != null) {
                return;
            }

            // The alias becomes the JSON key. An empty alias makes the TextUtils check below skip
            // the field.
            WlbJsonAlias alias = field.getAnnotation(WlbJsonAlias.class);
            if (alias != null) {
                fieldName = alias.value();
            }

            // For example, a List<String> field holding ["a"] gets paramsCls {String.class} and
            // converts to the JSONArray ["a"].
            Object json = parser.parseField(fieldCls, fieldValue, getParameterCls(field));

            if (TextUtils.isEmpty(fieldName) || json == null) {
                return;
            }

            writeTo.put(fieldName, json);

            // Writes the same key again. For Long, Double, Boolean and Integer the stored value
            // becomes the unboxed primitive; any other value is put again as the same object.
            putJsonValue(writeTo, fieldName, fieldCls, json);

        } catch (Exception e) {
            // Catching each field on its own lets the remaining fields still be packed after one
            // fails.
            WlbLogger.t(TAG).e(e, "write field error");
        }
    }
}
