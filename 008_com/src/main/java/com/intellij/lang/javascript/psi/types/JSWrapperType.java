package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/** A type that stands for another one (an alias, a decorated or lazily evaluated type): the type it wraps. */
public interface JSWrapperType extends JSType {
  /**
   * The result may itself be another wrapper.
   */
  @NotNull
  JSType getOriginalType();
}
