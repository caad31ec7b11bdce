package com.intellij.lang.javascript.psi.ecma6;

/**
 * "export = x".
 */
public interface TypeScriptExportAssignment extends com.intellij.lang.ecmascript6.psi.JSExportAssignment {
}
