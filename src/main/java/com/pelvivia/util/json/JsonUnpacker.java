/*
 * Builds an IJsonAble bean from a JSONObject by reflection, mirroring the packer. The class is
 * created through its no-argument constructor. Each declared field is then matched to a JSON key
 * by its name or alias, read with a getter chosen by its wrapper class, and converted by a parser
 * from a static class-to-parser table. The field is set only if the result fits its type. Parsers
 * call back into getParser and unpackFromJson, so lists, string-keyed maps and nested beans are
 * rebuilt recursively. A field that fails keeps its constructed value, while a failed construction
 * returns null.
 */
package com.pelvivia.util.json;

import com.pelvivia.annotations.WlbJsonAlias;
import com.pelvivia.util.WlbLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUnpacker extends BaseJsonPacker {

    private static final String TAG = JsonUnpacker.class.getSimpleName();

    // field class to parser
    private static final Map<Class, JsonFieldParser> FIELD_CLASS_PARSER_MAP;

    private abstract static class JsonFieldParser {
        /**
         * jsonField is the raw value from getJsonValue or from an array element, fieldCls is the
         * target class, and paramsCls holds its type arguments. paramsCls is null for elements and
         * map values.
         */
        abstract Object parseField(Object jsonField, Class fieldCls, Class[] paramsCls) throws JSONException;
    }

    /**
     * For fields and map values, numbers arrive already converted by getJsonValue. For example,
     * JSON 3 read for a Float field is already the Float 3.0, so the value is returned as it is.
     */
    private static class RawObjectParser extends JsonFieldParser {

        @Override
        Object parseField(Object jsonField, Class fieldCls, Class[] paramsCls) {
            return jsonField;
        }
    }

    private static class IJsonAbleParser extends JsonFieldParser {

        @Override
        Object parseField(Object jsonObject, Class fieldCls, Class[] paramsCls) {
            // A value that is not a JSON object throws ClassCastException, which the enclosing
            // writeField catches and logs.
            return unpackFromJson((JSONObject) jsonObject, fieldCls);
        }
    }

    private static class ListParser extends JsonFieldParser {

        @Override
        Object parseField(Object jsonArray, Class fieldCls, Class[] paramsCls) throws JSONException {
            List result;
            // A raw List field, or a JSON value that is not an array, gives null. writeField then
            // logs it instead of setting the field.
            if (paramsCls == null || paramsCls.length == 0) {
                result = null;
            } else if (!(jsonArray instanceof JSONArray)) {
                result = null;
            } else {
                Class listenCls = paramsCls[0];
                result = new ArrayList();
                JsonFieldParser parser = getParser(listenCls);
                JSONArray jsonArray1 = (JSONArray) jsonArray;
                for (int i = 0; i < jsonArray1.length(); i++) {
                    // Elements are taken as org.json stores them, without getJsonValue. Each one
                    // is converted with the element class and no type arguments.
                    Object field = jsonArray1.get(i);
                    result.add(parser.parseField(field, listenCls, null));
                }
            }

            return result;
        }
    }

    private static class MapParser extends JsonFieldParser {

        @Override
        Object parseField(Object jsonObject, Class fieldCls, Class[] paramsCls) throws JSONException {

            HashMap result;
            // Gives null for a raw Map, for fewer than two type arguments, or for a value that is
            // not a JSON object.
            if (paramsCls == null ||
                    paramsCls.length < 2 ||
                    !(jsonObject instanceof JSONObject)) {
                result = null;
            } else {
                Class keyCls = paramsCls[0];
                Class valueCls = paramsCls[1];

                JsonFieldParser parser = getParser(valueCls);
                if (keyCls == String.class && parser != null) {

                    result = new HashMap();
                    JSONObject jObj = (JSONObject) jsonObject;
                    Iterator<String> it = jObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Each value is read by the map's value class, so for Map<String, Long>
                        // the entry {"a":5} becomes the Long 5 before the parser runs.
                        Object value = getJsonValue(jObj, key, valueCls);
                        result.put(key, parser.parseField(value, valueCls, null));
                    }
                } else {
                    WlbLogger.t(TAG).e("not support param class type, key=%s,value=%s", keyCls.getName(), valueCls.getName());
                    result = null;
                }
            }

            return result;
        }
    }

    static {
        RawObjectParser sRawParser = new RawObjectParser();
        ListParser sListParser = new ListParser();
        IJsonAbleParser sJsonAbleParser = new IJsonAbleParser();
        MapParser sMapParser = new MapParser();

        FIELD_CLASS_PARSER_MAP = new HashMap<>();
        FIELD_CLASS_PARSER_MAP.put(Boolean.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Integer.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Double.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Long.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(String.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(Float.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(JSONObject.class, sRawParser);
        FIELD_CLASS_PARSER_MAP.put(List.class, sListParser);
        FIELD_CLASS_PARSER_MAP.put(IJsonAble.class, sJsonAbleParser);
        FIELD_CLASS_PARSER_MAP.put(Map.class, sMapParser);
    }

    /**
     * Static fields and enclosing-instance references, whose names start with this$, are never
     * filled from JSON.
     */
    private static boolean filterField(Field field) {
        String fieldName = field.getName();

        return Modifier.isStatic(field.getModifiers()) || fieldName.startsWith("this$");
    }

    private static JsonFieldParser getParser(Class fieldCls) {
        JsonFieldParser parser;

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
     * newInstance needs an accessible no-argument constructor; if it fails, the error is logged
     * and null is returned. Only fields declared by clazz itself are filled, and writeField
     * catches its own errors.
     */
    static <T extends IJsonAble> T unpackFromJson(final JSONObject jsonObject, Class<T> clazz) {
        T model = null;

        try {

            model = clazz.newInstance();
            Field[] fields = clazz.getDeclaredFields();

            for (Field field : fields) {

                writeField(model, field, jsonObject);
            }

        } catch (Exception e) {
            WlbLogger.t(TAG).e(e, "unpackFromStr error\uff0c class=%s, jsonObject=%s", clazz.getName(), jsonObject);
            model = null;
        }

        return model;
    }

    private static void writeField(Object model, Field field, JSONObject jsonObject) {

        try {
            field.setAccessible(true);

            String fieldName = field.getName();

            Class fieldCls = field.getType();
            Object fieldValue;

            // Wrapping lets a primitive field use its wrapper's getter and parser. It also lets
            // the field pass the isAssignableFrom check below, since the parsed value is always
            // boxed.
            fieldCls = getWrapperClass(fieldCls);

            JsonFieldParser parser = getParser(fieldCls);

            WlbJsonAlias alias = field.getAnnotation(WlbJsonAlias.class);

            String jsonName = fieldName;
            if (alias != null) {
                jsonName = alias.value();
            }

            // skip static fields and outer-class references
            if (filterField(field) || fieldCls == null || parser == null) {

                // Also reached when fieldCls is null, for a primitive such as short with no
                // wrapper entry, or when the type has no parser.
                return;
            }

            // A missing key leaves the field at its constructed value rather than letting a getter
            // throw.
            if (!jsonObject.has(jsonName)) {
                return;
            }

            // For example, an int field has fieldCls Integer, so the value is read with getInt and
            // the parser returns that Integer.
            Object jvalue = getJsonValue(jsonObject, jsonName, fieldCls);

            fieldValue = parser.parseField(jvalue, fieldCls, getParameterCls(field));

            // Rejects a null result, such as a List field whose JSON is not an array, and a value
            // of the wrong class. The field is logged and left unchanged.
            if (fieldValue == null || !fieldCls.isAssignableFrom(fieldValue.getClass())) {

                WlbLogger.t(TAG).e("field parse error, fieldName=%s, fieldCls=%s, valueCls=%s",
                        fieldName, fieldCls.getName(), fieldValue == null ? "null" : fieldValue.getClass().getName());
            } else {

                // field.set unboxes the wrapper value when the field is primitive.
                field.set(model, fieldValue);
            }
        } catch (Exception e) {
            // Catching each field on its own keeps one bad field from stopping the rest of the
            // bean.
            WlbLogger.t(TAG).e(e, "write field fail");
        }
    }

}
