/*
 * Stand-in for AndroLua's luajava (the native runtime is not served), over LuaJ: Java objects and
 * classes seen from Lua the AndroLua way. obj.method(...) and obj:method(...) both call the
 * method on obj; obj.name reads a field or a bean getter (getName/isName) and obj.name = v writes
 * a field or calls setName; calling a class constructs it; a Lua function passed where an
 * interface is wanted becomes an implementation of it. install() adds luajava.bindClass,
 * luajava.astable, luajava.instanceof and table.find to the globals.
 */
package com.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaUserdata;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JavaBridge {
    private static final LuaTable OBJECT_META = new LuaTable();
    private static final LuaTable CLASS_META = new LuaTable();

    static {
        OBJECT_META.set(LuaValue.INDEX, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue key) {
                Object target = self.touserdata();
                return index(target.getClass(), target, key.tojstring());
            }
        });
        OBJECT_META.set(LuaValue.NEWINDEX, new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Object target = args.arg1().touserdata();
                assign(target.getClass(), target, args.arg(2).tojstring(), args.arg(3));
                return LuaValue.NONE;
            }
        });
        OBJECT_META.set(LuaValue.TOSTRING, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue self) {
                return LuaValue.valueOf(String.valueOf(self.touserdata()));
            }
        });
        CLASS_META.set(LuaValue.INDEX, new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue key) {
                return index((Class<?>) self.touserdata(), null, key.tojstring());
            }
        });
        CLASS_META.set(LuaValue.CALL, new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Class<?> type = (Class<?>) args.arg1().touserdata();
                return toLua(JavaBridge.invoke(type.getConstructors(), null, args.subargs(2)));
            }
        });
        CLASS_META.set(LuaValue.TOSTRING, OBJECT_META.get(LuaValue.TOSTRING));
    }

    private JavaBridge() {
    }

    /** Adds the luajava table and table.find to the globals; classes load through the loader. */
    public static void install(Globals globals, ClassLoader loader) {
        LuaTable luajava = new LuaTable();
        luajava.set("bindClass", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    return toLua(Class.forName(name.tojstring(), true, loader));
                } catch (ClassNotFoundException e) {
                    throw new LuaError("class not found: " + name.tojstring());
                }
            }
        });
        luajava.set("astable", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue value) {
                Object object = value.isuserdata() ? value.touserdata() : null;
                LuaTable table = new LuaTable();
                // Only collections and arrays are unpacked here, so a Map or any other value gives
                // an empty table, whereas AndroLua's astable also turns a Map into a table keyed
                // by its keys.
                if (object instanceof Collection) {
                    for (Object item : (Collection<?>) object) table.insert(0, toLua(item));
                } else if (object != null && object.getClass().isArray()) {
                    for (int i = 0; i < Array.getLength(object); i++) table.insert(0, toLua(Array.get(object, i)));
                }
                return table;
            }
        });
        luajava.set("instanceof", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue object, LuaValue type) {
                return LuaValue.valueOf(((Class<?>) type.touserdata()).isInstance(object.touserdata()));
            }
        });
        globals.set("luajava", luajava);
        globals.get("package").get("loaded").set("luajava", luajava);
        globals.get("table").set("find", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue table, LuaValue value) {
                for (int i = 1; i <= table.length(); i++) {
                    if (table.get(i).eq_b(value)) return LuaValue.valueOf(i);
                }
                return LuaValue.NIL;
            }
        });
    }

    /** The Lua value of a Java value: strings, numbers and booleans as Lua values, others wrapped. */
    public static LuaValue toLua(Object value) {
        if (value == null) return LuaValue.NIL;
        if (value instanceof LuaValue) return (LuaValue) value;
        if (value instanceof String) return LuaValue.valueOf((String) value);
        if (value instanceof Boolean) return LuaValue.valueOf((Boolean) value);
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return LuaValue.valueOf(((Number) value).intValue());
        }
        if (value instanceof Number) return LuaValue.valueOf(((Number) value).doubleValue());
        if (value instanceof Character) return LuaValue.valueOf(String.valueOf(value));
        return new LuaUserdata(value, value instanceof Class ? CLASS_META : OBJECT_META);
    }

    /** The Java value of a Lua value for a parameter of the type, or NO when it does not fit. */
    static Object toJava(LuaValue value, Class<?> type) {
        if (value.isnil()) return type.isPrimitive() ? NO : null;
        if (value.isuserdata()) {
            Object object = value.touserdata();
            return type.isInstance(object) || boxed(type).isInstance(object) ? object : NO;
        }
        Class<?> box = boxed(type);
        if (value.isboolean()) return box == Boolean.class || type == Object.class ? value.toboolean() : NO;
        if (value.type() == LuaValue.TNUMBER) {
            if (box == Integer.class) return value.toint();
            if (box == Long.class) return value.tolong();
            if (box == Double.class) return value.todouble();
            if (box == Float.class) return (float) value.todouble();
            if (box == Short.class) return (short) value.toint();
            if (box == Byte.class) return (byte) value.toint();
            if (type == Object.class || type == Number.class) {
                return value.isinttype() ? (Object) value.toint() : value.todouble();
            }
            if (type == String.class || type == CharSequence.class) return value.tojstring();
            return NO;
        }
        if (value.isstring()) {
            if (type.isAssignableFrom(String.class)) return value.tojstring();
            if (box == Character.class && value.length() == 1) return value.tojstring().charAt(0);
            return NO;
        }
        if (value.isfunction() && type.isInterface()) {
            LuaValue function = value;
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) return method.invoke(function, args);
                LuaValue[] luaArgs = new LuaValue[args == null ? 0 : args.length];
                for (int i = 0; i < luaArgs.length; i++) luaArgs[i] = toLua(args[i]);
                Object result = toJava(function.invoke(LuaValue.varargsOf(luaArgs)).arg1(), method.getReturnType());
                return result == NO ? null : result;
            });
        }
        if (value.istable() && type.isAssignableFrom(LuaTable.class)) return value;
        return NO;
    }

    private static final Object NO = new Object();

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static LuaValue index(Class<?> type, Object target, String name) {
        boolean isStatic = target == null;
        for (Field field : type.getFields()) {
            if (field.getName().equals(name) && Modifier.isStatic(field.getModifiers()) == isStatic) {
                try {
                    return toLua(field.get(target));
                } catch (IllegalAccessException e) {
                    throw new LuaError(e.toString());
                }
            }
        }
        List<Method> methods = methods(type, name, isStatic);
        if (!methods.isEmpty()) {
            return new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    Varargs rest = args.narg() > 0 && args.arg1().isuserdata() && args.arg1().touserdata() == target
                            && target != null ? args.subargs(2) : args;
                    return toLua(JavaBridge.invoke(methods.toArray(new Method[0]), target, rest));
                }
            };
        }
        if (!isStatic && !name.isEmpty()) {
            String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (String getter : new String[]{"get" + suffix, "is" + suffix}) {
                for (Method method : methods(type, getter, false)) {
                    if (method.getParameterCount() == 0) return toLua(call(method, target, new Object[0]));
                }
            }
        }
        if (isStatic) {
            for (Class<?> inner : type.getClasses()) {
                if (inner.getSimpleName().equals(name)) return toLua(inner);
            }
        }
        return LuaValue.NIL;
    }

    private static void assign(Class<?> type, Object target, String name, LuaValue value) {
        for (Field field : type.getFields()) {
            if (field.getName().equals(name)) {
                try {
                    field.set(target, toJava(value, field.getType()));
                    return;
                } catch (IllegalAccessException e) {
                    throw new LuaError(e.toString());
                }
            }
        }
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        invoke(methods(type, setter, false).toArray(new Method[0]), target, value);
    }

    private static List<Method> methods(Class<?> type, String name, boolean isStatic) {
        List<Method> found = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && (!isStatic || Modifier.isStatic(method.getModifiers()))) {
                found.add(method);
            }
        }
        return found;
    }

    /** Calls the first of the methods or constructors whose parameters take the arguments. */
    private static Object invoke(Executable[] candidates, Object target, Varargs args) {
        for (Executable candidate : candidates) {
            Class<?>[] types = candidate.getParameterTypes();
            if (types.length != args.narg()) continue;
            Object[] values = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                values[i] = toJava(args.arg(i + 1), types[i]);
                fits = values[i] != NO;
            }
            if (fits) return call(candidate, target, values);
        }
        throw new LuaError("no Java method for these arguments: " + (candidates.length > 0 ? candidates[0].getName() : "?"));
    }

    private static Object call(Executable executable, Object target, Object[] values) {
        try {
            if (executable instanceof Constructor) return ((Constructor<?>) executable).newInstance(values);
            return ((Method) executable).invoke(target, values);
        } catch (InvocationTargetException e) {
            throw new LuaError(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new LuaError(e.toString());
        }
    }
}
