/*
 * Walks from a class up through its superclasses until one has a parameterized superclass with a
 * plain Class at the asked index. It returns that Class, or throws when no ancestor has one.
 */
package com.solneto.xbqcore.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the concrete generic arguments that a subclass gives its generic superclass.
 */
public class GenericSuperclassUtils {

    @SuppressWarnings("unchecked")
    public static <T> Class<T> getActualTypeArgument(Class<?> clazz, int index) {
        Class<?> current = clazz;
        while (current != null) {
            Type type = current.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                // A type variable or nested generic at that index is not a Class, so the walk goes
                // on upward. An index past the argument count is also skipped.
                if (index < args.length && args[index] instanceof Class) {
                    return (Class<T>) args[index];
                }
            }
            current = current.getSuperclass();
        }
        throw new IllegalArgumentException(clazz.getName() + " names no type argument " + index);
    }
}
