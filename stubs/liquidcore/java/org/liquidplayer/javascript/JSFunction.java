// Stand-in for LiquidCore's org.liquidplayer.javascript.JSFunction, over Mozilla Rhino.
package org.liquidplayer.javascript;

import java.lang.reflect.Method;

/**
 * A JavaScript function that calls the subclass's public method of the given name (parameters of
 * type JSValue or String).
 */
public class JSFunction extends JSObject {

    public JSFunction(JSContext ctx, String methodName) {
        context = ctx;
        Method method = null;
        for (Method candidate : getClass().getMethods()) {
            if (candidate.getName().equals(methodName)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("No method " + methodName);
        }
        value = function(ctx, this, method);
    }
}
