package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigInteger;

/** The constant value of a TypeScript enum member: a number, a string or a bigint (at most one of them; none when it cannot be computed). */
public interface EnumConstantValue {
  /**
   * Numbers are held as doubles, as in JavaScript; bigints come from getBigIntValue().
   */
  @Nullable
  Double getNumericValue();

  @Nullable
  String getStringValue();

  @Nullable
  BigInteger getBigIntValue();

  /** The value as the source would write it. */
  @Nullable
  String getAsString();

  /** The literal type of the value. */
  @Nullable
  JSType getExpandedJSType(@Nullable PsiElement context);

  /** The value of the next member of a numeric enum: this value plus delta. */
  @NotNull
  EnumConstantValue increaseNumericDelta(int delta);

  /** Whether the value could be computed (it is not the invalid value). */
  default boolean isValid() {
    // Implementations for a value that could not be computed return false.
    return true;
  }

  /** The value as shown to the user: as the source would write it. */
  @Nullable
  default String getDescription() {
    // The same as getAsString() unless overridden.
    return getAsString();
  }

  /** Whether the value is known (a literal), not a value that could not be computed. */
  default boolean isLiteral() {
    // True when any of the three is set; with at most one set, that one says the value's kind.
    return getNumericValue() != null || getStringValue() != null || getBigIntValue() != null;
  }
}
