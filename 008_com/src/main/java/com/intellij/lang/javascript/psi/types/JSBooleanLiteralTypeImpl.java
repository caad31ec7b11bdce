package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * Boolean literal type: true or false; widens to boolean.
 */
public class JSBooleanLiteralTypeImpl extends JSBooleanType implements JSPrimitiveLiteralType<Boolean> {
  private final boolean myLiteral;
  private final boolean myAllowWidening;

  public JSBooleanLiteralTypeImpl(boolean literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(true, source, JSTypeContext.INSTANCE);
    myLiteral = literal;
    myAllowWidening = allowWidening;
  }

  public JSBooleanLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    // The read order (widening, then literal) must match serialize. Swapping only one side swaps
    // the two values on read.
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
    myLiteral = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
    JSTypeSerializer.writeBoolean(myLiteral, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The resolved form names the object type, whatever the literal is.
    if (format == TypeTextFormat.RESOLVED) {
      builder.append("Boolean");
      return;
    }
    // Gives "boolean" outside TypeScript, or for a widening literal in code format; otherwise the
    // literal itself. For example, true in TypeScript without widening gives "true".
    builder.append(!isTypeScript() || allowWidening() && format == TypeTextFormat.CODE ? "boolean" : String.valueOf(myLiteral));
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // In strict source, a non-widening literal accepts only the same literal: true does not accept
    // false.
    if (elementType instanceof JSBooleanLiteralTypeImpl && isSourceStrict() && !myAllowWidening) {
      return myLiteral == ((JSBooleanLiteralTypeImpl)elementType).myLiteral;
    }
    if (!myAllowWidening && elementType instanceof JSBooleanType) {
      // A non-widening literal accepts any other boolean type only in JavaScript.
      return isJavaScript();
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return super.isEquivalentToWithSameClass(type, context, allowResolve) && myLiteral == ((JSBooleanLiteralTypeImpl)type).myLiteral;
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    return String.valueOf(myLiteral);
  }

  @Override
  @NotNull
  public Boolean getLiteral() {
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
    // The widened boolean keeps this type's source and context.
    return new JSBooleanType(true, getSource(), getTypeContext());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSBooleanLiteralTypeImpl(myLiteral, myAllowWidening, source);
  }

  @Override
  @NotNull
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // Returns this when the widening setting is unchanged, so no new instance is made.
    if (myAllowWidening == allowWidening) return this;
    return new JSBooleanLiteralTypeImpl(myLiteral, allowWidening, getSource());
  }
}
