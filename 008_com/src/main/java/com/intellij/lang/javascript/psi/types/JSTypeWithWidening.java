package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * A type that may widen to a more general one where a mutable place takes it: the literal "1" to number, a type
 * written as "typeof x" to x's declared type.
 */
public interface JSTypeWithWidening extends JSType {
  /** The wider type (this type where nothing widens); named types are resolved for it only when allowResolve. */
  @NotNull
  JSType widen(boolean allowResolve);

  /** Whether this type is to be widened where it is assigned. */
  boolean allowWidening();

  /** Whether this type is already the result of widening. */
  boolean isWidened();

  /**
   * A copy whose allowWidening() returns the argument. The type it stands for is the same.
   */
  @NotNull
  JSType copyWithAllowWidening(boolean allowWidening);
}
