package com.intellij.lang.javascript.psi.ecma6;

/**
 * A module that exists without a declaration (a file that is a module).
 */
public interface TypeScriptImplicitModule extends com.intellij.lang.javascript.psi.JSElement {
}
