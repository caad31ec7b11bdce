package com.intellij.lang.typescript.tsconfig;

/**
 * The files a TypeScript configuration's files import.
 */
public interface TypeScriptFileImports {
}
