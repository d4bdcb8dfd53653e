// Stand-in for LiquidCore's org.liquidplayer.javascript.JSBaseArray, over Mozilla Rhino.
package org.liquidplayer.javascript;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * An array-like object; iterating gives a JSValue for each index below its length, read when
 * iteration starts.
 */
public class JSBaseArray<T> extends JSObject implements Iterable<T> {

    JSBaseArray() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        return context.run(cx -> {
            Scriptable array = (Scriptable) value;
            long length = (long) ScriptRuntime.toNumber(ScriptableObject.getProperty(array, "length"));
            List<T> items = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                items.add((T) raw(context, ScriptableObject.getProperty(array, i)));
            }
            return items.iterator();
        });
    }
}
