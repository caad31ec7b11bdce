package com.intellij.lang.typescript.tsconfig;

/**
 * What module resolution under a TypeScript configuration works with.
 */
public interface TypeScriptImportResolveContext {
}
