package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * The global declarations by name: those at the top of a script that is no module.
 */
public class JSGlobalSymbolIndex extends StringStubIndexExtension<JSElement> {
  /**
   * Keys are plain names, not qualified ones. A lookup returns every global declaration of that
   * name in the scope.
   */
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.global.symbol");

  @NotNull
  @Override
  public StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
