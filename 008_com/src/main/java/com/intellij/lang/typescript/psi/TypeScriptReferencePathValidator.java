package com.intellij.lang.typescript.psi;

/** Checks the paths of TypeScript reference comments (the factory hands out the one instance). */
public interface TypeScriptReferencePathValidator {
}
