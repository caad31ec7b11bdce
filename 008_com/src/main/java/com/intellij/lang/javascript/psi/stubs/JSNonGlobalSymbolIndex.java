package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * The declarations of the project's files that are not global (in modules, functions, classes), by name.
 */
public class JSNonGlobalSymbolIndex extends StringStubIndexExtension<JSElement> {
  /**
   * Keys are plain names, as in the global symbol index, but for declarations that are not global.
   */
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.nonglobal.symbol");

  @NotNull
  @Override
  public StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
