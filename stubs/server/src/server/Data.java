package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Lenient typed reads of JSON trees. */
public final class Data {
    private Data() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object v) {
        return (T) v;
    }

    /** Text of a value; "" for null. Whole doubles print without ".0". */
    public static String str(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v.toString();
    }

    /** A number or numeric text as double; def when absent or not numeric. */
    public static double num(Object v, double def) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        try {
            return v == null ? def : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The objects in a list value; an absent or non-list value gives an empty list. */
    public static List<Map<String, Object>> list(Object v) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object x : (List<?>) v) {
                if (x instanceof Map) {
                    out.add(cast(x));
                }
            }
        }
        return out;
    }

    /** An object value, or a new empty map. */
    public static Map<String, Object> map(Object v) {
        return v instanceof Map ? cast(v) : new LinkedHashMap<>();
    }

    /** Deep merge: objects merge key by key, a null removes the key, anything else replaces. */
    public static Object merge(Object base, Object patch) {
        if (!(base instanceof Map) || !(patch instanceof Map)) {
            return Json.copy(patch);
        }
        Map<String, Object> out = cast(Json.copy(base));
        Map<String, Object> changes = cast(patch);
        changes.forEach((k, v) -> {
            if (v == null) {
                out.remove(k);
            } else {
                out.put(k, merge(out.get(k), v));
            }
        });
        return out;
    }
}
