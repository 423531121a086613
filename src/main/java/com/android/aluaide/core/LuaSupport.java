/*
 * Runs Lua for an activity: the global "activity", require of the bundled lua/ modules (the
 * runtime's folder first, then the app's own lua/ resources), Java through luajava, and
 * console.build, which compiles a Lua file to bytecode. Runtime errors are recorded in
 * LuaErrorLog.
 */
package com.android.aluaide.core;

import androidx.appcompat.app.AppCompatActivity;

import com.androlua.LuaApplication;
import com.androlua.LuaDexLoader;
import com.luajava.JavaBridge;
import com.luajava.LuaTable;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.DumpState;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LuaSupport {
    private final AppCompatActivity activity;
    private final LuaDexLoader dexLoader = new LuaDexLoader();
    private Globals globals;

    public LuaSupport(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void init() {
        globals = JsePlatform.standardGlobals();
        JavaBridge.install(globals, dexLoader.getClassLoader());
        globals.set("activity", JavaBridge.toLua(activity));
        globals.set("this", globals.get("activity"));
        if (globals.get("loadstring").isnil()) globals.set("loadstring", globals.get("load"));
        LuaValue pkg = globals.get("package");
        String mdDir = LuaApplication.getInstance().getMdDir();
        pkg.set("path", mdDir + "/?.lua;" + pkg.get("path").tojstring());
        // A searcher for the app's own lua/ resources, after the file searchers.
        LuaValue searchers = pkg.get("searchers");
        searchers.set(searchers.length() + 1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                InputStream in = LuaSupport.class.getClassLoader()
                        .getResourceAsStream("lua/" + name.tojstring().replace('.', '/') + ".lua");
                if (in == null) return LuaValue.valueOf("\n\tno resource lua/" + name);
                try {
                    return globals.load(in, name.tojstring(), "t", globals);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        LuaValue console = new org.luaj.vm2.LuaTable();
        console.set("build", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return build(args.checkjstring(1));
            }
        });
        pkg.get("loaded").set("console", console);
        pkg.get("preload").set("console", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                return console;
            }
        });
    }

    /** Compiles the Lua file to bytecode beside it (path + "c"); returns that path, or nil and the error. */
    private Varargs build(String path) {
        try (InputStream in = new FileInputStream(path)) {
            Prototype prototype = globals.compilePrototype(in, new File(path).getName());
            String out = path + "c";
            try (OutputStream stream = new FileOutputStream(out)) {
                DumpState.dump(prototype, stream, true);
            }
            return LuaValue.valueOf(out);
        } catch (Exception e) {
            return LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf(e.getMessage()));
        }
    }

    public LuaDexLoader getLuaDexLoader() {
        return dexLoader;
    }

    public Globals getGlobals() {
        return globals;
    }

    /** Runs the code with the arguments as "..."; returns its first result, or null on an error. */
    public Object doString(String code, Object... args) {
        try {
            return runScript(code, args);
        } catch (LuaError e) {
            return null;
        }
    }

    /** Like doString, but an error is thrown to the caller. */
    public Object runScript(String code, Object... args) {
        return call(globals.load(code, "script", globals), args);
    }

    /** Calls the global function; returns its first result, or null on an error. */
    public Object runFunction(String name, Object... args) {
        try {
            return call(globals.get(name), args);
        } catch (LuaError e) {
            return null;
        }
    }

    /** Runs the Lua file if it exists. */
    public void loadScript(String path) {
        if (path == null || !new File(path).isFile()) return;
        try {
            globals.loadfile(path).call();
        } catch (LuaError e) {
            LuaErrorLog.getInstance().add(1, e.getMessage());
        }
    }

    private Object call(LuaValue function, Object[] args) {
        LuaValue[] values = new LuaValue[args.length];
        for (int i = 0; i < args.length; i++) values[i] = JavaBridge.toLua(args[i]);
        try {
            return LuaTable.toJava(function.invoke(LuaValue.varargsOf(values)).arg1());
        } catch (LuaError e) {
            LuaErrorLog.getInstance().add(1, e.getMessage());
            throw e;
        }
    }
}
