// Stand-in for the com.black.tools utility library (not served by any registry): reflection on declared fields.
package com.black.tools.runtime;

import java.lang.reflect.Field;

public class ReflexUtils {

    public static Object getField(Object obj, Class<?> cls, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(cls, name);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static void setField(Object obj, Class<?> cls, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(cls, name);
        field.setAccessible(true);
        field.set(obj, value);
    }

    /** The field declared by cls or by one of its superclasses. */
    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
