/*
 * Finds a field by name on the target's runtime class or the nearest superclass declaring it,
 * makes it accessible, and reads or writes it; TinkerApplication uses it to reach the class
 * loader's private fields.
 */
package com.galdetix.magician.loader.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes fields by name, looking through the superclasses too.
 */
public class ReflectFields {

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // The walk starts at the most specific class, so a field there shadows one of the same
        // name higher up; a miss throws NoSuchFieldException naming the field and the starting
        // class.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " in " + type);
    }

    public static Object getFieldValue(Object target, String name) throws Exception {
        return findField(target.getClass(), name).get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        findField(target.getClass(), name).set(target, value);
    }
}
