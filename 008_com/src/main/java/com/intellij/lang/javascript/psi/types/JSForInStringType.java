package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The string type of the variable of a for-in loop: a key of the iterated object, so indexing that object by it is
 * allowed.
 */
public final class JSForInStringType extends JSStringType {
  public JSForInStringType(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(true, source, staticOrInstance);
  }

  public JSForInStringType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Keeps this class when only the source changes. Otherwise the copy would fall back to a plain
    // string and lose the for-in key meaning.
    return new JSForInStringType(source, getTypeContext());
  }
}
