package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/** The declarations ES6 modules export, by the kind of export: "exp" (by name: "export function f"), "def" (the default one). */
public class ES6ExportedMembersByKindIndex extends StringStubIndexExtension<JSElement> {
  /**
   * Keys are kinds, not names. A lookup by "exp" returns every named export in the scope.
   */
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("es6.exported.members.by.kind");

  @NotNull
  @Override
  public StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
