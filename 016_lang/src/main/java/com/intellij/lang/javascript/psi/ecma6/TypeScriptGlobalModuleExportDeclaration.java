package com.intellij.lang.javascript.psi.ecma6;

/**
 * "export as namespace N".
 */
public interface TypeScriptGlobalModuleExportDeclaration extends com.intellij.lang.javascript.psi.JSStatement {
}
