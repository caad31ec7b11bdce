package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * The declarations of the project's files by name (functions, classes, variables, fields, and TypeScript's interfaces, types, enums and modules).
 */
public class JSSymbolIndex2 extends StringStubIndexExtension<JSElement> {
  /**
   * Implicit elements with a non-empty qualified name are also put here under that name by
   * indexImplicitElement.
   */
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.symbol.name");

  @NotNull
  @Override
  public StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
