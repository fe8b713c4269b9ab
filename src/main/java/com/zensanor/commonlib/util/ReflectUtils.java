/*
 * Wraps an object for reflective field reads and writes. Each read returns a new wrapper around
 * the field's value, so reads chain, e.g. on(a).field("b").field("c").get(). findField walks from
 * the runtime class up through the superclasses and makes the field it finds accessible.
 */
package com.zensanor.commonlib.util;

import java.lang.reflect.Field;

/**
 * Fluent field access on an object: on(obj).field("a").get(), on(obj).set("a", value). Fields are
 * looked up through the superclasses too.
 */
public class ReflectUtils {
    private final Object object;

    private ReflectUtils(Object object) {
        this.object = object;
    }

    public static ReflectUtils on(Object object) {
        return new ReflectUtils(object);
    }

    public ReflectUtils field(String name) throws ReflectiveOperationException {
        // The wrapped object must be non-null because findField starts from its runtime class. A
        // null field value can be wrapped, but it cannot be chained any further.
        return on(findField(name).get(object));
    }

    public ReflectUtils set(String name, Object value) throws ReflectiveOperationException {
        findField(name).set(object, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private Field findField(String name) throws NoSuchFieldException {
        // The nearest declaration wins, so a field hidden by a subclass field of the same name is
        // found in the subclass.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
