package com.intellij.lang.javascript.psi.ecma6;

/**
 * "import a = require(\"m\")" or "import a = B.C".
 */
public interface TypeScriptImportStatement extends com.intellij.lang.javascript.psi.JSStatement {
}
