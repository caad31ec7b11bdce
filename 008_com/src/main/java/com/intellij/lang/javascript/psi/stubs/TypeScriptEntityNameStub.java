package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.Nullable;

/**
 * The stub of an entity name: the text of its last part.
 */
public interface TypeScriptEntityNameStub extends StubElement<TypeScriptEntityName> {
  /**
   * For "a.b.C" the text is "C".
   */
  @Nullable
  String getReferenceText();
}
