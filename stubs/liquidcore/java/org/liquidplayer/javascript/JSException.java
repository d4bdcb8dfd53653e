// Stand-in for LiquidCore's org.liquidplayer.javascript.JSException, over Mozilla Rhino.
package org.liquidplayer.javascript;

import org.mozilla.javascript.RhinoException;

/** A JavaScript error, with Rhino's exception (and its script stack) as the cause. */
public class JSException extends RuntimeException {

    JSException(RhinoException cause) {
        super(cause.getMessage() + "\n" + cause.getScriptStackTrace(), cause);
    }
}
