/*
 * Keeps the permission list in a static cache and mirrors it onto a bound object by reflection:
 * set copies into the cache and calls setUserPermission(List), get prefers the cache, and clear
 * makes get read the object again.
 */
package com.android.aluaide.permpanel;

import java.util.ArrayList;
import java.util.List;

public final class PermStore {
    private static List<String> cache;   // 授权列表缓存
    private static Object ref;   // 绑定的配置对象（通过反射读写 userPermission）

    private PermStore() {}

    public static void bind(Object appModel) { ref = appModel; }

    /** 更新缓存并立即写回绑定对象 */
    public static void set(List<String> perms) {
        cache = perms == null ? new ArrayList<String>() : new ArrayList<String>(perms);
        applyToRef(cache);
    }

    private static void applyToRef(List<String> perms) {
        Object m = ref;
        if (m == null) return; // 未绑定时不写回
        // Reflection failures, such as no public setUserPermission(List), are swallowed silently.
        try {
            Class<?>[] sig = new Class<?>[]{List.class};
            m.getClass().getMethod("setUserPermission", sig).invoke(m, perms);
        } catch (Throwable ignored) {}
    }

    /** 优先返回缓存，其次反射调用 getUserPermission，否则返回空列表 */
    @SuppressWarnings("unchecked")
    public static List<String> get(Object ref) {
        // Returns the cache itself, so caller changes show in later calls, but only for the bound
        // object; any other ref is queried.
        if (cache != null && ref == PermStore.ref) return cache;
        if (ref == null) return new ArrayList<String>();
        try {
            Object r = ref.getClass().getMethod("getUserPermission").invoke(ref);
            if (r instanceof List) return (List<String>) r;
        } catch (Throwable ignored) {}
        return new ArrayList<String>();
    }

    public static void clear() { cache = null; }
}
