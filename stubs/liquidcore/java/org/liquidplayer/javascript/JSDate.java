// Stand-in for LiquidCore's org.liquidplayer.javascript.JSDate, over Mozilla Rhino.
package org.liquidplayer.javascript;

import java.util.Date;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSDate extends JSObject {

    public JSDate(JSContext ctx, Date date) {
        context = ctx;
        value = ctx.toJS(date);
    }

    /** JavaScript's Date.parse: milliseconds since the epoch (0 where the text does not parse). */
    public static Long parse(JSContext ctx, String string) {
        return ctx.run(cx -> {
            Scriptable date = (Scriptable) ScriptableObject.getProperty(ctx.scope(), "Date");
            return (long) ScriptRuntime.toNumber(ScriptableObject.callMethod(cx, date, "parse", new Object[] { string }));
        });
    }
}
