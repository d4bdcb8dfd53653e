// Stand-in for LiquidCore's org.liquidplayer.javascript.JSContext, over Mozilla Rhino (ES6, interpreted).
package org.liquidplayer.javascript;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A global scope; it is also the global object. Usable from any thread, one call at a time.
 */
public class JSContext extends JSObject {

    public interface IJSExceptionHandler {
        void handle(JSException exception);
    }

    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected void onContextCreated(Context cx) {
            super.onContextCreated(cx);
            cx.setLanguageVersion(Context.VERSION_ES6);
            // Interpreted (optimization level -1): large scripts exceed the class file limits.
            cx.setInterpretedMode(true);
        }
    };

    private IJSExceptionHandler exceptionHandler;

    public JSContext() {
        context = this;
        value = FACTORY.call(Context::initSafeStandardObjects);
    }

    public void setExceptionHandler(IJSExceptionHandler handler) {
        exceptionHandler = handler;
    }

    /**
     * The completion value of script. With a handler set, a script error goes to it and the result
     * is undefined; without one it is thrown.
     */
    public JSValue evaluateScript(String script) {
        try {
            return raw(this, run(cx -> cx.evaluateString(scope(), script, "script", 1, null)));
        } catch (JSException e) {
            if (exceptionHandler == null) {
                throw e;
            }
            exceptionHandler.handle(e);
            return new JSValue(this);
        }
    }

    Scriptable scope() {
        return (Scriptable) value;
    }

    <T> T run(ContextAction<T> action) {
        try {
            return FACTORY.call(action);
        } catch (RhinoException e) {
            throw new JSException(e);
        }
    }

    /**
     * Java to JavaScript: null stays null, a JSValue gives its value, Boolean, Number and String
     * stay, Date gives a Date, Map an object, a collection or array an Array (recursively), org.json
     * values go through JSON.parse; anything else is undefined.
     */
    Object toJS(Object val) {
        return run(cx -> convert(cx, val));
    }

    private Object convert(Context cx, Object val) {
        if (val == null || val instanceof Boolean || val instanceof String) {
            return val;
        } else if (val instanceof JSValue) {
            return ((JSValue) val).value;
        } else if (val instanceof Number) {
            return ((Number) val).doubleValue();
        } else if (val instanceof CharSequence || val instanceof Character) {
            return val.toString();
        } else if (val instanceof Date) {
            return cx.newObject(scope(), "Date", new Object[] { (double) ((Date) val).getTime() });
        } else if (val instanceof Map) {
            Scriptable object = cx.newObject(scope());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) val).entrySet()) {
                ScriptableObject.putProperty(object, String.valueOf(entry.getKey()), convert(cx, entry.getValue()));
            }
            return object;
        } else if (val instanceof Collection || val instanceof Object[]) {
            Object[] items = val instanceof Collection ? ((Collection<?>) val).toArray() : ((Object[]) val).clone();
            for (int i = 0; i < items.length; i++) {
                items[i] = convert(cx, items[i]);
            }
            return cx.newArray(scope(), items);
        } else if (val.getClass().getName().startsWith("org.json.")) {
            Scriptable json = (Scriptable) ScriptableObject.getProperty(scope(), "JSON");
            return ScriptableObject.callMethod(cx, json, "parse", new Object[] { val.toString() });
        }
        return Undefined.instance;
    }

    /** JavaScript to Java for a parameter of the given type: JSValue, or String (null for null and undefined). */
    Object toJava(Object val, Class<?> type) {
        if (type == JSValue.class) {
            return raw(this, val);
        } else if (val == null || Undefined.isUndefined(val)) {
            return null;
        } else if (type == String.class) {
            return ScriptRuntime.toString(val);
        }
        return Context.jsToJava(val, type);
    }
}
