/*
 * Models a bigint literal type as a bigint type carrying the literal's value, a widening flag and
 * optional source text. Serialization appends the flag and the text after the base data; the
 * stream constructor reads them back in that order and reparses the text. Without widening,
 * assignability settles literal, bigint and enum cases itself and otherwise defers to the bigint
 * type. Copies keep value, flag and text and change only the source or the flag.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.util.ProcessingContext;

import java.math.BigInteger;
import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSBigIntLiteralTypeImpl extends JSBigIntType implements JSPrimitiveLiteralType<BigInteger>{
  private final BigInteger myLiteral;
  private final boolean myAllowWidening;
  @Nullable
  private final String myValueAsString;

  public JSBigIntLiteralTypeImpl(BigInteger literal, boolean allowWidening, @NotNull JSTypeSource source, @Nullable String valueAsString) {
    super(true, source, JSTypeContext.INSTANCE);
    myLiteral = literal;
    myAllowWidening = allowWidening;
    myValueAsString = valueAsString;
  }

  public JSBigIntLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
    final String value = JSTypeSerializer.readString(inputStream);
    BigInteger bigInt = JSNumberParser.tryParseBigInt(value);
    // Text that fails to parse gives a value of zero, while myValueAsString still keeps that text,
    // so the printed form and the compared value can differ.
    myLiteral = bigInt != null ? bigInt : BigInteger.ZERO;
    myValueAsString = value;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
    // The text form is written rather than the number, so the original spelling survives a round
    // trip.
    JSTypeSerializer.writeString(getValueAsString(), outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Resolved format always prints "BigInt"; otherwise non-TypeScript code, or code format with
    // widening allowed, prints "bigint", and everything else prints the literal text.
    if (format == TypeTextFormat.RESOLVED) {
      builder.append("BigInt");
      return;
    }

    builder.append(
      !isTypeScript() || allowWidening() && format == TypeTextFormat.CODE
      ? "bigint"
      : getValueAsString());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // With a strict source and no widening, two bigint literals match only on equal values, e.g. 5
    // accepts 5 but not 6.
    if (elementType instanceof JSBigIntLiteralTypeImpl && isSourceStrict() && !myAllowWidening) {
      return myLiteral.equals(((JSBigIntLiteralTypeImpl)elementType).myLiteral);
    }

    // Without widening, any other bigint type is accepted only in JavaScript and rejected in
    // TypeScript.
    if (!myAllowWidening && elementType instanceof JSBigIntType) {
      return isJavaScript();
    }

    if (!myAllowWidening && elementType instanceof  JSResolvableType) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)elementType).resolveType();
      // An enum member fits only if its declaration is found and its constant has a bigint value
      // equal to this literal.
      if (resolvedType.isEnumLiteral()) {
        TypeScriptEnumField field = resolvedType.getDeclarationOfType(TypeScriptEnumField.class);
        if (field == null) {
          return false;
        }
        final EnumConstantValue value = field.getConstantValue();
        final BigInteger numericValue = value.getBigIntValue();
        return numericValue != null && numericValue.equals(myLiteral);
      }

      // A whole enum type is never assignable to a non-widening bigint literal.
      if (resolvedType.isEnum()) return false;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull final JSType type, ProcessingContext processingContext, final boolean allowResolve) {
    // Equivalence needs the base check plus equal numeric values; differing source text alone does
    // not break it.
    return super.isEquivalentToWithSameClass(type, processingContext, allowResolve) && myLiteral.equals(((JSBigIntLiteralTypeImpl)type).myLiteral);
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    return getValueAsString();
  }

  @NotNull
  public String getValueAsString() {
    // The stored text wins; without it the decimal form of the number is used, e.g. 255.
    return myValueAsString != null ? myValueAsString : myLiteral.toString();
  }

  @Override
  @NotNull
  public BigInteger getLiteral() {
    return myLiteral;
  }

  @Override
  @NotNull
  public String getPrimitiveTypeText() {
    return "bigint";
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public boolean isWidened() {
    return false;
  }

  @Override
  @NotNull
  protected JSBigIntLiteralTypeImpl copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSBigIntLiteralTypeImpl(getLiteral(), myAllowWidening, source, myValueAsString);
  }

  @Override
  @NotNull
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // An unchanged flag returns this instead of allocating a copy.
    if (myAllowWidening == allowWidening) return this;
    return new JSBigIntLiteralTypeImpl(myLiteral, allowWidening, getSource(), myValueAsString);
  }

  @NotNull
  @Override
  public JSType asPrimitiveType() {
    // Drops the literal, giving a plain bigint type with the same source and context.
    return new JSBigIntType(true, getSource(), getTypeContext());
  }
}
