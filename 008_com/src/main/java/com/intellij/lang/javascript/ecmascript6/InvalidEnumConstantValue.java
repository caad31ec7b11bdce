package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value of an enum member whose value cannot be computed (a reference to an unknown or invalid member, a call).
 */
public final class InvalidEnumConstantValue implements EnumConstantValue {
  /**
   * There is one shared instance, and the private constructor keeps it the only one.
   */
  public static final InvalidEnumConstantValue INSTANCE = new InvalidEnumConstantValue();

  private InvalidEnumConstantValue() { }

  @Nullable
  @Override
  public Double getNumericValue() {
    return null;
  }

  @Nullable
  @Override
  public String getStringValue() {
    return null;
  }

  @Nullable
  @Override
  public java.math.BigInteger getBigIntValue() {
    return null;
  }

  @Nullable
  @Override
  public String getAsString() {
    return null;
  }

  /** No literal type: the member's type is the enum's. */
  @Nullable
  @Override
  public JSType getExpandedJSType(@Nullable PsiElement context) {
    return null;
  }

  @Override
  public boolean isValid() {
    // With every getter returning null, this is how callers tell an invalid value apart.
    return false;
  }

  /** The member after an invalid one is invalid too. */
  @NotNull
  @Override
  public EnumConstantValue increaseNumericDelta(int delta) {
    // Returning the same instance marks all later members invalid without making new objects.
    return this;
  }
}
