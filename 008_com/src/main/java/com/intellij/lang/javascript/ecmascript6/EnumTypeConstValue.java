package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value of an enum member, held as the type it gives the member: a number, bigint or string literal type when the value is
 * known, else the kind of value (number, string, bigint) or the type of the member's initializer.
 */
public final class EnumTypeConstValue implements EnumConstantValue {
  /**
   * The type is the value: each getter answers by the class of this type, so at most one of them
   * is non-null.
   */
  private final JSType myType;

  public EnumTypeConstValue(@NotNull JSType type) {
    myType = type;
  }

  @NotNull
  public static EnumTypeConstValue createForNumber(double value, @Nullable String valueText, @NotNull PsiElement field) {
    return new EnumTypeConstValue(new JSNumberLiteralTypeImpl(value, false, JSTypeSourceFactory.createTypeSource(field, true), valueText));
  }

  @NotNull
  public static EnumTypeConstValue createForBigInt(@NotNull BigInteger value, @Nullable String valueText, @NotNull PsiElement field) {
    return new EnumTypeConstValue(new JSBigIntLiteralTypeImpl(value, false, JSTypeSourceFactory.createTypeSource(field, true), valueText));
  }

  @Nullable
  @Override
  public Double getNumericValue() {
    return myType instanceof JSNumberLiteralTypeImpl ? ((JSNumberLiteralTypeImpl)myType).getLiteral().doubleValue() : null;
  }

  @Nullable
  @Override
  public String getStringValue() {
    return myType instanceof JSStringLiteralTypeImpl ? ((JSStringLiteralTypeImpl)myType).getLiteral() : null;
  }

  @Nullable
  @Override
  public BigInteger getBigIntValue() {
    return myType instanceof JSBigIntLiteralTypeImpl ? ((JSBigIntLiteralTypeImpl)myType).getLiteral() : null;
  }

  /** A number as written without a fraction when it has none ("2", "1.5"), a string quoted, a bigint with its "n"; else null. */
  @Nullable
  @Override
  public String getAsString() {
    Double number = getNumericValue();
    // Whole finite numbers print without ".0": 2.0 gives "2", -0.0 gives "0", and 1.5 stays "1.5".
    // Infinities and NaN go through String.valueOf, for example "Infinity".
    if (number != null) return number == Math.rint(number) && !Double.isInfinite(number) ? String.valueOf(number.longValue()) : String.valueOf(number);
    String string = getStringValue();
    // A string is wrapped in double quotes as it is, with nothing inside escaped.
    if (string != null) return "\"" + string + "\"";
    BigInteger bigInt = getBigIntValue();
    // A bigint 10 gives "10n".
    return bigInt != null ? bigInt + "n" : null;
  }

  @NotNull
  @Override
  public JSType getExpandedJSType(@Nullable PsiElement context) {
    return myType;
  }

  /** A numeric value plus delta; any other value has no successor and gives the invalid value. */
  @NotNull
  @Override
  public EnumConstantValue increaseNumericDelta(int delta) {
    Double number = getNumericValue();
    // Strings, bigints and non-literal types have no next value.
    if (number == null) return InvalidEnumConstantValue.INSTANCE;
    JSTypeSource source = myType.getSource();
    // The new value keeps this one's source but has no written text, since it never appeared in
    // the code: 3 with delta 1 gives 4.
    return new EnumTypeConstValue(new JSNumberLiteralTypeImpl(number + delta, false, source, null));
  }
}
