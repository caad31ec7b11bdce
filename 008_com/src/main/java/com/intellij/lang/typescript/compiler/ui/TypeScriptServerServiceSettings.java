package com.intellij.lang.typescript.compiler.ui;

/**
 * The settings a TypeScript service has of its own, besides the compiler settings.
 */
public interface TypeScriptServerServiceSettings {
}
