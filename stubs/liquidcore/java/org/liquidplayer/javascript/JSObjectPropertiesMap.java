// Stand-in for LiquidCore's org.liquidplayer.javascript.JSObjectPropertiesMap, over Mozilla Rhino.
package org.liquidplayer.javascript;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A read-only view of an object's own enumerable properties; each value is a JSValue, read when
 * entrySet is called.
 */
public class JSObjectPropertiesMap<V> extends AbstractMap<String, V> {
    private final JSObject object;

    public JSObjectPropertiesMap(JSObject object, Class<V> valueClass) {
        this.object = object;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<Entry<String, V>> entrySet() {
        return object.context.run(cx -> {
            Scriptable scriptable = (Scriptable) object.value;
            Set<Entry<String, V>> entries = new LinkedHashSet<>();
            for (Object id : scriptable.getIds()) {
                Object val = id instanceof Integer
                        ? ScriptableObject.getProperty(scriptable, (Integer) id)
                        : ScriptableObject.getProperty(scriptable, id.toString());
                entries.add(new SimpleImmutableEntry<>(id.toString(), (V) JSValue.raw(object.context, val)));
            }
            return entries;
        });
    }
}
