// Stand-in for LiquidCore's org.liquidplayer.javascript.JSObject, over Mozilla Rhino.
package org.liquidplayer.javascript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSObject extends JSValue {

    /** Marks a Property field of a subclass; the field's name is the JavaScript property's name. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface jsexport {
    }

    /** A property of this object, created for each @jsexport field when the object is built. */
    public class Property<T> {
        private final String name;

        private Property(String name) {
            this.name = name;
        }

        public void set(T val) {
            property(name, val);
        }
    }

    JSObject() {
    }

    /** A new empty object. */
    public JSObject(JSContext ctx) {
        context = ctx;
        value = ctx.run(cx -> cx.newObject(ctx.scope()));
        addJSExports();
    }

    /** A new object with one function for each method of iface, each calling that method on this. */
    public JSObject(JSContext ctx, Class<?> iface) {
        this(ctx);
        for (Method method : iface.getMethods()) {
            property(method.getName(), raw(ctx, function(ctx, this, method)));
        }
    }

    public void property(String name, Object val) {
        Object js = context.toJS(val);
        context.run(cx -> {
            ScriptableObject.putProperty((Scriptable) value, name, js);
            return null;
        });
    }

    public JSValue property(String name) {
        return raw(context, context.run(cx -> ScriptableObject.getProperty((Scriptable) value, name)));
    }

    private void addJSExports() {
        for (Class<?> type = getClass(); type != JSObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(jsexport.class) && field.getType() == Property.class) {
                    try {
                        field.setAccessible(true);
                        field.set(this, new Property<>(field.getName()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * A JavaScript function calling method on target. Arguments become String (null for null and
     * undefined) or JSValue after the parameter types; the result is converted by JSContext.toJS.
     * A Java exception is thrown on into the script.
     */
    static BaseFunction function(JSContext ctx, Object target, Method method) {
        method.setAccessible(true);
        Scriptable global = ctx.scope();
        return new BaseFunction(global, ScriptableObject.getFunctionPrototype(global)) {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                Class<?>[] types = method.getParameterTypes();
                Object[] javaArgs = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    javaArgs[i] = ctx.toJava(i < args.length ? args[i] : Undefined.instance, types[i]);
                }
                try {
                    return ctx.toJS(method.invoke(target, javaArgs));
                } catch (InvocationTargetException e) {
                    throw Context.throwAsScriptRuntimeEx(e.getCause());
                } catch (IllegalAccessException e) {
                    throw Context.throwAsScriptRuntimeEx(e);
                }
            }
        };
    }
}
