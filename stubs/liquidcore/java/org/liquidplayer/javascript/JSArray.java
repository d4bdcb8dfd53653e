// Stand-in for LiquidCore's org.liquidplayer.javascript.JSArray, over Mozilla Rhino.
package org.liquidplayer.javascript;

public class JSArray<T> extends JSBaseArray<T> {

    JSArray() {
    }

    /** A new Array of the items of a Java collection or array, converted by JSContext.toJS. */
    public static <T> JSArray<T> from(JSContext ctx, Object items) {
        JSArray<T> result = new JSArray<>();
        result.context = ctx;
        result.value = ctx.toJS(items);
        return result;
    }
}
