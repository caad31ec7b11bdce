package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * Number literal type: the type of one number value (1, 0x10); widens to number. The source text is kept for display.
 */
public class JSNumberLiteralTypeImpl extends JSNumberType implements JSPrimitiveLiteralType<Number> {
  private final double myLiteral;
  private final boolean myAllowWidening;
  @Nullable private final String myValueAsString;

  public JSNumberLiteralTypeImpl(double literal, boolean allowWidening, @NotNull JSTypeSource source, @Nullable String valueAsString) {
    super(true, source, JSTypeContext.INSTANCE);
    myLiteral = literal;
    myAllowWidening = allowWidening;
    myValueAsString = valueAsString;
  }

  public JSNumberLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    // The base part is read first, then the widening flag and the text, matching the order
    // serialize writes them.
    super(typeSource, inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
    String value = JSTypeSerializer.readString(inputStream);
    double parsed;
    try {
      // The value is parsed back from the stored text. Text Java does not parse as a double, such
      // as "0x10", becomes NaN, while the text itself is kept for display.
      parsed = Double.parseDouble(value);
    }
    catch (NumberFormatException e) {
      parsed = Double.NaN;
    }
    myLiteral = parsed;
    myValueAsString = value;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
    // Writes the displayed text, so a literal with no source text is stored as its printed value.
    JSTypeSerializer.writeString(getValueAsString(), outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Resolved text is always "Number", whatever the value.
    if (format == TypeTextFormat.RESOLVED) {
      builder.append("Number");
      return;
    }
    // Outside TypeScript this is always "number". In TypeScript it is the literal text, except
    // that a widening literal in code format prints as "number".
    builder.append(!isTypeScript() || allowWidening() && format == TypeTextFormat.CODE ? "number" : getValueAsString());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // With a strict source and no widening, only the same value is assignable. Double.compare
    // treats 0.0 and -0.0 as different.
    if (elementType instanceof JSNumberLiteralTypeImpl && isSourceStrict() && !myAllowWidening) {
      return Double.compare(myLiteral, ((JSNumberLiteralTypeImpl)elementType).myLiteral) == 0;
    }
    // A non-widening literal accepts another number type only in JavaScript.
    if (!myAllowWidening && elementType instanceof JSNumberType) {
      return isJavaScript();
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           Double.compare(myLiteral, ((JSNumberLiteralTypeImpl)type).myLiteral) == 0;
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    return getValueAsString();
  }

  /**
   * The literal as written in the source when known, else the value printed as a JavaScript number (integral values without ".0").
   */
  @NotNull
  public String getValueAsString() {
    if (myValueAsString != null) return myValueAsString;
    // Integral finite values print without a fraction: 3.0 gives "3". 2.5 gives "2.5". NaN fails
    // the rint test and gives "NaN".
    if (myLiteral == Math.rint(myLiteral) && !Double.isInfinite(myLiteral) && Math.abs(myLiteral) < 1e21) {
      return Long.toString((long)myLiteral);
    }
    return Double.toString(myLiteral);
  }

  @Override
  @NotNull
  public Number getLiteral() {
    return myLiteral;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public boolean isWidened() {
    return false;
  }

  @NotNull
  @Override
  public JSType asPrimitiveType() {
    // Keeps the source and the context but drops the value.
    return new JSNumberType(true, getSource(), getTypeContext());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNumberLiteralTypeImpl(myLiteral, myAllowWidening, source, myValueAsString);
  }

  @Override
  @NotNull
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // The same flag gives back this.
    if (myAllowWidening == allowWidening) return this;
    return new JSNumberLiteralTypeImpl(myLiteral, allowWidening, getSource(), myValueAsString);
  }
}
