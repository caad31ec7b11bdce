package com.intellij.lang.typescript.psi;

/**
 * The "require(\"m\")" of "import a = require(\"m\")".
 */
public interface TypeScriptExternalModuleReference extends com.intellij.lang.javascript.psi.JSElement {
}
