package com.intellij.lang.javascript.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * The elements a framework's indexing handler keys by a string of its own (FrameworkIndexingHandler.getCustomStringIndexKey),
 * e.g. the object literals of System.config calls.
 */
public class JSCustomStringIndex extends StringStubIndexExtension<PsiElement> {
  /**
   * All handlers share this one key space, so equal strings from two handlers land under the same
   * key.
   */
  public static final StubIndexKey<String, PsiElement> KEY = StubIndexKey.createIndexKey("js.custom.string.index");

  @NotNull
  @Override
  public StubIndexKey<String, PsiElement> getKey() {
    return KEY;
  }
}
