// Stand-in for LiquidCore's org.liquidplayer.javascript.JSValue, over Mozilla Rhino.
package org.liquidplayer.javascript;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A JavaScript value of a context. Rhino values are kept as they are: null, Undefined.instance,
 * Boolean, CharSequence, Number or Scriptable.
 */
public class JSValue {
    JSContext context;
    Object value;

    JSValue() {
    }

    /** undefined */
    public JSValue(JSContext ctx) {
        context = ctx;
        value = Undefined.instance;
    }

    /** The Java value converted as JSContext.toJS describes. */
    public JSValue(JSContext ctx, Object val) {
        context = ctx;
        value = ctx.toJS(val);
    }

    static JSValue raw(JSContext ctx, Object val) {
        JSValue result = new JSValue();
        result.context = ctx;
        result.value = val == Scriptable.NOT_FOUND ? Undefined.instance : val;
        return result;
    }

    public JSContext getContext() {
        return context;
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isUndefined() {
        return Undefined.isUndefined(value);
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isString() {
        return value instanceof CharSequence;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isDate() {
        return value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName());
    }

    public boolean isArray() {
        return value instanceof NativeArray;
    }

    public boolean isObject() {
        return value instanceof Scriptable;
    }

    public Boolean toBoolean() {
        return ScriptRuntime.toBoolean(value);
    }

    public Double toNumber() {
        return context.run(cx -> ScriptRuntime.toNumber(value));
    }

    @Override
    public String toString() {
        return context.run(cx -> ScriptRuntime.toString(value));
    }

    public String toJSON() {
        return context.run(cx -> ScriptRuntime.toString(NativeJSON.stringify(cx, context.scope(), value, null, null)));
    }

    /** Throws JSException for null and undefined, as JavaScript's ToObject does. */
    public JSObject toObject() {
        JSObject result = new JSObject();
        result.context = context;
        result.value = context.run(cx -> ScriptRuntime.toObject(cx, context.scope(), value));
        return result;
    }

    public JSBaseArray<JSValue> toJSArray() {
        JSBaseArray<JSValue> result = new JSBaseArray<>();
        result.context = context;
        result.value = toObject().value;
        return result;
    }
}
