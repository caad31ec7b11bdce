package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * String literal type: the type of one string value ("abc"); widens to string.
 */
public class JSStringLiteralTypeImpl extends JSStringType implements JSPrimitiveLiteralType<String> {
  @NotNull private final String myLiteral;
  private final boolean myAllowWidening;

  public JSStringLiteralTypeImpl(@NotNull String literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(true, source, JSTypeContext.INSTANCE);
    myLiteral = literal;
    myAllowWidening = allowWidening;
  }

  public JSStringLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    // The order, widening flag then literal, must match serialize.
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
    myLiteral = JSTypeSerializer.readString(inputStream);
  }

  /**
   * A non-widening literal type of the given value.
   */
  @NotNull
  public static JSStringLiteralTypeImpl createType(@NotNull String literal, @NotNull JSTypeSource source) {
    return new JSStringLiteralTypeImpl(literal, false, source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Written after the base string type's data, in the order the stream constructor reads it.
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
    JSTypeSerializer.writeString(myLiteral, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The resolved form names the wrapper class, so every string literal has the same resolved
    // text.
    if (format == TypeTextFormat.RESOLVED) {
      builder.append("String");
      return;
    }
    // Outside TypeScript, or for widening literals in code output, the general string type is written.
    builder.append(!isTypeScript() || allowWidening() && format == TypeTextFormat.CODE ? "string" : getQuotedLiteral());
  }

  @NotNull
  private String getQuotedLiteral() {
    // Escaping keeps quotes and control characters valid inside the quoted text, e.g. a"b becomes
    // "a\"b".
    return "\"" + StringUtil.escapeStringCharacters(myLiteral) + "\"";
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A strict, non-widening literal accepts only the same literal: "a" accepts "a" but not "b".
    if (elementType instanceof JSStringLiteralTypeImpl && isSourceStrict() && !myAllowWidening) {
      return myLiteral.equals(((JSStringLiteralTypeImpl)elementType).myLiteral);
    }
    // Also reached by a different literal when the source is not strict.
    if (!myAllowWidening && elementType instanceof JSStringType) {
      // Any other string fits a non-widening literal only in JavaScript.
      return isJavaScript();
    }
    // Widening literals accept what the plain string type accepts.
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The same literal is required besides the base checks, so "a" and "b" are not equivalent.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) && myLiteral.equals(((JSStringLiteralTypeImpl)type).myLiteral);
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    // The quoted literal, so it can stand in code as a value.
    return getQuotedLiteral();
  }

  @Override
  @NotNull
  public String getLiteral() {
    return myLiteral;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public boolean isWidened() {
    // A literal type is never the widened form; asPrimitiveType() gives that.
    return false;
  }

  @NotNull
  @Override
  public JSType asPrimitiveType() {
    // Drops the literal, keeping the source and the type context.
    return new JSStringType(true, getSource(), getTypeContext());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSStringLiteralTypeImpl(myLiteral, myAllowWidening, source);
  }

  @Override
  @NotNull
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // Returns this when nothing changes.
    if (myAllowWidening == allowWidening) return this;
    return new JSStringLiteralTypeImpl(myLiteral, allowWidening, getSource());
  }
}
