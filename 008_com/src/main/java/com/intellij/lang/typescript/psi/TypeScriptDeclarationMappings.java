package com.intellij.lang.typescript.psi;

import com.intellij.openapi.util.Key;

/**
 * The mapping between TypeScript declarations (.d.ts) and the source files they were generated from.
 */
public final class TypeScriptDeclarationMappings {
  /** Set to TRUE on a member that stands for its declaration in a TypeScript source file; absent otherwise. */
  public static final Key<Boolean> SOURCE_FILE_MARKER = Key.create("TypeScriptDeclarationMappings.SOURCE_FILE_MARKER");

  /**
   * Only holds the key, so it is never instantiated.
   */
  private TypeScriptDeclarationMappings() {
  }
}
