package com.intellij.lang.javascript.psi.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told by the type parser about the names it reads in a type text, with their offsets (for references into type texts).
 */
public interface JSTypeVisitor {
  /**
   * A type name ("Foo", "a.b.C") at the offset.
   */
  void visitSingleType(int offset, @NotNull String name);

  /**
   * A property label of a record type ("{a: T}") at the offset, with the text of its type when it has one.
   */
  void visitRecordProperty(int offset, @NotNull String name, @Nullable String typeText);
}
