/*
 * The API class names the app shows and completes: the list shipped as the asset api/classes.txt.
 */
package com.android.aluaide.helper.source;

import com.androlua.LuaApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClassNameProvider {
    /**
     * Created once when the class loads; all callers share this one instance and its cached list.
     */
    private static final ClassNameProvider INSTANCE = new ClassNameProvider();
    private List<String> names;

    private ClassNameProvider() {
    }

    public static ClassNameProvider getInstance() {
        return INSTANCE;
    }

    /**
     * On the first call this reads the asset, trims each line and drops blank lines. The result is
     * cached, so later calls return the same list without reading again. The method is
     * synchronized, so concurrent first calls read the asset only once.
     */
    public synchronized List<String> getClassNames() {
        if (names == null) {
            List<String> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    LuaApplication.getInstance().getAssets().open("api/classes.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) list.add(line.trim());
                }
            } catch (IOException ignored) {
            }
            // The IOException above is ignored, so a missing or unreadable asset still caches a
            // list, which may be empty or partial. That list is returned from then on, and the
            // asset is not read again.
            names = Collections.unmodifiableList(list);
        }
        return names;
    }
}
