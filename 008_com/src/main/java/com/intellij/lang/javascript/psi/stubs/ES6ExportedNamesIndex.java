package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/** The declarations ES6 modules export by name ("export function f", "export class C"), by that name. */
public class ES6ExportedNamesIndex extends StringStubIndexExtension<JSElement> {
  /**
   * Keyed by the name after "export", so "f" finds "export function f" in any module of the scope.
   */
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("es6.exported.index");

  @NotNull
  @Override
  public StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }
}
