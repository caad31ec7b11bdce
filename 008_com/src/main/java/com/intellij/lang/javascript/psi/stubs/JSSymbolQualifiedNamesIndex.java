package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.AbstractStubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * The declarations of the project's files by the hash code of their qualified name.
 */
public class JSSymbolQualifiedNamesIndex extends AbstractStubIndex<Integer, JSElement> {
  /**
   * Keys are hash codes, so two different names can share a key. Found declarations must be
   * filtered by their actual name.
   */
  public static final StubIndexKey<Integer, JSElement> KEY = StubIndexKey.createIndexKey("js.symbol.qualified.names");

  @NotNull
  @Override
  public StubIndexKey<Integer, JSElement> getKey() {
    return KEY;
  }
}
