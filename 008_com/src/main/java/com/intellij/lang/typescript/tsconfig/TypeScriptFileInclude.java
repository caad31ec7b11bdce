package com.intellij.lang.typescript.tsconfig;

/**
 * Which files a TypeScript configuration takes in.
 */
public interface TypeScriptFileInclude {
}
