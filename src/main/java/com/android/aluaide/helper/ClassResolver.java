/*
 * Loads the API classes by name and answers name questions about them.
 */
package com.android.aluaide.helper;

import com.android.aluaide.helper.source.ClassNameProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

public final class ClassResolver {
    private static final ClassResolver INSTANCE = new ClassResolver();

    private ClassResolver() {
    }

    public static ClassResolver getInstance() {
        return INSTANCE;
    }

    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name, false, ClassResolver.class.getClassLoader());
    }

    /** The classes of the names that load; the others are left out. */
    public List<Class<?>> loadClasses(Iterable<String> names) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(loadClass(name));
            } catch (Throwable ignored) {
            }
        }
        return classes;
    }

    /** The full names of the API classes whose simple name is the given one. */
    public List<String> findClassNames(String simpleName) {
        List<String> found = new ArrayList<>();
        for (String name : ClassNameProvider.getInstance().getClassNames()) {
            if (name.endsWith("." + simpleName)) found.add(name);
        }
        return found;
    }

    /** The loadable API classes that the filter accepts. */
    public List<Class<?>> filterClasses(Predicate<Class<?>> filter) {
        List<Class<?>> result = new ArrayList<>();
        for (Class<?> cls : loadClasses(ClassNameProvider.getInstance().getClassNames())) {
            if (filter.test(cls)) result.add(cls);
        }
        return result;
    }

    /** The public method and field names of the class, sorted, each once. */
    public static String[] getMemberNames(Class<?> cls) {
        Set<String> names = new TreeSet<>();
        for (Method method : cls.getMethods()) names.add(method.getName());
        for (Field field : cls.getFields()) {
            if (Modifier.isPublic(field.getModifiers())) names.add(field.getName());
        }
        return names.toArray(new String[0]);
    }
}
