package org.bralarex.lang.psi;

import com.intellij.lang.javascript.psi.JSForInStatement;

/** A CoffeeScript loop over a list or an object's keys ("for x in list", "for k, v of object", also after a statement). */
public interface CoffeeScriptForStatement extends JSForInStatement {
}
